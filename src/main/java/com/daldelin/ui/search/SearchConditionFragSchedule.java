/*
 * Presents a filter form for finding meeting rooms by schedule and turns the chosen filters into a
 * room-list request. onCreateView wires each form row to a dialog: fixed choice lists for level
 * and capacity, a text dialog for the room name, a wheel picker for the day, and lazily fetched
 * lists for the series and the three organisation tiers below it. The selection fields and cached
 * tier lists are shared by all handlers. Choosing a new parent clears every tier beneath it, so
 * the next click on a lower tier refetches through searchOrg using the current selections. search
 * reads those fields plus two radio groups, fetches matching rooms and opens the detail fragment
 * with them.
 */
package com.daldelin.ui.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.daldelin.R;
import com.daldelin.confer.ConferenceManager;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.SearchCityIn;
import com.daldelin.net.bean.SearchCityOut;
import com.daldelin.net.bean.SeriesListIn;
import com.daldelin.net.bean.TermConferListIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.place.BoroughInfo;
import com.daldelin.place.CityInfo;
import com.daldelin.place.PlaceManager;
import com.daldelin.place.ProvinceInfo;
import com.daldelin.place.RoomInfo;
import com.daldelin.place.Series;
import com.daldelin.ui.frag.FragManager;
import com.daldelin.ui.view.dlg.DialogTool;
import com.daldelin.user.UserManager;
import com.ql.tool.DeviceTool;
import com.ql.tool.StringTool;
import com.ql.tool.TimeTool;
import com.ql.tool.ViewTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment behind the schedule search form. Its fields hold the filter state between dialog
 * callbacks and search(), so onCreateView must have run before search reads the form through view.
 */
@SuppressLint("InflateParams")
public class SearchConditionFragSchedule extends SearchConditionFrag {

    /**
     * Callback from showEditDialog carrying the text in the edit field when the dialog is
     * confirmed.
     */
    private interface OnGetEditDialogListener {
        public void onGetEditDialog(String edit);
    }

    /**
     * Callback from showListDialog carrying the tapped row's index into the label list that was
     * shown, including any leading all entry the caller added.
     */
    private interface OnGetListDialogPositionListener {
        public void onGetListDialogPosition(int position);
    }

    /**
     * Root of the inflated form; every click handler and search() look up the row labels and radio
     * groups through it.
     */
    private View view;

    /**
     * Selected series, or null for all. A null value is sent as seriesId "0" and also keeps the
     * second-tier row from fetching.
     */
    private Series series;
    /**
     * Level code sent as levelId; starts at "0", the code paired with the first entry of the level
     * list.
     */
    private String level = "0";
    /**
     * Selected tier nodes, each null when nothing is picked at that tier. A null parent stops the
     * next tier's row from loading, and a null node is sent as code "0" in both searchOrg and
     * search.
     */
    private ProvinceInfo provinceInfo;
    private CityInfo cityInfo;
    private BoroughInfo boroughInfo;

    /**
     * Response holder of the most recent searchOrg call. It is replaced on every call, and the
     * tier click handlers read their list out of it once the fetch succeeds.
     */
    private SearchCityOut searchCityOut;

    /**
     * Cached choices per tier. An empty list means not yet loaded, so a click triggers a fetch,
     * and parent changes clear them to force a reload. After a load, these fields refer to the
     * list inside searchCityOut itself rather than a copy.
     */
    private List<ProvinceInfo> provinceInfos = new ArrayList<ProvinceInfo>();
    private List<CityInfo> cityInfos = new ArrayList<CityInfo>();
    private List<BoroughInfo> boroughInfos = new ArrayList<BoroughInfo>();

    /**
     * Day to search: set to now when the view is created and replaced when the picker is
     * confirmed.
     */
    private Date date;
    /**
     * Capacity code taken from the capacitys table; the empty string belongs to the first entry.
     */
    private String capacity = "";

    /**
     * Filled by fetchTermConferList in search and handed by reference to the detail fragment.
     */
    private List<RoomInfo> roomInfos = new ArrayList<RoomInfo>();

