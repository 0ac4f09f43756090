/*
 * Shows an existing conference in an editable form and sends the edited values to the server as an
 * update. onCreateContent fills the name, start and end times, rooms, IP phones and mobile
 * terminals from the Conference handed over through init. It also wires handlers that change those
 * values through dialogs, a time picker, or pushed fragments that share the selectedRooms and
 * allMobiles lists by reference. Each refresh method rebuilds one list's rows from its field, and
 * inResume calls all three so changes made in a pushed fragment appear on return. The title's
 * right button reads the on-screen name and times plus the three lists, builds an UpdateConferIn,
 * shows the outcome in a dialog and goes back on success.
 */
package com.daldelin.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.daldelin.R;
import com.daldelin.confer.Conference;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.MobileTermListIn;
import com.daldelin.net.bean.UpdateConferIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.place.PlaceManager;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.book.BookFragAddMobile;
import com.daldelin.ui.book.BookFragIpMobile;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.ui.view.dlg.DialogTool;
import com.daldelin.ui.view.location.CityRoomFrag;
import com.daldelin.ui.view.title.TitleMaker;
import com.daldelin.user.UserManager;
import com.ql.tool.DeviceTool;
import com.ql.tool.StringTool;
import com.ql.tool.ViewTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class MeFragConferModify extends MyFragment
{
	// Conference being edited, set in init; it must be set before onCreateContent, which reads
	// every initial value from it.
	private Conference											conference;
	// Stays true until the first successful terminal fetch; after that the add-mobile button opens
	// the list from allMobiles without fetching. A failed fetch leaves it true, so the next click
	// fetches again.
	private boolean												isNeedFetchAllMobile	= true;
	// Rooms shown under R.id.rooms. The same list object is handed to CityRoomFrag, which is how
	// rooms picked there reach this fragment.
	private List<RoomInfo>										selectedRooms			= new ArrayList<RoomInfo>();
	// IP phone numbers shown under R.id.ips; on submit they are joined with spaces into ipdesc.
	private List<String>										selectedIps				= new ArrayList<String>();
	// Every known mobile terminal with a select flag; only selected entries are shown and sent.
	// Shared with BookFragAddMobile by reference, so selections made there are seen here.
	private List<BookFragIpMobile.MobileInfo>					allMobiles				= new ArrayList<BookFragIpMobile.MobileInfo>();

	@Override
	protected void checkAndFresh()
	{
		passCheck();
	}

	// Argument object for init; it carries only the conference to edit.
	public static class Extra
	{
		private Conference	conference;

		public void setConference(Conference conference)
		{
			this.conference = conference;
		}
	}

	@Override
	public void init(Object obj)
	{
		super.init(obj);
		// The cast means init must receive an Extra; any other type throws ClassCastException, and
		// null throws on the next line.
		Extra extra = (Extra) obj;
		conference = extra.conference;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.me_confer_modify;
	}

	@Override
	protected void onCreateContent()
	{
		super.onCreateContent();

		((TextView) view.findViewById(R.id.nameText)).setText(conference.getConferName());
		// Opens a dialog prefilled with the current on-screen name, cursor at its end. OK copies
		// the text back into nameText only; the conference object is untouched, and submit reads
		// nameText.
		view.findViewById(R.id.name).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final View dlgView = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.me_confer_modify_add_ip_dlg, null);
				((TextView) dlgView.findViewById(R.id.text)).setText(((TextView) view.findViewById(R.id.nameText)).getText());
				((EditText) dlgView.findViewById(R.id.text)).setSelection(((TextView) view.findViewById(R.id.nameText)).getText().toString().length());
				DialogTool.instance.show("会议名称", null, dlgView, false, new Runnable()
				{
					@Override
					public void run()
					{
						((TextView) view.findViewById(R.id.nameText)).setText(((TextView) dlgView.findViewById(R.id.text)).getText());
					}
				}, null);
				// The keyboard request is posted 200 ms after the dialog is shown rather than made
				// at once.
				CoreContext.getInstance().getHandler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						DeviceTool.getInstance().visibleInputMethod(CoreContext.getInstance().getContext(), dlgView.findViewById(R.id.text), true);
					}
				}, 200);
			}
		});
		((TextView) view.findViewById(R.id.startTimeText)).setText(conference.getStartTime());
		((TextView) view.findViewById(R.id.endTimeText)).setText(conference.getEndTime());
		// The picker opens at the conference's stored start time, not the on-screen value, so a
		// second edit starts again from the stored time.
		view.findViewById(R.id.startTime).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					showTimePicker(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conference.getStartTime()), true);
				}
				catch (ParseException e)
				{
					// A stored time not in yyyy-MM-dd HH:mm:ss form is only logged, and no picker
					// appears.
					e.printStackTrace();
				}
			}
		});
		view.findViewById(R.id.endTime).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					showTimePicker(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conference.getEndTime()), false);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		});

		// Copies the references into this fragment's own list, so removing rows here does not
		// change the list returned by getRoomList.
		selectedRooms.addAll(conference.getRoomList());
		refreshRoomsView();
		view.findViewById(R.id.addRoom).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// For a local conference the room picker opens only while no room is selected; for
				// other conferences it opens on every click.
				if (!conference.isLocal() || selectedRooms.isEmpty())
				{
					CityRoomFrag.Extra extra = new CityRoomFrag.Extra();
					extra.setConference(conference);
					extra.setSelectedRooms(selectedRooms);
					extra.setControl(1);
					extra.setTitleMaker(new TitleMaker()
					{
						@Override
						public void onMakeTitle(View view, Activity activity)
						{
							((TextView) view.findViewById(R.id.title)).setText("增加会场");
							view.findViewById(R.id.leftText).setVisibility(View.GONE);
							view.findViewById(R.id.leftImg).setVisibility(View.GONE);
							((TextView) view.findViewById(R.id.rightText)).setText("确定");
							view.findViewById(R.id.rightText).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Pops CityRoomFrag and then rebuilds the rows from
									// selectedRooms, which CityRoomFrag edited by reference.
									CoreContext.getInstance().getActivity().onBackPressed();
									refreshRoomsView();
								}
							});
						}

						@Override
						public int getTitleLayoutId()
						{
							return R.layout.title;
						}
					});
					FragManager.getInstance().in(CityRoomFrag.class, 1, extra, R.id.content, null, true);
				}
			}
		});

		// IP phones and mobile terminals are handled only for non-local conferences. For local
		// ones both groups are hidden, so selectedIps and allMobiles stay empty and submit sends
		// none.
		if (!conference.isLocal())
		{
			System.out.println("ip size!!!!!!!!!!!:" + conference.getIpphoneList());
			// Only each Ipphone's number is kept; the rest of the object is not carried into the
			// edit.
			for (Conference.Ipphone ip : conference.getIpphoneList())
			{
				selectedIps.add(ip.getNumber());
			}
			refreshIpsView();
			view.findViewById(R.id.addIp).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final View dlgView = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.me_confer_modify_add_ip_dlg, null);
					CoreContext.getInstance().getHandler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							DeviceTool.getInstance().visibleInputMethod(CoreContext.getInstance().getContext(), dlgView.findViewById(R.id.text), true);
						}
					}, 200);
					DialogTool.instance.show("添加IP电话", null, dlgView, true, new Runnable()
					{
						@Override
						public void run()
						{
							String ip = ((TextView) dlgView.findViewById(R.id.text)).getText().toString();
							// Blank input is ignored; a number already in the list is added again,
							// since duplicates are not checked.
							if (!StringTool.isNull(ip))
							{
								selectedIps.add(ip);
								refreshIpsView();
							}
						}
					}, null);
				}
			});
			// Terminals already in the conference start as selected.
			for (RoomInfo mobile : conference.getMobileTermList())
			{
				BookFragIpMobile.MobileInfo mobileInfo = new BookFragIpMobile.MobileInfo();
				allMobiles.add(mobileInfo);
				mobileInfo.setMobile(mobile);
				mobileInfo.setSelect(true);
			}
			refreshMobilesView();
			view.findViewById(R.id.addMobile).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (isNeedFetchAllMobile)
					{
						MobileTermListIn in = new MobileTermListIn();
						in.token = UserManager.getInstance().getCurrentUser().getToken();
						// The query uses the conference's stored times, not the times edited on
						// screen.
						in.startTime = conference.getStartTime();
						in.endTime = conference.getEndTime();
						final List<RoomInfo> mobiles = new ArrayList<RoomInfo>();
						PlaceManager.getInstance().fetchMobileTermList(in, mobiles, new OnFetchListener()
						{
							@Override
							public void onFetchFinish(boolean isSuccess, String errorMsg)
							{
								if (isSuccess)
								{
									// Merges fetched terminals by roomId. New ones are added
									// unselected and existing entries keep their flag; for
									// example, allMobiles {A selected} plus fetched A and B gives
									// {A selected, B unselected}.
									for (RoomInfo m : mobiles)
									{
										boolean isContain = false;
										for (BookFragIpMobile.MobileInfo mobileInfo : allMobiles)
										{
											if (mobileInfo.getMobile().getRoomId().equals(m.getRoomId()))
											{
												isContain = true;
												break;
											}
										}
										if (!isContain)
										{
											BookFragIpMobile.MobileInfo mobile = new BookFragIpMobile.MobileInfo();
											mobile.setMobile(m);
											mobile.setSelect(false);
											allMobiles.add(mobile);
										}
									}
									// The list opens only on success; a failed fetch shows
									// nothing.
									inMobileList();
									isNeedFetchAllMobile = false;
								}
							}
						});
					}
					else
					{
						inMobileList();
					}
				}

				// Goes through the shared handler, so the same path works from the fetch callback
				// and from a direct click.
				private void inMobileList()
				{
					CoreContext.getInstance().getHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							BookFragAddMobile.Extra extra = new BookFragAddMobile.Extra();
							// Passes allMobiles itself, so selection changes made in that fragment
							// appear here when inResume calls refreshMobilesView.
							extra.setMobiles(allMobiles);
							extra.setStartTime(conference.getStartTime());
							extra.setEndTime(conference.getEndTime());
							extra.setTitle("添加快乐平安终端");
							FragManager.getInstance().in(BookFragAddMobile.class, 1, extra, R.id.content, null, true);
						}
					});
				}
			});
		}
		else
		{
			view.findViewById(R.id.ipGroup).setVisibility(View.GONE);
			view.findViewById(R.id.mobileGroup).setVisibility(View.GONE);
		}
	}

	// Rebuilds all three lists on resume so edits made in pushed fragments are shown.
	@Override
	protected void inResume()
	{
		super.inResume();
		refreshRoomsView();
		refreshIpsView();
		refreshMobilesView();
	}

	// Clears the rooms container and adds one row and one divider per selected room; long-pressing
	// a row starts a delete action mode.
	private void refreshRoomsView()
	{
		final ViewGroup groupView = (ViewGroup) view.findViewById(R.id.rooms);
		groupView.removeAllViews();
		for (final RoomInfo room : selectedRooms)
		{
			final View itemView = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.me_room_item, groupView, false);
			itemView.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.white));
			groupView.addView(itemView);
			LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.divider, groupView, true);
			((TextView) itemView.findViewById(R.id.name)).setText(room.getRoomName());
			itemView.findViewById(R.id.needApprove).setVisibility(room.isNeedApprove() ? View.VISIBLE : View.GONE);
			itemView.findViewById(R.id.approver).setVisibility(View.GONE);
			itemView.findViewById(R.id.approveStatus).setVisibility(View.GONE);
			itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// onLongClick returns false below, so the long press is not marked as consumed
					// even though the action mode starts.
					itemView.startActionMode(new ActionMode.Callback()
					{
						@Override
						public boolean onPrepareActionMode(ActionMode mode, Menu menu)
						{
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode)
						{
							itemView.setBackgroundColor(getResources().getColor(R.color.white));
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode, Menu menu)
						{
							CoreContext.getInstance().getActivity().getMenuInflater().inflate(R.menu.delete, menu);
							// The row is highlighted while its action mode is active;
							// onDestroyActionMode sets it back to white.
							itemView.setBackgroundColor(0xff00a5d6);
							return true;
						}

						@Override
						public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
						{
							// The delete asks for confirmation; only the confirm removes the room
							// and rebuilds the rows.
							DialogTool.instance.show("确定删除" + room.getRoomName(), null, null, true, new Runnable()
							{
								@Override
								public void run()
								{
									// List.remove(Object) drops the first element equal to room.
									selectedRooms.remove(room);
									refreshRoomsView();
									mode.finish();
								}
							}, null);
							// Ends the action mode as soon as the dialog is shown, without waiting
							// for the answer.
							mode.finish();
							return true;
						}
					});
					return false;
				}
			});
		}
	}

	// Same row-building pattern as refreshRoomsView, but the action menu offers edit as well as
	// delete.
	private void refreshIpsView()
	{
		final ViewGroup groupView = (ViewGroup) view.findViewById(R.id.ips);
		groupView.removeAllViews();
		for (final String ip : selectedIps)
		{
			final View itemView = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.ip_item, groupView, false);
			itemView.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.white));
			groupView.addView(itemView);
			LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.divider, groupView, true);
			((TextView) itemView.findViewById(R.id.ip)).setText(ip);
			itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					itemView.startActionMode(new ActionMode.Callback()
					{
						@Override
						public boolean onPrepareActionMode(ActionMode mode, Menu menu)
						{
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode)
						{
							itemView.setBackgroundColor(getResources().getColor(R.color.white));
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode, Menu menu)
						{
							CoreContext.getInstance().getActivity().getMenuInflater().inflate(R.menu.edit_delete, menu);
							itemView.setBackgroundColor(0xff00a5d6);
							return true;
						}

						@Override
						public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
						{
							switch (item.getItemId())
							{
							case R.id.edit:
							{
								// The edit dialog is prefilled with the pressed number, cursor at
								// its end.
								final View dlgView = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.me_confer_modify_add_ip_dlg, null);
								EditText edit = ((EditText) dlgView.findViewById(R.id.text));
								edit.setText(ip);
								edit.setSelection(ip.length());
								CoreContext.getInstance().getHandler().postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										DeviceTool.getInstance().visibleInputMethod(CoreContext.getInstance().getContext(), dlgView.findViewById(R.id.text), true);
									}
								}, 200);
								DialogTool.instance.show("修改IP", null, dlgView, true, new Runnable()
								{
									@Override
									public void run()
									{
										String newIp = ((TextView) dlgView.findViewById(R.id.text)).getText().toString();
										if (!StringTool.isNull(newIp))
										{
											// indexOf finds the first equal entry, so if the same
											// number appears twice, the first copy is replaced,
											// not necessarily the pressed row.
											selectedIps.set(selectedIps.indexOf(ip), newIp);
											refreshIpsView();
										}
									}
								}, null);
							}
								break;
							case R.id.delete:
							{
								DialogTool.instance.show("确定删除" + ip, null, null, true, new Runnable()
								{
									@Override
									public void run()
									{
										// Removes the first entry equal to this number, then
										// rebuilds the rows.
										selectedIps.remove(ip);
										refreshIpsView();
										mode.finish();
									}
								}, null);
							}
								break;
							}
							// The action mode is ended right after either dialog is opened.
							mode.finish();
							return true;
						}
					});
					return false;
				}
			});
		}
	}

	@Override
	public int getTitleLayoutId()
	{
		return R.layout.title;
	}

	// The left image goes back without saving; the right text submits the edits.
	@Override
	public void onMakeTitle(View view, final Activity activity)
	{
		((TextView) view.findViewById(R.id.title)).setText("会议修改");
		view.findViewById(R.id.leftText).setVisibility(View.GONE);
		view.findViewById(R.id.leftImg).setVisibility(View.VISIBLE);
		view.findViewById(R.id.leftImg).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.onBackPressed();
			}
		});
		((TextView) view.findViewById(R.id.rightText)).setText("修改");
		view.findViewById(R.id.rightText).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Name and times come from the on-screen text views, while password, memo, video
				// setting, participant count, phone and leader fields are copied unchanged from
				// the conference.
				UpdateConferIn in = new UpdateConferIn();
				in.token = UserManager.getInstance().getCurrentUser().getToken();
				in.conferId = conference.getConferId();
				in.conferName = ((TextView) MeFragConferModify.this.view.findViewById(R.id.nameText)).getText().toString();
				in.startTime = ((TextView) MeFragConferModify.this.view.findViewById(R.id.startTimeText)).getText().toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try
				{
					// Duration is end minus start in milliseconds. For example, start 09:00:00 and
					// end 10:45:00 on the same day give 6,300,000 ms.
					long duration = sdf.parse(((TextView) MeFragConferModify.this.view.findViewById(R.id.endTimeText)).getText().toString()).getTime() - sdf.parse(((TextView) MeFragConferModify.this.view.findViewById(R.id.startTimeText)).getText().toString()).getTime();
					// Integer division keeps whole hours: 6,300,000 / 3,600,000 = 1.
					in.durationHour = (int) (duration / (1000 * 60 * 60));
					// The remainder gives minutes and seconds are dropped: (6,300,000 − 3,600,000)
					// / 60,000 = 45. The 1000L makes the subtraction use long arithmetic.
					in.durationMinute = (int) ((duration - in.durationHour * 1000L * 60 * 60) / (1000 * 60));
					in.confPassword = conference.getConfPassword();
					in.conferMemo = conference.getConfMemo();
					// When videoSet is 1 and any room is selected, the first selected room is also
					// sent as meetingRoom.
					if (conference.getVideoSet() == 1 && !selectedRooms.isEmpty())
					{
						in.meetingRoom = selectedRooms.get(0).getRoomId();
					}
					// termIds lists selected room ids first, then the ids of selected mobile
					// terminals, each followed by a comma; the block after the loop removes the
					// last character.
					List<String> roomIds = new ArrayList<String>();
					for (RoomInfo room : selectedRooms)
					{
						roomIds.add(room.getRoomId());
					}
					for (BookFragIpMobile.MobileInfo info : allMobiles)
					{
						if (info.isSelect())
						{
							roomIds.add(info.getMobile().getRoomId());
						}
					}
					for (String roomId : roomIds)
					{
						in.termIds += roomId + ",";
					}
					if (!StringTool.isNull(in.termIds))
					{
						in.termIds = in.termIds.substring(0, in.termIds.length() - 1);
					}
					in.videoSet = conference.getVideoSet();
					in.participatorNumber = conference.getParticipatorNumber();
					in.phone = conference.getTelephone();
					// IP numbers are appended with a trailing space each, and the final space is
					// cut off the same way as termIds' final comma.
					for (String ip : selectedIps)
					{
						in.ipdesc += ip + " ";
					}
					if (!StringTool.isNull(in.ipdesc))
					{
						in.ipdesc = in.ipdesc.substring(0, in.ipdesc.length() - 1);
					}
					in.leader = conference.getLeader();
					in.leaderRoom = conference.getLeaderRoom();
					in.conferType = 2;
					// conferMideaType follows isLocal: 2 for local conferences, 1 otherwise.
					in.conferMideaType = conference.isLocal() ? 2 : 1;

					ConferenceManager.getInstance().fetchUpdateConfer(in, new OnFetchListener()
					{
						@Override
						public void onFetchFinish(final boolean isSuccess, final String errorMsg)
						{
							// The result dialog is posted through the shared handler. Its OK goes
							// back only on success; on failure the server's message is shown and
							// the form stays open.
							CoreContext.getInstance().getHandler().post(new Runnable()
							{
								@Override
								public void run()
								{
									DialogTool.instance.show("修改会议" + (isSuccess ? "成功" : "失败"), isSuccess ? "" : errorMsg, null, false, new Runnable()
									{
										@Override
										public void run()
										{
											if (isSuccess)
											{
												CoreContext.getInstance().getActivity().onBackPressed();
											}
										}
									}, null);
								}
							});
						}
					});
					// Returns once the request is sent. Only a ParseException from either
					// on-screen time reaches the catch, which logs it and sends nothing.
					return;
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// Rebuilds the mobiles container with a row only for selected terminals.
	private void refreshMobilesView()
	{
		final ViewGroup groupView = (ViewGroup) view.findViewById(R.id.mobiles);
		groupView.removeAllViews();
		for (final BookFragIpMobile.MobileInfo mobile : allMobiles)
		{
			if (mobile.isSelect())
			{
				final View itemView = LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.book_mobile_item, groupView, false);
				itemView.setBackgroundColor(CoreContext.getInstance().getContext().getResources().getColor(R.color.white));
				groupView.addView(itemView);
				LayoutInflater.from(CoreContext.getInstance().getContext()).inflate(R.layout.divider, groupView, true);
				// Each room name must hold at least three '/'-separated parts, because indexes 0,
				// 1 and 2 fill the name, UM and number fields.
				String ss[] = mobile.getMobile().getRoomName().split("/");
				((TextView) itemView.findViewById(R.id.name)).setText(ss[0]);
				((TextView) itemView.findViewById(R.id.um)).setText("UM:" + ss[1]);
				((TextView) itemView.findViewById(R.id.number)).setText("号码:" + ss[2]);
				itemView.findViewById(R.id.select).setVisibility(View.GONE);

				itemView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						itemView.startActionMode(new ActionMode.Callback()
						{
							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu)
							{
								return false;
							}

							@Override
							public void onDestroyActionMode(ActionMode mode)
							{
								itemView.setBackgroundColor(getResources().getColor(R.color.white));
							}

							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu)
							{
								CoreContext.getInstance().getActivity().getMenuInflater().inflate(R.menu.delete, menu);
								itemView.setBackgroundColor(0xff00a5d6);
								return true;
							}

							@Override
							public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
							{
								DialogTool.instance.show("确定删除" + mobile.getMobile().getRoomName(), null, null, true, new Runnable()
								{
									@Override
									public void run()
									{
										// Delete only clears the select flag, so the terminal
										// stays in allMobiles, is no longer sent, and can be
										// selected again in BookFragAddMobile.
										mobile.setSelect(false);
										refreshMobilesView();
										mode.finish();
									}
								}, null);
								mode.finish();
								return true;
							}
						});
						return false;
					}
				});
			}
		}
	}

	// Opens a wheel date-time picker at the given time and writes the chosen value into the start
	// or end text view, chosen by isSetStart.
	private void showTimePicker(Date now, final boolean isSetStart)
	{
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(CoreContext.getInstance().getActivity());
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to initDateTimePicker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, min);
		AlertDialog dialog = new AlertDialog.Builder(CoreContext.getInstance().getActivity())
				.setTitle("设置" + (isSetStart ? "开始" : "结束") + "时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					@SuppressLint("SimpleDateFormat")
					public void onClick(DialogInterface dialog, int which)
					{
						// The wheel's text is parsed with an unpadded pattern and reformatted to
						// the form used elsewhere with seconds set to zero; for example, hour 9
						// and minute 7 become 09:07:00.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m");
						String date = null;
						try
						{
							date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sdf.parse(wheelMain.getTime()));
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
						// If parsing fails, date is still null when it is written into the text
						// view.
						if (isSetStart)
						{
							((TextView) MeFragConferModify.this.view.findViewById(R.id.startTimeText)).setText(date);
						}
						else
						{
							((TextView) MeFragConferModify.this.view.findViewById(R.id.endTimeText)).setText(date);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
		// The dialog animation style is applied before show.
		ViewTool.getInstance().animateDialog(dialog, R.style.dialogInOutStyle);
		dialog.show();
	}
}
