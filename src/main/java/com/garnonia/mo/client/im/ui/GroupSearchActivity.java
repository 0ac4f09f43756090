/*
 * Runs a group search screen: pressing the keyboard search action sends the trimmed query through
 * QueryDataTask, and a GroupSearchFragment shows progress, results or an error. The task escapes
 * the query for ImController.searchGroups and drops type 0 groups. It turns the remaining groups
 * into UiGroupSearch rows and highlights every case-insensitive occurrence of the query in each
 * name. Its result goes to searchEnd or searchError unless the activity is finishing. The fragment
 * is looked up from the layout in onCreate, so it must exist there before any search starts.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.im.common.util.JidManipulator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupSearchActivity extends BackActivity {

    private GroupSearchFragment fragment;
    private MoAsyncTask.Tracker tracker;

    private EditText editView;
    private View deleteView;
    private View searchView;

    /**
     * Display row for one search hit. name is a CharSequence so that it can carry highlight spans.
     */
    public static class UiGroupSearch {
        public String imageUrl;
        public String jid;
        public CharSequence name;
        public int type;
        public String username;
        public boolean encrypted;
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, GroupSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new MoAsyncTask.Tracker();
        setContentView(R.layout.activity_group_search);
        editView = (EditText) findViewById(R.id.edit);
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text swaps the search icon for the clear button and removes any
                // earlier empty-query error.
                if (s != null && s.length() > 0) {
                    UiUtilities.setVisibilitySafe(deleteView, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(searchView, View.GONE);
                    editView.setError(null);
                } else {
                    UiUtilities.setVisibilitySafe(deleteView, View.GONE);
                    UiUtilities.setVisibilitySafe(searchView, View.VISIBLE);
                }
            }
        });
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onQueryTextSubmit();
                }
                return false;
            }
        });
        deleteView = findViewById(R.id.delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setText(null);
            }
        });
        searchView = findViewById(R.id.search);
        fragment = (GroupSearchFragment) getFragmentManager().findFragmentById(R.id.group_search_container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tracker.cancellAllInterrupt();
    }

    public void onQueryTextSubmit() {
        String query = editView.getText().toString().trim();
        // An empty or blank-only query shows the hint as an inline error instead of searching.
        if (TextUtils.isEmpty(query)) {
            editView.setError(getString(R.string.search_group_edit_hint));
        } else {
            // Earlier searches are cancelled through the tracker before the new one runs on
            // BackgroundHandler's executor.
            tracker.cancellAllInterrupt();
            new QueryDataTask(tracker, getApplicationContext(), query).execute(BackgroundHandler.getExecutor());
        }
    }

    /**
     * A load sets either groupSearchs or e. Both stay null when searchGroups returns null, which
     * the fragment then shows as an empty result.
     */
    private static class UiData {
        List<UiGroupSearch> groupSearchs;
        MessagingException e;
    }

    private class QueryDataTask extends MoAsyncTask<String, Void, UiData> {

        private String query;
        private Context context;

        public QueryDataTask(MoAsyncTask.Tracker tracker, Context context, String query) {
            super(tracker);
            this.context = context;
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            fragment.searchStart();
        }

        @Override
        protected UiData doInBackground(String... params) {
            UiData data = new UiData();
            try {
                // Backslashes are doubled first and each % then gets a backslash prefix. In the
                // other order, the backslash added before % would be doubled too. Example: 50%\x
                // becomes 50%\\x, then 50\%\\x.
                String fquery = query.replaceAll("[\\\\]", "\\\\\\\\");
                String sendQuery = fquery.replaceAll("[%]", "\\\\%");
                List<MoGroup> groups = ImController.getInstance(context).searchGroups(sendQuery);

                // The trimmed query, not the escaped one, is matched literally and without regard
                // to case, so regex characters in it need no escaping.
                Pattern pattern = Pattern.compile(query, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                if (groups != null) {
                    List<UiGroupSearch> groupSearchs = new ArrayList<UiGroupSearch>();
                    for (MoGroup g : groups) {
                        if (g.getGroupType() == 0) {
                            continue;//对讲组过滤掉
                        }
                        UiGroupSearch ugs = new UiGroupSearch();
                        ugs.imageUrl = g.getMucAlbumUrl();
                        ugs.jid = g.getMucId();
                        ugs.username = JidManipulator.Factory.create().getUsername(g.getMucId());
                        ugs.type = g.getGroupType();
                        ugs.encrypted = !TextUtils.isEmpty(g.getRoomPassword());
                        String text = g.getMucName();
                        boolean found = false;
                        SpannableStringBuilder sb = null;
                        if (!TextUtils.isEmpty(text)) {
                            Matcher matcher = pattern.matcher(text);
                            // Each match gets its own colour span. The builder is created only on
                            // the first match, so names with no match keep the plain String.
                            // Example: query ab on name Abcab spans 0-2 and 3-5.
                            while (matcher.find()) {
                                found = true;
                                if (sb == null) {
                                    sb = new SpannableStringBuilder(text);
                                }
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6b37"));
                                sb.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                        if (found) {
                            ugs.name = sb;
                        } else {
                            ugs.name = text;
                        }
                        groupSearchs.add(ugs);
                    }
                    data.groupSearchs = groupSearchs;
                    return data;
                }
            } catch (IllegalStateException e) {
                data.e = new MessagingException(5000, e);
                Logging.w("failed to serach(" + query + ")", e);
            } catch (Exception e) {
                data.e = new MessagingException(e);
                Logging.w("failed to serach(" + query + ")", e);
            }
            return data;
        }

        @Override
        protected void onSuccess(UiData result) {
            // Results that arrive while the activity is finishing are dropped, so the fragment is
            // not updated as the screen closes.
            if (!isFinishing()) {
                if (result.e != null) {
                    fragment.searchError(result.e);
                } else {
                    fragment.searchEnd(query, result.groupSearchs);
                }
            }
        }
    }

}
