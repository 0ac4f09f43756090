/*
 * Shows the logged-in user's business card by filling text views from a person detail taken from
 * the login state when the fragment is created. Once the activity exists, a cached copy keyed on
 * the detail's user id replaces that detail. Each fill writes the fax, switchboard, zip code and
 * address back into the detail from the views, then passes the detail to an optional callback.
 */
package com.garnonia.mo.client.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.PersonDetail;
import com.garnonia.mo.client.util.MoUtilites;

public class BusinessCardFragment extends BaseProgressFragment {
	/**
	 * Receives the detail after each fill, with the fields read back from the views already
	 * written into it.
	 */
	public static interface EMPTY_CALLBACK {
		public void setPersonDetail(PersonDetail pd);
	}

	private EMPTY_CALLBACK callback;

	private PersonDetail pd;
	private TextView nameView, titleView, companyView, orgView, switchboardView;// 名称,职位,公司,机构,总机
	private TextView moblieView, telphoneView, faxView;// 手机,电话，传真
	private TextView emailView, zipCodeView;// 邮箱，邮编
	private TextView addressView, ipTel;// 地址，IP电话

	public void setCallback(EMPTY_CALLBACK callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the login-state detail is loaded here; any cached copy replaces it later, in
		// onActivityCreated.
		pd = LoginStatusProxy.Factory.getInstance().getPersonDetail();
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_business_card, container, false);
		// initView must run first, because initData writes into the view fields that initView
		// assigns.
		initView(root);
		initData();
		return root;
	}

	private void initData() {
		if (pd != null) {
			nameView.setText(pd.getUmName());
			titleView.setText(pd.getTitle());
			companyView.setText(pd.getPaicBuDesc());
			orgView.setText(pd.getOrgName());
			moblieView.setText(pd.getMobileNo());
			telphoneView.setText(pd.getIpNoOffice());
			emailView.setText(pd.getEmail());
			ipTel.setText(pd.getIpTel());

			zipCodeView.setText(pd.getZipCode());
			faxView.setText(pd.getFax());

			addressView.setText(pd.getAddress());

			// Copies view text back into the detail. initData never fills the switchboard view, so
			// that value is whatever text the layout gives it.
			pd.setFax(faxView.getText().toString());
			pd.setSwitchboard(switchboardView.getText().toString());
			pd.setZipCode(zipCodeView.getText().toString());
			pd.setAddress(addressView.getText().toString());
			if (callback != null) {
				callback.setPersonDetail(pd);
			}
		}

	}

	private void initView(final View view) {
		setContentShown(true, true);
		nameView = (TextView) view.findViewById(R.id.card_user_name);
		titleView = (TextView) view.findViewById(R.id.card_user_title);
		companyView = (TextView) view.findViewById(R.id.card_user_company);
		orgView = (TextView) view.findViewById(R.id.card_org);
		switchboardView = (TextView) view.findViewById(R.id.card_switchboard);
		zipCodeView = (TextView) view.findViewById(R.id.card_zip_code);
		moblieView = (TextView) view.findViewById(R.id.card_moblie);
		telphoneView = (TextView) view.findViewById(R.id.card_telphone);
		faxView = (TextView) view.findViewById(R.id.card_portraiture);
		emailView = (TextView) view.findViewById(R.id.card_email);
		addressView = (TextView) view.findViewById(R.id.card_address);
		ipTel = (TextView) view.findViewById(R.id.card_ip_tel);
	}

	/**
	 * Replaces the detail and refills at once, so call it only after the content view exists;
	 * before that the view fields are still null.
	 */
	public void setUiData(PersonDetail pd) {
		this.pd = pd;
		initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (pd == null) {
			return;
		}

		// The cache key is the user id plus a fixed suffix, e.g. id abc gives abcPERSONDETAIL.
		// When nothing is cached, the login-state detail stays shown.
		PersonDetail personDetail = (PersonDetail) MoUtilites.getDataFromCache(getActivity(), pd.getUmId()
				+ "PERSONDETAIL");

		if (null != personDetail) {
			this.pd = personDetail;
			initData();
		}
	}

	public static BusinessCardFragment newInstance(String umId) {
		BusinessCardFragment fragment = new BusinessCardFragment();
		Bundle args = new Bundle();
		args.putString("umId", umId);
		fragment.setArguments(args);
		return fragment;
	}
}
