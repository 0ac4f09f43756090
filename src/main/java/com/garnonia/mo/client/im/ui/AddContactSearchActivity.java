/*
 * Person search screen: an action-bar SearchView feeds queries into a background task, and an
 * AddContactSearchFragment shows the results. On submit, the trimmed query cancels any running
 * tasks through the shared tracker, hides the keyboard and starts QueryDataTask in parallel. The
 * task first shows the fragment's progress state, then saves the query to search history and calls
 * the server search. It keeps only person results, maps them to UiContact rows and hands either
 * the rows or an error back to the fragment. onDestroy cancels outstanding tasks through the same
 * tracker.
 */
package com.garnonia.mo.client.im.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BaseActivity;
import com.garnonia.mo.client.contact.PhoneNumberParser;
import com.garnonia.mo.client.contact.UiContact;
import com.garnonia.mo.client.contact.UiData;
import com.garnonia.mo.client.contact.UiSearchData;
import com.garnonia.mo.client.contact.view.SearchView;
import com.garnonia.mo.client.im.provider.entity.SearchHistory;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.PersonInfo;
import com.garnonia.mo.client.net.pojo.SearchOrgOrPersonResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.util.ArrayList;

public class AddContactSearchActivity extends BaseActivity 
				implements SearchView.OnQueryTextListener {


    private AddContactSearchFragment fragment;
    private String mQuery;
    private SearchView searchView;
    /**
     * Every QueryDataTask registers here, so that a new submit or onDestroy can cancel all of them
     * at once.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    
    public static void actionStart(Context context){
    	Intent intent = new Intent(context, AddContactSearchActivity.class);
    	// Reorder-to-front brings an existing instance of this screen forward instead of stacking
    	// a second one.
    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionbar = getActionBar();
        actionbar.setCustomView(R.layout.actionbar_contact_search);
        this.searchView = (SearchView) actionbar.getCustomView().findViewById(R.id.actionbar_search);
        searchView.setQueryHint(R.string.contact_search_person_hint);
        searchView.setOnQueryTextListener(this);
        setContentView(R.layout.activity_add_contact_search);
        // The fragment comes from the layout, so this lookup only works after setContentView.
        fragment = (AddContactSearchFragment) getFragmentManager().findFragmentById(R.id.contact_search_container);
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		//1、取消所有异步任务
		tracker.cancellAllInterrupt();
	}

	
	@Override
    public boolean onQueryTextSubmit(String newQuery) {
        // The query is checked both before and after trimming; for example, "   " passes the first
        // check, trims to "" and starts no search.
        if (!TextUtils.isEmpty(newQuery)) {
            mQuery = newQuery.trim();
            if (!TextUtils.isEmpty(mQuery)) {
            	//1、取消原来的搜索任务
            	tracker.cancellAllInterrupt();
                //2、进行新的搜索
            	UiUtilities.hideInputMethod(this);
            	new QueryDataTask(tracker,getApplicationContext()).executeParallel(mQuery);
            }
        }
        // Returning false leaves any further handling of the submit to the SearchView.
        return false;
    }
    
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    //取消检索事件，退出当前activity
    @Override
    public void onQueryCancel() {
        finish();
    }
    
    
	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations means the screen closes without a transition.
		overridePendingTransition(0, 0);
	}


	@Override
    public void onQueryInterrupt() {
    }


	private class QueryDataTask extends MoAsyncTask<String,Void,UiSearchData>{
		//当前账户ID
		private long accountId;
		private Context context;
		
		public QueryDataTask(Tracker tracker,Context context) {
			super(tracker);
			this.context = context;
			// The account ID is captured when the task is built and stored with the search-history
			// row.
			this.accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
		}
		@Override
		protected void onPreExecute() {
			//启动搜索结果画面
			fragment.searchStart();
		}
		@Override
		protected UiSearchData doInBackground(String... params) {
			UiSearchData result = new UiSearchData();
			result.uiData = new UiData();
			result.uiData.cs = new ArrayList<UiContact>();
			String query = params[0];
			boolean hasPerson = false;
			// The history save comes first inside the try block, so a failure there skips the
			// server search and is reported as an error.
			try {
				//记录当前检索内容入库SearchHistory
				SearchHistory sh = new SearchHistory();
				sh.setAccountId(accountId);
				sh.setContent(query);
				sh.setLastModification(System.currentTimeMillis());
				sh.save(context);
				SearchOrgOrPersonResult data = MessagingControllerImpl.getInstance(context).searchOrgOrPerson(query, null);
				// Organisation results are cleared so that only people reach the list.
				data.setOrgInfos(null);//此处只查找人员，故清空组织数据
				hasPerson = data.getUserInfos() != null && !data.getUserInfos().isEmpty();
				if (hasPerson) {
					for (PersonInfo pi : data.getUserInfos()) {
						UiContact c = new UiContact();
						// Every row is built with type 1.
						c.type = 1;
			        	c.umId = pi.getUID();
			        	c.name = pi.getSURNAME();
			        	c.email = pi.getEMAIL();
			        	// Office and mobile numbers are parsed into separate telephone and
			        	// cellphone lists.
			        	c.telphones = PhoneNumberParser.parserTelphone(pi.getIP_NO_OFFICE());
			        	c.cellphones = PhoneNumberParser.parserCellphone(pi.getMOBILE_NO());
			        	// A subtitle is set only when the person has an organisation name;
			        	// otherwise subName stays unset.
			        	if(!TextUtils.isEmpty(pi.getORG_NAME())){
			        		c.subName = context.getString(R.string.contact_item_org_tip,pi.getORG_NAME());
			        	}
			        	result.uiData.cs.add(c);
					}
				}
			} catch (MessagingException e) {
				Logging.w("failed to serach("+query+")", e);
				result.e = e;
			}catch (Exception e) {
				Logging.w("failed to serach("+query+")", e);
				result.e = new MessagingException(4000, e);
			}
			return result;
		}
		@Override
        protected void onSuccess(UiSearchData result) {
			Logging.i("searchOrgOrPerson onSuccess");
			// Results that arrive while the activity is finishing are dropped, so the fragment is
			// not updated.
			if(!AddContactSearchActivity.this.isFinishing()){
				if(result.e != null){
					fragment.searchError(result.e);
				}else{
					fragment.searchEnd(mQuery,result.uiData);
				}
			}
		}
	}
}
