/*
 * Handles the first booking step: picking a start and end time and building the conference's list
 * of places. The chosen times are kept only as text in two labels in "yyyy-MM-dd HH:mm" form. The
 * time pickers parse that text back, and the title's right button copies it into the current
 * conference. The place list is read live from the current conference held by ConferenceManager.
 * onModifyCandPlaceListener redraws the list and updates the add button after each add or remove.
 * The next step opens CityRoomFrag with a title whose button picks either BookFragIpMobile or
 * BookFragSubmit.
 */
package com.daldelin.ui.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.Conference.MeetingPlace;
import com.daldelin.confer.Conference.OnModifyCandPlaceListener;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.location.CityRoomFrag;
import com.daldelin.ui.view.location.RoomPlaceDialoger;
import com.daldelin.ui.view.title.TitleMaker;
import com.daldelin.user.User;
import com.daldelin.user.UserManager;
import com.ql.tool.ViewTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class BookFragTimeCity extends MyFragment {
	// Built in onCreateContent. The addPlace click calls its addLocation, and it reports list
	// changes through onModifyCandPlaceListener.
	private RoomPlaceDialoger roomPlaceDialoger;

	@Override
	protected void checkAndFresh() {
		passCheck();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.book_time_city;
	}

	// The labels are the only record of the chosen times. When isJustSetEnd is false, the start is
	// set and the end is reset to one hour later, so a start of 09:30 gives an end of 10:30 and
	// any end picked earlier is lost. When it is true, only the end label changes.
	private void updateTime(Date time, boolean isJustSetEnd) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		if (!isJustSetEnd) {
			TextView startTextView = (TextView) view
					.findViewById(R.id.startTimeText);
			startTextView.setText(sdf.format(time));

			// end time defaults to one hour after the start
			TextView endTextView = (TextView) view
					.findViewById(R.id.endTimeText);
			// 60 * 60 * 1000 is 3,600,000 ms, one hour added to the start instant.
			endTextView.setText(sdf.format(new Date(time.getTime()
					+ (long) (60 * 60 * 1000))));
		}

		else {
			TextView endTextView = (TextView) view
					.findViewById(R.id.endTimeText);
			endTextView.setText(sdf.format(time));
		}

	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	protected void onCreateContent() {
		super.onCreateContent();
		// Uses the same pattern as updateTime, so the label text parses back to the Date it was
		// written from.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		final TextView startTextView = (TextView) view
				.findViewById(R.id.startTimeText);

		// Immediate conferences get no click handler on the start row, so their start stays at the
		// default set below.
		if (!ConferenceManager.getInstance().getCurrentConference()
				.isImmediately())
			view.findViewById(R.id.startTime).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Opens the picker at the time now shown. A label that fails to
								// parse only prints the stack trace, and no dialog opens.
								showTimePicker(
										sdf.parse(startTextView.getText()
												.toString()), true);
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					});

		final TextView endTextView = (TextView) view
				.findViewById(R.id.endTimeText);

		view.findViewById(R.id.endTime).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Passing false makes the dialog title and its confirm action work on the end
					// time.
					showTimePicker(
							sdf.parse(endTextView.getText().toString()), false);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});

		// immediate conferences start in 2 minutes, others in 30
		updateTime(new Date(System.currentTimeMillis() + 60 * 1000
				* (ConferenceManager.getInstance().getCurrentConference()
						.isImmediately() ? 2 : 30)), false);

		// Takes the addPlace view as well, along with the conference and the listener that
		// refreshes this screen.
		roomPlaceDialoger = new RoomPlaceDialoger(ConferenceManager
				.getInstance().getCurrentConference(), onModifyCandPlaceListener, view.findViewById(R.id.addPlace));

		view.findViewById(R.id.addPlace).setOnClickListener(
				new OnClickListener() {

					// Uses the same rule as onModifyCandPlaceListener, which also disables the
					// button. A local conference that already has one place ignores the click.
					@Override
					public void onClick(View v) {
						// a local conference allows only one place
						if(ConferenceManager.getInstance().getCurrentConference().getCandPlaces().isEmpty() || !ConferenceManager.getInstance().getCurrentConference().isLocal())
							roomPlaceDialoger.addLocation();

					}
				});

		final ListView citysView = (ListView) view.findViewById(R.id.cities);
		// The adapter keeps no copy of the places. Every call reads getCandPlaces again, getItem
		// returns null and getItemId returns 0, so only the position matters.
		citysView.setAdapter(new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// The count changes as soon as the conference list changes, but the ListView only
				// redraws after notifyDataSetChanged.
				return ConferenceManager.getInstance().getCurrentConference()
						.getCandPlaces().size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when there is no recycled view. Its holder is stored as
				// the tag so a reused row skips findViewById.
				if (convertView == null) {
					ViewHolder holder = new ViewHolder();
					convertView = holder.root;
					convertView.setTag(holder);
				}

				ViewHolder holder = (ViewHolder) convertView.getTag();

				Conference.MeetingPlace place = ConferenceManager.getInstance()
						.getCurrentConference().getCandPlaces().get(position);

				holder.name.setText(place.getCityInfo().getCityName()
						.toString());
				return convertView;
			}

			class ViewHolder {

				/**
				 * Inflated with a null parent through the CoreContext context, so no layout params
				 * come from the ListView.
				 */
				private View root = LayoutInflater.from(
						CoreContext.getInstance().getContext()).inflate(
						R.layout.book_city_item, null);
				private TextView name;
				public ViewHolder() {
					name = (TextView) root.findViewById(R.id.name);
				}
			}

		});

		// A long press starts a delete action mode for the pressed row and highlights it until the
		// mode ends.
		citysView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, final int position, long id) {
				// position is captured at the long press, and delete later removes the place at
				// that index.
				citysView.startActionMode(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
						// Runs whether the mode ends by delete or by cancel, so the highlight is
						// always cleared.
						view.setBackgroundColor(BookFragTimeCity.this
								.getResources().getColor(R.color.none));
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode,
							Menu menu) {
						CoreContext.getInstance().getActivity()
								.getMenuInflater()
								.inflate(R.menu.delete, menu);
						return true;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						int id = item.getItemId();

						// Removal goes through removeCandPlace with the listener, so the list and
						// add button refresh afterwards.
						if (id == R.id.delete) {
							ConferenceManager.getInstance()
									.getCurrentConference().removeCandPlace(
											ConferenceManager.getInstance()
													.getCurrentConference()
													.getCandPlaces()
													.get(position),
											onModifyCandPlaceListener);
						}

						// Finishing the mode triggers onDestroyActionMode, which clears the row
						// highlight.
						mode.finish();
						return true;
					}
				});
				
				view.setBackgroundColor(BookFragTimeCity.this.getResources().getColor(R.color.blue2));

				return true;
			}
		});

	}
	
	// Called after a place is added or removed. It redraws the list and enables addPlace only when
	// the list is empty or the conference is not local. For example, a local conference with one
	// place gets a disabled button.
	private OnModifyCandPlaceListener onModifyCandPlaceListener = new OnModifyCandPlaceListener(){

		@Override
		public void onModifyCandPlace(List<MeetingPlace> candPlaces) {
			((BaseAdapter)((ListView) view.findViewById(R.id.cities)).getAdapter()).notifyDataSetChanged();
			view.findViewById(R.id.addPlace).setEnabled(candPlaces.isEmpty() || !ConferenceManager.getInstance().getCurrentConference().isLocal());
		}
		
	};
	
	@Override
	protected void inResume() {
		super.inResume();
		((BaseAdapter)((ListView) view.findViewById(R.id.cities)).getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	// Shows a wheel date-time dialog starting at now. On confirm, it parses the wheel text and
	// writes it through updateTime. Cancel leaves the labels as they were.
	private void showTimePicker(Date now, final boolean isSetStart) {
		View timepickerview = inflater.inflate(R.layout.timepicker, null);

		ScreenInfo screenInfo = new ScreenInfo(CoreContext.getInstance()
				.getActivity());
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, min);
		AlertDialog dialog = new AlertDialog.Builder(CoreContext.getInstance()
				.getActivity())
				.setTitle(
						"设置" + (isSetStart ? "开始" : "结束")
								+ "时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Single-letter fields still parse multi-digit values with
						// SimpleDateFormat, so "9" and "09" both read as hour 9.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-M-d H:m");
						try {
							// !isSetStart becomes isJustSetEnd, so confirming a start also resets
							// the end to one hour after it.
							updateTime(sdf.parse(wheelMain.getTime()),
									!isSetStart);
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				}).create();

		// The animation style is applied before show so it is used when the dialog opens.
		ViewTool.getInstance().animateDialog(dialog, R.style.dialogInOutStyle);
		dialog.show();
	}

	@Override
	public int getTitleLayoutId() {
		return R.layout.title;
	}

	@Override
	public void onMakeTitle(View view, final Activity activity) {
		((TextView) view.findViewById(R.id.title)).setText("会议预定");
		view.findViewById(R.id.leftImg).setVisibility(View.GONE);
		view.findViewById(R.id.leftText).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.onBackPressed();
					}
				});
		view.findViewById(R.id.rightText).setOnClickListener(
				new OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						// Stores both times as label strings in "yyyy-MM-dd HH:mm" form before
						// leaving this screen.
						final Conference conference = ConferenceManager
								.getInstance().getCurrentConference();
						conference
								.setStartTime(((TextView) BookFragTimeCity.this.view
										.findViewById(R.id.startTimeText))
										.getText().toString());
						conference
								.setEndTime(((TextView) BookFragTimeCity.this.view
										.findViewById(R.id.endTimeText))
										.getText().toString());

						CityRoomFrag.Extra extra = new CityRoomFrag.Extra();
						// This one list goes to CityRoomFrag through the extra and is also
						// captured by the next button below. The rooms chosen there are what
						// setRoomList receives.
						final List<RoomInfo> selectedRooms = new ArrayList<>();
						extra.setConference(conference);
						extra.setSelectedRooms(selectedRooms);
						extra.setControl(0);
						extra.setTitleMaker(new TitleMaker() {

							@Override
							public void onMakeTitle(View view,
									final Activity activity) {
								((TextView) view.findViewById(R.id.title))
										.setText("会议预定");
								view.findViewById(R.id.leftText)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														CoreContext
																.getInstance()
																.getActivity()
																.onBackPressed();
													}
												});

								view.findViewById(R.id.leftImg).setVisibility(
										View.GONE);
								view.findViewById(R.id.rightText)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(
															View v) {

														conference
																.setRoomList(selectedRooms);
														User user = UserManager
																.getInstance()
																.getCurrentUser();
														Class<? extends MyFragment> nextClz;
														// Goes to BookFragIpMobile only when the user may
														// book IP or mobile and the conference is not local.
														// Otherwise it goes to BookFragSubmit, so a local
														// conference always goes to BookFragSubmit.
														if ((user
																.isCanBookIp() || user
																.isCanBookMobile())
																&& !conference.isLocal())
															nextClz = BookFragIpMobile.class;
														else
															nextClz = BookFragSubmit.class;

														// Opens the chosen fragment in R.id.content with no
														// extra.
														FragManager
																.getInstance()
																.in(nextClz, 0,
																		null,
																		R.id.content,
																		null,
																		true);

													}
												});

							}

							@Override
							public int getTitleLayoutId() {
								return R.layout.title;
							}
						});
						// Opens room selection in R.id.content, carrying the conference, the
						// shared room list and the custom title.
						FragManager.getInstance().in(CityRoomFrag.class, 0,
								extra, R.id.content, null, true);

					}
				});

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the current conference's place list, so a later booking screen starts with no
		// places.
		ConferenceManager.getInstance().getCurrentConference().getCandPlaces().clear();
	}
}