    /**
     * Inflates the form, attaches a click handler to each filter row and sets every label to a
     * starting value matching the initial field values, then returns the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.search_condition_by_schedule,
                container, false);

        // Room name row: opens the text dialog seeded with the current label, and the confirmed
        // text becomes the label, which search later reads as roomName.
        view.findViewById(R.id.name).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    @SuppressLint("InflateParams")
                    public void onClick(View v) {
                        showEditDialog(
                                "会议室名称",
                                ((TextView) view.findViewById(R.id.nameText))
                                        .getText().toString(),
                                new OnGetEditDialogListener() {

                                    @Override
                                    public void onGetEditDialog(String edit) {
                                        ((TextView) view
                                                .findViewById(R.id.nameText))
                                                .setText(edit);
                                    }

                                });
                    }

                });

        // levels and levelStrs are parallel arrays, and a picked position indexes both; for
        // example, position 2 stores "2" and shows levelStrs[2].
        final String[] levels = {"0", "1", "2", "3", "4"};
        final String[] levelStrs = {"--全部--", "总部级", "二级机构", "三级结构", "四级机构"};
        view.findViewById(R.id.level).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showListDialog("级别",
                                new ArrayList<String>(Arrays.asList(levelStrs)),
                                new OnGetListDialogPositionListener() {

                                    @Override
                                    public void onGetListDialogPosition(
                                            int position) {
                                        level = levels[position];
                                        ((TextView) view
                                                .findViewById(R.id.levelText))
                                                .setText(levelStrs[position]);
                                    }

                                });
                    }

                });

        ((TextView) view.findViewById(R.id.levelText)).setText(levelStrs[0]);

        // Series row: uses the list cached in PlaceManager, fetching it first when none is cached.
        // After a successful fetch, the dialog is opened through the handler; on failure the click
        // has no visible effect.
        view.findViewById(R.id.series).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        List<Series> seriesList = PlaceManager.getInstance()
                                .getSeriesList();
                        if (seriesList == null) {
                            SeriesListIn in = new SeriesListIn();
                            in.token = UserManager.getInstance()
                                    .getCurrentUser().getToken();
                            PlaceManager.getInstance().fetchSeriesList(in,
                                    new OnFetchListener() {

                                        @Override
                                        public void onFetchFinish(
                                                boolean isSuccess,
                                                String errorMsg) {
                                            if (isSuccess) {
                                                CoreContext.getInstance()
                                                        .getHandler()
                                                        .post(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                showSeries();
                                                            }

                                                        });
                                            }
                                        }

                                    });
                        } else {
                            showSeries();
                        }
                    }

                });

        ((TextView) view.findViewById(R.id.seriesText)).setText("--全部--");

        // Second-tier row. With no cached provinces, it acts only when a series is chosen,
        // fetching with the current selections and posting the result to the handler before
        // touching fields and views. With a cached list, the dialog opens directly.
        view.findViewById(R.id.secondLevel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (provinceInfos.isEmpty()) {
                            if (series != null) {
                                searchOrg(new Runnable() {

                                    public void run() {
                                        CoreContext
                                                .getInstance()
                                                .getHandler()
                                                .post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // The field now aliases the response's list, so
                                                        // later clear() calls on provinceInfos empty that
                                                        // list in place.
                                                        provinceInfos = searchCityOut.provinceList;
                                                        // Drops the first province whose code is "0", the
                                                        // code this class sends for no selection, because
                                                        // showProvince adds its own leading all entry.
                                                        ProvinceInfo remove = null;
                                                        for (ProvinceInfo provinceInfo : provinceInfos) {
                                                            if (provinceInfo
                                                                    .getProvinceCode()
                                                                    .equals("0")) {
                                                                remove = provinceInfo;
                                                                break;
                                                            }
                                                        }
                                                        if (remove != null) {
                                                            provinceInfos
                                                                    .remove(remove);
                                                        }
                                                        showProvince();
                                                    }

                                                });
                                    }

                                });
                            }
                        } else {
                            showProvince();
                        }
                    }

                });

        ((TextView) view.findViewById(R.id.secondLevelText)).setText("--全部--");

        // Third-tier row: the same lazy pattern, requiring a chosen province. The city list from
        // the response is shown without filtering.
        view.findViewById(R.id.thirdLevel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (cityInfos.isEmpty()) {
                            if (provinceInfo != null) {
                                searchOrg(new Runnable() {

                                    public void run() {
                                        CoreContext
                                                .getInstance()
                                                .getHandler()
                                                .post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        cityInfos = searchCityOut.cityList;
                                                        showCity();
                                                    }

                                                });
                                    }

                                });
                            }
                        } else {
                            showCity();
                        }
                    }

                });

        ((TextView) view.findViewById(R.id.thirdLevelText)).setText("--全部--");

        // Fourth-tier row: the same lazy pattern, requiring a chosen city before the borough list
        // is fetched.
        view.findViewById(R.id.fourthLevel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (boroughInfos.isEmpty()) {
                            if (cityInfo != null) {
                                searchOrg(new Runnable() {

                                    public void run() {
                                        CoreContext
                                                .getInstance()
                                                .getHandler()
                                                .post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        boroughInfos = searchCityOut.boroughList;
                                                        showBorough();
                                                    }

                                                });
                                    }

                                });
                            }
                        } else {
                            showBorough();
                        }
                    }

                });

        ((TextView) view.findViewById(R.id.fourthLevelText)).setText("--全部--");

        // Parallel to capacityStrs: each entry is a pair of numbers sent unchanged as the capacity
        // filter, and position 0 sends an empty string. Picking position 2 stores "10,25" and
        // shows its label.
        final String[] capacitys = {"", "0,10", "10,25", "25,40", "40,0"};
        final String[] capacityStrs = {"--全部--", "0到10人", "10到25人", "25到40人",
                "大于40人"};
        view.findViewById(R.id.capacity).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showListDialog(
                                "会议室容纳人数",
                                new ArrayList<String>(Arrays
                                        .asList(capacityStrs)),
                                new OnGetListDialogPositionListener() {

                                    @Override
                                    public void onGetListDialogPosition(
                                            int position) {
                                        capacity = capacitys[position];
                                        ((TextView) view
                                                .findViewById(R.id.capacityText))
                                                .setText(capacityStrs[position]);
                                    }

                                });
                    }

                });

        ((TextView) view.findViewById(R.id.capacityText))
                .setText(capacityStrs[0]);

        // The default search day is now, shown through the same getDesc(date, 3) format that
        // search uses to build the time window.
        date = new Date(System.currentTimeMillis());

        ((TextView) view.findViewById(R.id.dateText)).setText(TimeTool
                .getInstance().getDesc(date, 3));

        // Date row: the picker always opens at the current moment, not at the previously chosen
        // day.
        view.findViewById(R.id.date).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTimePicker(new Date(System.currentTimeMillis()),
                                false);
                    }

                });

        return view;
    }

    /**
     * Opens a wheel date picker in a dialog, initialised from now's year, month, day, hour and
     * minute. On confirm, the wheel's text becomes the new date and label; on cancel, nothing
     * changes.
     */
    private void showTimePicker(Date now, boolean isSetStart) {
        View timepickerview = LayoutInflater.from(
                CoreContext.getInstance().getContext()).inflate(
                R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(CoreContext.getInstance()
                .getActivity());
        final WheelMain wheelMain = new WheelMain(timepickerview, false);
        wheelMain.screenheight = screenInfo.getHeight();
        // Calendar splits now into the fields the wheel is initialised with; MONTH comes out
        // zero-based and is passed through unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, min);
        AlertDialog dialog = new AlertDialog.Builder(CoreContext.getInstance()
                .getActivity()).setTitle("设置时间").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    @SuppressLint("SimpleDateFormat")
                    public void onClick(DialogInterface dialog, int which) {
                        // parse reads from the start of the wheel's text using one-or-more-digit
                        // month and day, and ignores anything after the day, so only the date is
                        // kept. The label is then reformatted with two-digit month and day.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-M-d");
                        try {
                            date = sdf.parse(wheelMain.getTime());
                            ((TextView) view.findViewById(R.id.dateText))
                                    .setText(new SimpleDateFormat("yyyy-MM-dd")
                                            .format(date));
                        } catch (ParseException e) {
                            // On a parse failure, date and the label keep their previous values.
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        // The animation style is applied to the dialog before it is shown.
        ViewTool.getInstance().animateDialog(dialog, R.style.dialogInOutStyle);
        dialog.show();
    }

    /**
     * Requests the organisation lists that match the current series and tier selections, sending
     * each unset one as "0", into a fresh SearchCityOut. The runnable runs only on success, on
     * whichever thread reports the fetch, which is why each caller posts its UI work to the
     * handler.
     */
    private void searchOrg(final Runnable postSearchOrg) {
        SearchCityIn in = new SearchCityIn();
        in.token = UserManager.getInstance().getCurrentUser().getToken();
        in.seriesId = series != null ? series.getSeriesId() : "0";
        in.provinceCode = provinceInfo != null ? provinceInfo.getProvinceCode()
                : "0";
        in.cityCode = cityInfo != null ? cityInfo.getCityCode() : "0";
        in.boroughCode = boroughInfo != null ? boroughInfo.getBoroughCode()
                : "0";
        // A new holder per call, so the field always points at the latest request's result when
        // the runnable reads it.
        searchCityOut = new SearchCityOut();
        PlaceManager.getInstance().fetchSearchCity(in, searchCityOut,
                new OnFetchListener() {

                    @Override
                    public void onFetchFinish(boolean isSuccess, String errorMsg) {
                        if (isSuccess && postSearchOrg != null) {
                            postSearchOrg.run();
                        }
                    }

                });
    }

    /**
     * Builds a label list with a leading all entry followed by the series names, so row n maps to
     * seriesList index n-1. Returns silently when nothing is cached or the list is empty.
     */
    private void showSeries() {
        final List<Series> seriesList = PlaceManager.getInstance()
                .getSeriesList();
        if (seriesList == null || seriesList.isEmpty()) {
            return;
        }
        final List<String> contents = new ArrayList<String>();
        contents.add("--全部--");
        for (Series series : seriesList) {
            contents.add(series.getSeriesName());
        }
        showListDialog("系列", contents, new OnGetListDialogPositionListener() {

            @Override
            public void onGetListDialogPosition(int position) {
                Series target;
                if (position > 0) {
                    target = seriesList.get(position - 1);
                } else {
                    target = null;
                }
                // Reference comparison: re-picking the same series, or all again, keeps every
                // lower tier. A different choice resets province, city and borough lists,
                // selections and labels, so each tier refetches on its next click.
                if (target != series) {
                    series = target;
                    ((TextView) view.findViewById(R.id.seriesText))
                            .setText(target != null ? target.getSeriesName()
                                    : "--全部--");
                    provinceInfos.clear();
                    provinceInfo = null;
                    ((TextView) view.findViewById(R.id.secondLevelText))
                            .setText("--全部--");
                    cityInfos.clear();
                    cityInfo = null;
                    ((TextView) view.findViewById(R.id.thirdLevelText))
                            .setText("--全部--");
                    boroughInfos.clear();
                    boroughInfo = null;
                    ((TextView) view.findViewById(R.id.fourthLevelText))
                            .setText("--全部--");
                }
            }

        });
    }

    /**
     * Same layout as showSeries: a leading all entry, so row n maps to provinceInfos index n-1.
     * Returns without a dialog when the list is empty.
     */
    private void showProvince() {
        if (provinceInfos.isEmpty()) {
            return;
        }
        final List<String> contents = new ArrayList<String>();
        contents.add("--全部--");
        for (ProvinceInfo provinceInfo : provinceInfos) {
            contents.add(provinceInfo.getProvinceName());
        }
        showListDialog("二级机构", contents, new OnGetListDialogPositionListener() {

            @Override
            public void onGetListDialogPosition(int position) {
                ProvinceInfo target;
                if (position > 0) {
                    target = provinceInfos.get(position - 1);
                } else {
                    target = null;
                }
                // A province change resets city and borough, each list, selection and label, while
                // the series stays as chosen.
                if (target != provinceInfo) {
                    provinceInfo = target;
                    ((TextView) view.findViewById(R.id.secondLevelText))
                            .setText(target != null ? target.getProvinceName()
                                    : "--全部--");
                    cityInfos.clear();
                    cityInfo = null;
                    ((TextView) view.findViewById(R.id.thirdLevelText))
                            .setText("--全部--");
                    boroughInfos.clear();
                    boroughInfo = null;
                    ((TextView) view.findViewById(R.id.fourthLevelText))
                            .setText("--全部--");
                }
            }

        });
    }

    /**
     * No leading all entry here: row positions index cityInfos directly. Once a city is chosen,
     * this dialog can switch cities but not return to none; only a change at a higher tier clears
     * it.
     */
    private void showCity() {
        if (cityInfos.isEmpty()) {
            return;
        }
        final List<String> contents = new ArrayList<String>();
        for (CityInfo cityInfo : cityInfos) {
            contents.add(cityInfo.getCityName());
        }
        showListDialog("三级机构", contents, new OnGetListDialogPositionListener() {

            @Override
            public void onGetListDialogPosition(int position) {
                // Position comes straight from the tapped row, which always lies within cityInfos
                // because the labels were built from it.
                CityInfo target = cityInfos.get(position);
                if (target != cityInfo) {
                    cityInfo = target;

                    ((TextView) view.findViewById(R.id.thirdLevelText))
                            .setText(target.getCityName());

                    // A new city only invalidates the borough tier beneath it.
                    boroughInfos.clear();
                    boroughInfo = null;
                    ((TextView) view.findViewById(R.id.fourthLevelText))
                            .setText("--全部--");
                }
            }

        });
    }

    /**
     * Same direct indexing as showCity. A new borough only relabels the last row, since no tier
     * sits beneath it.
     */
    private void showBorough() {
        if (boroughInfos.isEmpty()) {
            return;
        }
        final List<String> contents = new ArrayList<String>();
        for (BoroughInfo boroughInfo : boroughInfos) {
            contents.add(boroughInfo.getBoroughName());
        }
        showListDialog("四级机构", contents, new OnGetListDialogPositionListener() {

            @Override
            public void onGetListDialogPosition(int position) {
                BoroughInfo target = boroughInfos.get(position);
                if (target != boroughInfo) {
                    boroughInfo = target;

                    ((TextView) view.findViewById(R.id.fourthLevelText))
                            .setText(target != null ? target.getBoroughName()
                                    : "--全部--");
                }
            }

        });
    }

    /**
     * Collects every filter into a TermConferListIn, fetches matching rooms into roomInfos and, on
     * success, opens the detail fragment from the handler. On failure nothing is shown here.
     */
    @Override
    public void search() {
        TermConferListIn in = new TermConferListIn();
        in.token = UserManager.getInstance().getCurrentUser().getToken();
        in.roomName = ((TextView) view.findViewById(R.id.nameText)).getText()
                .toString();
        in.levelId = level;
        in.seriesId = series != null ? series.getSeriesId() : "0";
        in.provinceCode = provinceInfo != null ? provinceInfo.getProvinceCode()
                : "0";
        in.cityCode = cityInfo != null ? cityInfo.getCityCode() : "0";
        in.boroughCode = boroughInfo != null ? boroughInfo.getBoroughCode()
                : "0";
        // Sends 1 when useStatusAll is checked and 0 for any other status choice.
        in.boardroomState = R.id.useStatusAll == ((RadioGroup) view
                .findViewById(R.id.useStatusGroup)).getCheckedRadioButtonId() ? 1
                : 0;
        // funcAll sends 2 and funcVideo 1; anything else, including no checked button (id -1),
        // sends 0.
        int checkedRadioButtonId = ((RadioGroup) view.findViewById(R.id.funcGroup))
                .getCheckedRadioButtonId();
        in.roomIfTerminal = R.id.funcAll == checkedRadioButtonId ? 2
                : (R.id.funcVideo == checkedRadioButtonId ? 1
                        : 0);
        in.capacity = capacity;
        // Both ends share the chosen day: the getDesc(date, 3) text followed by a fixed time of
        // 08:00:00 for the start and 18:00:00 for the end.
        in.startTime = TimeTool.getInstance().getDesc(date, 3)
                + " 08:00:00";
        in.endTime = TimeTool.getInstance().getDesc(date, 3)
                + " 18:00:00";

        // Cleared before the fetch, which fills this same list object.
        roomInfos.clear();
        ConferenceManager.getInstance().fetchTermConferList(in, roomInfos,
                new OnFetchListener() {

                    @Override
                    public void onFetchFinish(boolean isSuccess,
                            String errorMsg) {

                        if (isSuccess) {
                            CoreContext.getInstance().getHandler()
                                    .post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The extra receives roomInfos itself, and FragManager
                                            // pushes SearchFragScheduleDetail into R.id.content
                                            // with the remaining arguments as given.
                                            SearchFragScheduleDetail.Extra extra = new SearchFragScheduleDetail.Extra();
                                            extra.setRoomInfos(roomInfos);
                                            FragManager
                                                    .getInstance()
                                                    .in(SearchFragScheduleDetail.class,
                                                            2,
                                                            extra, R.id.content,
                                                            null, true);
                                        }

                                    });
                        }

                    }

                });
    }

