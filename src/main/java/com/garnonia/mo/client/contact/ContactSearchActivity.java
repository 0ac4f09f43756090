/*
 * Drives the contact search screen: a search field in the action bar, a list of past searches
 * under it, and a ContactSearchFragment that shows progress, results or errors. Typing filters the
 * history list and resets the fragment. Submitting hides the list and the keyboard, then runs
 * QueryDataTask, which stores the query, asks the server and turns the orgs and persons it returns
 * into one flat UiContact list. The task reports back through the fragment's searchStart,
 * searchEnd and searchError. The back key goes to the fragment first.
 */
package com.garnonia.mo.client.contact;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BaseActivity;
import com.garnonia.mo.client.activity.FragmentInstallable;
import com.garnonia.mo.client.contact.view.SearchAdapter;
import com.garnonia.mo.client.contact.view.SearchView;
import com.garnonia.mo.client.im.provider.entity.SearchHistory;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.OrgInfo;
import com.garnonia.mo.client.net.pojo.PersonInfo;
import com.garnonia.mo.client.net.pojo.SearchOrgOrPersonResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;

public class ContactSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener
,FragmentInstallable,AdapterView.OnItemClickListener{  
    
    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this activity to the front
     * instead of stacking a second one.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,ContactSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
    
    private SearchView searchView;
    /**
     * Search tasks are created with this tracker, so a new submit, an interrupt or onDestroy can
     * ask it to cancel those still running.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    private ContactSearchFragment fragment;
    private SearchAdapter searchAdapter;
    private long accountId;
    private ListView listView;
    /**
     * query holds the trimmed text of the last submit and is read again when its result arrives;
     * lastQuery holds the last text passed to the history filter.
     */
    private String query,lastQuery;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; it scopes the history adapter and the clear-history delete.
        accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        setContentView(R.layout.activity_contact_search);
        
        ActionBar actionbar = getActionBar();
        actionbar.setCustomView(R.layout.actionbar_contact_search);
        
        searchView = (SearchView)actionbar.getCustomView().findViewById(R.id.actionbar_search);
        searchView.setQueryHint(R.string.contact_search_hint);
        searchView.setOnQueryTextListener(this);
        
        fragment = (ContactSearchFragment) getFragmentManager().findFragmentById(R.id.contact_search_container);
        searchAdapter = new SearchAdapter(this,accountId);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(searchAdapter);
        listView.setOnItemClickListener(this);
        
        // Runs the history filter once with empty text: lastQuery is still null, so the branch in
        // onQueryTextChange runs, showing the list and resetting the fragment.
        onQueryTextChange("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any search still tracked, since its result would target a destroyed screen.
        tracker.cancellAllInterrupt();
    }

    @Override
    public void onBackPressed() {
        // The fragment first leaves card mode or pops a card; only when it reports the key
        // unhandled, e.g. with one card or none left, does the activity close.
        if ( !fragment.onBackPressed() ) {
            super.onBackPressed();
        }
    }

    @Override
    public void onInstallFragment(Fragment installedFragment) {
        // Department and person taps in each ContactFragment go to the search fragment, which
        // opens a new card for a department; the link is cleared on uninstall so a removed
        // fragment keeps no reference to it.
        if ( installedFragment instanceof ContactFragment ) {
            ( (ContactFragment) installedFragment).setCallback(fragment);
        }
    }

    @Override
    public void onUninstallFragment(Fragment installedFragment) {
        if ( installedFragment instanceof ContactFragment ) {
            ( (ContactFragment) installedFragment).setCallback(null);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String newQuery) {
        Logging.i("onQueryTextSubmit "+newQuery);
        // Whitespace-only input passes this check but is empty after trim, so it starts no search.
        if (!TextUtils.isEmpty(newQuery)) {
            query = newQuery.trim();
            if (!TextUtils.isEmpty(query)) {
                UiUtilities.setVisibilitySafe(listView, View.GONE);
                //do search
                tracker.cancellAllInterrupt();
                UiUtilities.hideInputMethod(this);
                // The trimmed query becomes params[0] in doInBackground.
                new QueryDataTask(tracker,getApplicationContext()).executeParallel(query);
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Logging.i("onQueryTextChange "+newText);
        // Does nothing when the text is unchanged; otherwise the list refilters, becomes visible
        // again and any shown result or error is cleared.
        if (lastQuery == null || !lastQuery.equals(newText)) {
            lastQuery = newText;
            searchAdapter.getFilter().filter(lastQuery);
            UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
            fragment.searchReset();
        }
        return false;
    }

    @Override
    public void onQueryInterrupt() {
        // Stops a running search and returns the fragment to its empty state.
        tracker.cancellAllInterrupt();
        fragment.searchReset();
    }

    @Override
    public void onQueryCancel() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // An id of -1 is handled as the clear-history row: every record of this account is deleted
        // and the list hidden. Other rows hold a SearchHistory whose text is put back into the
        // search field via commit.
        if (id == -1) {//delete
            SearchHistory.deleteAll(getApplicationContext(), accountId);
            UiUtilities.setVisibilitySafe(listView, View.GONE);
            fragment.searchReset();
        } else {
            SearchHistory sh = (SearchHistory)((Adapter) parent.getAdapter()).getItem(position);
            if (sh != null) {
                searchView.commit(sh.getContent());
            }
        }
    }

    //===============================================
    //              search Task
    //===============================================
    private class QueryDataTask extends MoAsyncTask<String, Void, UiSearchData> {
        private Context context;
        private long accountId;
        
        public QueryDataTask(Tracker tracker,Context context) {
            super(tracker);
            this.context = context;
            this.accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        }
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, putting the fragment into its
            // progress state.
            fragment.searchStart();
        }

        @Override
        protected UiSearchData doInBackground(String... params) {
            // Builds the list in display order: when both kinds are present, a type 2 header
            // precedes the orgs (type 0) and another precedes the persons (type 1). For example 2
            // orgs and 3 persons give 7 entries: header, 2 orgs, header, 3 persons; 3 persons
            // alone give 3 entries and no headers.
            UiSearchData result = new UiSearchData();
            result.uiData = new UiData();
            result.uiData.cs = new ArrayList<UiContact>();
            String query = params[0];
            
            // Errors do not leave the task: a MessagingException is kept as is, any other
            // exception is wrapped with code 4000, and onSuccess passes it to searchError.
            try {
                //fist save query record
                SearchHistory sh = new SearchHistory();
                sh.setAccountId(accountId);
                sh.setContent(query);
                sh.setLastModification(System.currentTimeMillis());
                // History is saved before the server call, so a failed search is still recorded.
                sh.save(context);
                
                SearchOrgOrPersonResult data = MessagingControllerImpl.getInstance(context).searchOrgOrPerson(query,null);
                boolean hasOrg = data.getOrgInfos() != null && !data.getOrgInfos().isEmpty();
                boolean hasPerson = data.getUserInfos() != null && !data.getUserInfos().isEmpty();
                boolean hasAddGroup = hasOrg && hasPerson; 
                result.hasOnlyOnePerson = hasPerson && !hasOrg && data.getUserInfos().size() == 1;
                
                if (hasOrg) {
                    //add group
                    if (hasAddGroup) {
                        UiContact c = new UiContact();
                        c.type = 2;
                        c.name = context.getString(R.string.contact_item_group_org);
                        result.uiData.cs.add(c);
                    }
                    //add org
                    for (OrgInfo info : data.getOrgInfos()) {
                        UiContact c = new UiContact();
                        c.type = 0;
                        c.deptId = info.getORG_CODE();
                        c.name = info.getORG_NAME();
                        result.uiData.cs.add(c);
                    }
                }
                
                if (hasPerson) {
                    //add group
                    if (hasAddGroup) {
                        UiContact c = new UiContact();
                        c.type = 2;
                        c.name = context.getString(R.string.contact_item_group_person);
                        result.uiData.cs.add(c);
                    }
                    
                    //add person
                    for (PersonInfo info : data.getUserInfos()) {
                        UiContact c = new UiContact();
                        c.type = 1;
                        c.umId = info.getUID();
                        c.name = info.getSURNAME();
                        c.email = info.getEMAIL();
                        c.telphones = PhoneNumberParser.parserTelphone(info.getIP_NO_OFFICE());
                        c.cellphones = PhoneNumberParser.parserCellphone(info.getMOBILE_NO());
                        if (!TextUtils.isEmpty(info.getORG_NAME())) {
                            c.subName = context.getString(R.string.contact_item_org_tip, info.getORG_NAME());
                        }
                        result.uiData.cs.add(c);
                    }
                }
            } catch (MessagingException e) {
                Logging.w("failed to serach("+query+")", e);
                result.e = e;
            } catch (Exception e) {
                Logging.w("failed to serach("+query+")", e);
                result.e = new MessagingException(4000, e);
            }
            
            return result;
        }

        @Override
        protected void onSuccess(UiSearchData result) {
            Logging.i("searchOrgOrPerson onSuccess");
            if (!ContactSearchActivity.this.isFinishing()) {
                // A set error means failure; otherwise the list is shown titled with the query
                // field, the last submitted text at that moment.
                if (result.e != null) {
                    fragment.searchError(result.e);
                } else {
                    //display contact
                    fragment.searchEnd(query, result.uiData);
                }
            }
        }
    }
    
}
