/*
 * Lets the user type a URL and opens it in a WebCommonFragment placed into the test_web_panel
 * container. A submit click checks the text and then replaces whatever that panel holds. A back
 * press removes the panel's fragment and returns true, or returns false when the panel is empty.
 * The fragment registers with UiUtilities once its activity exists and unregisters in onDestroy.
 */
package com.garnonia.mo.client.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;

/**
 * 测试
 */
public class TestFragment extends Fragment implements View.OnClickListener ,BackAvailable {
	private EditText editView;
	
	public TestFragment() {
		
	}

	/**
	 * Attaches an empty bundle so getArguments() is non-null for the new fragment.
	 */
	public static Fragment newInstance() {
		Fragment f = new TestFragment();
		
		Bundle b = new Bundle();
		f.setArguments(b);
		
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_test, container, false);
		
		editView = (EditText) root.findViewById(R.id.edit);
		
		root.findViewById(R.id.submit).setOnClickListener(this);
		
		return root;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UiUtilities.onInstallFragment(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		UiUtilities.onUninstallFragment(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.submit) {
			String url = editView.getText().toString();
			
			// Empty text only shows the hint as an error and opens nothing; any other text is
			// passed as both arguments of newInstance.
			if(TextUtils.isEmpty(url)) {
				editView.setError(getString(R.string.test_input_tip));
			} else {
				editView.setError(null);				
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
					// replace drops any page already in the panel, so repeated submits leave one
					// page there.
					ft.replace(R.id.test_web_panel, WebCommonFragment.newInstance(url, url));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.commit();
			}
		}
	}
	/**
	 * Returns true only when the panel held a fragment and a remove transaction was committed;
	 * otherwise nothing changes and it returns false.
	 */
	@Override
	public boolean onBackPressed() {
		boolean goon = false;
		Fragment f  = getFragmentManager().findFragmentById(R.id.test_web_panel);
		if(f != null) {
			getFragmentManager().beginTransaction().remove(f).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			goon = true;
		}
		return goon;
	}

	/**
	 * The remaining BackAvailable callbacks are empty for this screen.
	 */
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onTitle() {
		
	}
	@Override
	public void goModifyPwdPage() {
		
	}
	@Override
	public void wltToCaiku() {
		
	}
	@Override
	public void wltToRefresh() {
		
	}
	@Override
	public void execJavascript(String callback) {
		
	}
	
	
}