    /**
     * Shows a text dialog titled title. It is prefilled with originalContent, with the caret after
     * its last character, unless StringTool.isNull reports it empty. Confirming passes the field's
     * current text to listener, if one was given.
     */
    private void showEditDialog(final String title,
            final String originalContent,
            final OnGetEditDialogListener listener) {
        final View dlgView = LayoutInflater.from(
                CoreContext.getInstance().getContext()).inflate(
                R.layout.search_edit_dlg, null);
        final EditText editView = (EditText) dlgView.findViewById(R.id.edit);
        if (!StringTool.isNull(originalContent)) {
            editView.setText(originalContent);
            editView.setSelection(originalContent.length());
        }
        DialogTool.instance.show(title, null, dlgView, true, new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetEditDialog(((TextView) dlgView
                            .findViewById(R.id.edit)).getText().toString());
                }
            }

        }, null);

        // The keyboard request is posted with a 200 ms delay, so it runs after this method and the
        // dialog's show call have returned.
        CoreContext.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                DeviceTool.getInstance().visibleInputMethod(
                        CoreContext.getInstance().getContext(),
                        dlgView.findViewById(R.id.edit), true);
            }

        }, 200);

        // Lets the enter key hide the keyboard for the edit field.
        DeviceTool.getInstance().hideInputMethodWhenPressEnter(
                CoreContext.getInstance().getContext(),
                dlgView.findViewById(R.id.edit));
    }

    /**
     * Shows contents as a tappable list. A tap dismisses the dialog first and then reports the row
     * index, which equals the index into contents.
     */
    private void showListDialog(final String title,
            final List<String> contents,
            final OnGetListDialogPositionListener listener) {
        final View dlgView = LayoutInflater.from(
                CoreContext.getInstance().getContext()).inflate(
                R.layout.search_list_dlg, null);
        ListView listView = (ListView) dlgView.findViewById(R.id.list);
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row reuse: a recycled convertView already carries its ViewHolder in its tag, so
                // only new rows inflate a layout.
                if (convertView == null) {
                    ViewHolder holder = new ViewHolder();
                    convertView = holder.root;
                    convertView.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) convertView.getTag();
                String content = contents.get(position);
                holder.text.setText(content);
                return convertView;
            }

            // Item and id are not consulted, because the click handler works from position alone.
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
                return contents.size();
            }

            // Inflates one row in its field initialisers and keeps that row's text view, so each
            // holder owns exactly one row.
            class ViewHolder {
                private View root = LayoutInflater.from(
                        CoreContext.getInstance().getContext())
                        .inflate(R.layout.search_list_dlg_item, null);

                private TextView text = (TextView) root
                        .findViewById(R.id.text);
            }

        });
        // The returned dialog is kept so the item listener can close it when a row is tapped.
        final AlertDialog dialog = DialogTool.instance.show(title, null,
                dlgView, false, false, null, null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onGetListDialogPosition(position);
                }
            }

        });
    }

}
