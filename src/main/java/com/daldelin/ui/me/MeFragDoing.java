/*
 * Lists the conferences that are currently running by embedding MeFragConferList. Its fetcher
 * requests booked conferences with status 3, between the start of today and an end date that
 * TimeTool derives from it. Long-pressing a row offers up to three actions: add rooms, extend the
 * time with an hour and minute wheel dialog, or stop the conference after a confirmation. Local
 * conferences get a menu without the add-room item. Each server result is shown in a dialog that
 * is posted to the core handler. After a successful stop the conference is removed from the shared
 * list; after a successful extension its end time is moved forward. Both are followed by fresh().
 */
package com.daldelin.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gghl.view.wheelcity.OnWheelChangedListener;
import com.gghl.view.wheelcity.WheelView;
import com.gghl.view.wheelcity.adapters.AbstractWheelTextAdapter;
import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.AddTermIn;
import com.daldelin.net.bean.BookingConferListByMobileIn;
import com.daldelin.net.bean.ExtendTimeIn;
import com.daldelin.net.bean.StopConferIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.dlg.DialogTool;
import com.daldelin.ui.view.item.ItemMaker1;
import com.daldelin.ui.view.location.CityRoomFrag;
import com.daldelin.ui.view.title.TitleMaker;
import com.daldelin.user.UserManager;
import com.ql.tool.StringTool;
import com.ql.tool.TimeTool;
import com.ql.tool.ViewTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class MeFragDoing extends MyFragment {

	// Replaced on each refreshConfersView call; the action callbacks use it to redraw the list
	// after a change.
	private MeFragConferList conferListFrag;

	@Override
	protected int getLayoutId() {
		return R.layout.me_doing;
	}

	@Override
	protected void onCreateContent() {
		super.onCreateContent();
		// Starts with an empty list, so the list fragment fetches when it is created, as long as
		// setFetcher in refreshConfersView has already run by then.
		refreshConfersView(new ArrayList<Conference>(), 3, false);
	}

	private void refreshConfersView(final List<Conference> confers,
			final int conferStatus, final boolean isCanModifyConfer) {

		int containerId = R.id.meetings;
		ViewGroup container = (ViewGroup) view.findViewById(containerId);
		FragmentManager fm = getChildFragmentManager();
		// The time window is computed once and captured by the fetcher, so every later
		// pull-to-refresh asks for this same range.
		final Date start = TimeTool.getInstance().getTodayBegin();
		final Date end = TimeTool.getInstance().getLaterOrEarlier(start, 100,
				true);

		conferListFrag = MeFragConferList.in(container, containerId, fm,
				confers, new ItemMaker1(), isCanModifyConfer,
				R.menu.for_doing_confer, new MeFragConferList.ActionResMaker() {

					@Override
					public int makeActionRes(Conference conference) {
						System.out.println("confer name:"
								+ conference.getConferName());
						System.out.println(conference.getMediaType());
						System.out.println(conference.getConferType());
						// Local conferences get the menu without add-room; returning -1 makes the
						// list fall back to for_doing_confer.
						return conference.isLocal() ? R.menu.for_doing_confer_not_add_room
								: -1;
					}
				}, new MeFragConferList.OnActionListener() {
					// Remembers the conference of the latest action, because showDelayDialog and
					// its callbacks take no parameter and read it from this field.
					private Conference conference;

					@Override
					public void onAction(Conference conference, int actionId) {
						this.conference = conference;
						// The handlers branch on the menu item id: addRoom, delay and over.
						if (actionId == R.id.addRoom) {
							com.daldelin.ui.view.location.CityRoomFrag.Extra extra = new com.daldelin.ui.view.location.CityRoomFrag.Extra();
							extra.setConference(conference);
							// The same list object is given to CityRoomFrag and read when the
							// confirm button is pressed.
							final List<RoomInfo> selectedRooms = new ArrayList<RoomInfo>();
							extra.setSelectedRooms(selectedRooms);
							extra.setControl(1);
							extra.setTitleMaker(new TitleMaker() {
								@Override
								public int getTitleLayoutId() {
									return R.layout.title;
								}

								@Override
								public void onMakeTitle(View view,
										Activity activity) {

									((TextView) view.findViewById(R.id.title))
											.setText("增加会场");
									view.findViewById(R.id.leftText)
											.setVisibility(View.GONE);
									view.findViewById(R.id.leftImg)
											.setOnClickListener(
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															CoreContext
																	.getInstance()
																	.getActivity()
																	.onBackPressed();
														}
													});

									((TextView) view
											.findViewById(R.id.rightText))
											.setText("确定");
									view.findViewById(R.id.rightText)
											.setOnClickListener(
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															AddTermIn in = new AddTermIn();
															in.token = UserManager
																	.getInstance()
																	.getCurrentUser()
																	.getToken();
															in.conferId = conference
																	.getConferId();
															// Appends each selected room id followed by a comma;
															// for example, rooms 5 and 7 add "5,7,".
															for (RoomInfo room : selectedRooms) {
																in.termIds += room
																		.getRoomId()
																		+ ",";
															}

															// Removes the trailing comma, but only when
															// StringTool reports the string as non-empty.
															if (!StringTool
																	.isNull(in.termIds)) {
																in.termIds = in.termIds
																		.substring(
																				0,
																				in.termIds
																						.length() - 1);
															}

															ConferenceManager
																	.getInstance()
																	.fetchAddTerm(
																			in,
																			new OnFetchListener() {

																				@Override
																				public void onFetchFinish(
																						final boolean isSuccess,
																						final String errorMsg) {
																					CoreContext
																							.getInstance()
																							.getHandler()
																							.post(new Runnable() {

																								@Override
																								public void run() {
																									// The title is "增加会场" followed by success or
																									// failure; the error text is shown only on failure.
																									// The Runnable that is passed leaves the screen
																									// through onBackPressed.
																									DialogTool.instance
																											.show("增加会场"
																													+ (isSuccess ? "成功"
																															: "失败"),
																													isSuccess ? ""
																															: errorMsg,
																													null,
																													false,
																													new Runnable() {

																														@Override
																														public void run() {
																															CoreContext
																																	.getInstance()
																																	.getActivity()
																																	.onBackPressed();
																														}
																													},
																													null);
																								}
																							});

																				}
																			});
														}
													});

								}

							});
							FragManager.getInstance().in(CityRoomFrag.class, 1,
									extra, R.id.content, null, true);
						} else if (actionId == R.id.delay) {

							showDelayDialog();
						} else if (actionId == R.id.over) {

							// Asks for confirmation first; the stop request is sent only from the
							// Runnable given to this dialog.
							DialogTool.instance
									.show("结束会议", "确定要结束本次会议吗？", null, true,
											new Runnable() {

												@Override
												public void run() {
													StopConferIn in = new StopConferIn();
													in.token = UserManager
															.getInstance()
															.getCurrentUser()
															.getToken();
													in.conferId = conference
															.getConferId();
													ConferenceManager
															.getInstance()
															.fetchStopConfer(
																	in,
																	new OnFetchListener() {

																		@Override
																		public void onFetchFinish(
																				final boolean isSuccess,
																				final String errorMsg) {

																			CoreContext
																					.getInstance()
																					.getHandler()
																					.post(new Runnable() {

																						@Override
																						public void run() {
																							DialogTool.instance
																									.show(isSuccess ? "结束会议成功"
																											: "结束会议失败",
																											isSuccess ? null
																													: errorMsg,
																											null,
																											false,
																											new Runnable() {

																												@Override
																												public void run() {
																													// Only a successful stop removes the conference from
																													// the shared list and redraws the rows; a failure
																													// leaves the row in place.
																													if (isSuccess) {
																														confers.remove(conference);
																														conferListFrag
																																.fresh();
																													}

																												}
																											},
																											null);

																						}
																					});

																		}
																	});
												}
											}, null);

						}

					}

					// Hold the wheel selections; both are reset to zero when the dialog opens and
					// when Cancel is pressed.
					private int delayHour;
					private int delayMin;

					private void showDelayDialog() {
						delayHour = 0;
						delayMin = 0;
						View view = getDelayDialogContent();

						AlertDialog dialog = new AlertDialog.Builder(
								CoreContext.getInstance().getActivity())
								.setTitle("会议延时")
								.setView(view)
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												delayHour = 0;
												delayMin = 0;
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ExtendTimeIn in = new ExtendTimeIn();
												in.token = UserManager
														.getInstance()
														.getCurrentUser()
														.getToken();
												in.conferId = conference
														.getConferId();
												// Example: 1 hour on the hour wheel and 30 on the
												// minute wheel give 1*60+30 = 90 minutes.
												in.durationMin = delayHour * 60
														+ delayMin;
												System.out
														.println("!!!!!!!!!!!!!durationmin:"
																+ in.durationMin);

												ConferenceManager
														.getInstance()
														.fetchExtendTime(
																in,
																new OnFetchListener() {

																	@Override
																	public void onFetchFinish(
																			final boolean isSuccess,
																			final String errorMsg) {

																		CoreContext
																				.getInstance()
																				.getHandler()
																				.post(new Runnable() {

																					@Override
																					public void run() {
																						DialogTool.instance
																								.show(isSuccess ? "设置延时成功"
																										: "设置延时失败",
																										isSuccess ? null
																												: errorMsg,
																										null,
																										false,
																										isSuccess ? new Runnable() {

																											@Override
																											public void run() {

																												// The new end time is the parsed end time plus the
																												// delay in milliseconds; for example, an end of
																												// 10:00 with a 1 hour 30 minute delay becomes 11:30,
																												// formatted back as yyyy-MM-dd HH:mm. This Runnable
																												// is passed only when the request succeeded.
																												SimpleDateFormat sdf = new SimpleDateFormat(
																														"yyyy-MM-dd HH:mm");
																												String endTime = null;
																												try {
																													endTime = sdf
																															.format(new Date(
																																	sdf.parse(
																																			conference
																																					.getEndTime())
																																			.getTime()
																																			+ (delayHour * 60 + delayMin)
																																			* 60
																																			* 1000L));
																												} catch (ParseException e) {
																													e.printStackTrace();
																												}
																												conference
																														.setEndTime(endTime);
																												conferListFrag
																														.fresh();
																											}

																										}
																												: null,
																										null);
																					}
																				});

																	}
																});
											}
										})

								.create();
						// The animation style is applied before show().
						ViewTool.getInstance().animateDialog(dialog,
								R.style.dialogInOutStyle);
						dialog.show();
					}

					@SuppressLint("InflateParams")
					private View getDelayDialogContent() {
						// Inflated with no parent, because the dialog supplies the container
						// through setView.
						View contentView = inflater.inflate(
								R.layout.me_doing_delay_dlg, null);

						// hour
						WheelView hourView = (WheelView) contentView
								.findViewById(R.id.hour);
						// The hour wheel shows three rows at once.
						hourView.setVisibleItems(3);
						List<String> hours = new ArrayList<String>();
						// 24 entries for 0 to 23 hours, so a wheel index equals the number of
						// hours.
						for (int i = 0; i < 24; i++) {
							hours.add(i + "小时");
						}
						// A local adapter class shared by the hour wheel and the minute wheel; it
						// shows strings from the given list through the wheelcity item layout.
						class PlaceAdapter extends AbstractWheelTextAdapter {

							private List<String> values;

							protected PlaceAdapter(Context context,
									List<String> values) {
								super(context,
										R.layout.wheelcity_country_layout, 0);
								setItemTextResource(R.id.wheelcity_country_name);
								this.values = values;
							}

							@Override
							public View getItem(int index, View cachedView,
									ViewGroup parent) {
								View view = super.getItem(index, cachedView,
										parent);
								return view;
							}

							@Override
							public int getItemsCount() {
								return values.size();
							}

							@Override
							protected CharSequence getItemText(int index) {
								return values.get(index);
							}
						}
						PlaceAdapter adapter = new PlaceAdapter(
								CoreContext.getInstance().getContext(), hours);
						hourView.setViewAdapter(adapter);
						OnWheelChangedListener timeChangedListener = new OnWheelChangedListener() {

							@Override
							public void onChanged(WheelView wheel, int oldValue,
									int newValue) {
								delayHour = newValue;
							}
						};
						hourView.addChangingListener(timeChangedListener);
						// Sets delayHour from index 0, which matches the wheel's starting position
						// before any scroll.
						timeChangedListener.onChanged(null, -1, 0);

						// min
						WheelView minView = (WheelView) contentView
								.findViewById(R.id.min);
						List<String> mins = new ArrayList<String>();
						// 60 entries for 0 to 59 minutes, so a wheel index equals the number of
						// minutes.
						for (int i = 0; i < 60; i++) {
							mins.add(i + "分钟");
						}
						minView.setViewAdapter(new PlaceAdapter(
								CoreContext.getInstance().getContext(), mins));
						minView.addChangingListener(new OnWheelChangedListener() {

							@Override
							public void onChanged(WheelView wheel, int oldValue,
									int newValue) {
								delayMin = newValue;
							}
						});
						return contentView;
					}
				});

		// Created through the list fragment instance, since ConferFetcher is an inner class. This
		// is set right after in() returns, before the fragment's view is created.
		conferListFrag.setFetcher(Objects.requireNonNull(conferListFrag).new ConferFetcher() {

					@Override
					public void fetch(final List<Conference> conferences) {

						BookingConferListByMobileIn in = new BookingConferListByMobileIn();
						in.token = UserManager.getInstance().getCurrentUser()
								.getToken();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Only the date part is sent, so the time of day is dropped from both
						// bounds.
						in.startTime = sdf.format(start);
						in.endTime = sdf.format(end);

						in.status = conferStatus;

						ConferenceManager.getInstance()
								.fetchBookingConferListByMobile(in, conferences,
										new OnFetchListener() {

											@Override
											public void onFetchFinish(
													boolean isSuccess,
													String errorMsg) {
												// Only a successful fetch redraws the rows and ends
												// the pull-to-refresh.
												if (isSuccess) {
													onSuccess();
												}
											}
										});

					}
				});

	}

	@Override
	protected void checkAndFresh() {
		// No check is made here; passCheck is called straight away.
		passCheck();
	}

	@Override
	public int getTitleLayoutId() {
		return R.layout.title;
	}

	@Override
	public void onMakeTitle(View view, final Activity activity) {
		((TextView) view.findViewById(R.id.title)).setText("正在召开的会议");
		view.findViewById(R.id.leftText).setVisibility(View.GONE);
		view.findViewById(R.id.leftImg).setVisibility(View.VISIBLE);
		view.findViewById(R.id.leftImg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		// This screen has no right-hand action, so the right text is hidden.
		view.findViewById(R.id.rightText).setVisibility(View.GONE);
	}

}
