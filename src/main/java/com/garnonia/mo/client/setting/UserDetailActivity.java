/*
 * Shows one help page chosen by an int passed in the launch intent: the activity sets a matching
 * title, and UserDetailFragment inflates the matching layout from the same value carried in its
 * arguments. Unknown or missing values leave the title unchanged and give the fragment no view.
 */
package com.garnonia.mo.client.setting;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;

/**
 * 
 * 帮助
 * 
 */
public class UserDetailActivity extends BackActivity {

    public static final int TYPE_APP_USE = 0;

    public static final int TYPE_VIDEO_USE = 1;

    public static final int TYPE_PHONE_USE = 2;

    /**
     * Key shared by the launch intent extra and the fragment arguments.
     */
    private static final String USE_TYPE = "useType";

    private int useType;

    public static void actionStart(Context context, int type) {
	Intent intent = new Intent(context, UserDetailActivity.class);
	intent.putExtra(USE_TYPE, type);
	context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// -1 when the extra is missing, which matches none of the types below.
	useType = getIntent().getIntExtra(USE_TYPE, -1);
	initView();
    }

    private void initView() {
	switch (useType) {
	case TYPE_APP_USE:
	    this.setTitle(getString(R.string.setting_app_use_instruction));
	    break;
	case TYPE_VIDEO_USE:
	    this.setTitle(getString(R.string.setting_video_use_instruction));
	    break;
	case TYPE_PHONE_USE:
	    this.setTitle(getString(R.string.setting_phone_use_instruction));
	    break;
	default:
	    break;
	}
	// A fragment already in the content container, such as one restored after recreation, is
	// reused instead of adding a second one.
	fragment = (UserDetailFragment) getFragmentManager().findFragmentById(android.R.id.content);
	if (fragment == null) {
	    fragment = UserDetailFragment.newInstance(useType);
	}
	showFragment(android.R.id.content, fragment);
    }

    private UserDetailFragment fragment;

    public static class UserDetailFragment extends Fragment {

	/**
	 * The type goes into arguments rather than a field, so it is available again if the system
	 * recreates the fragment.
	 */
	public static UserDetailFragment newInstance(int useType) {
	    UserDetailFragment f = new UserDetailFragment();
	    Bundle args = new Bundle();
	    args.putInt(USE_TYPE, useType);
	    f.setArguments(args);
	    return f;
	}

	private int useType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle b = getArguments();
	    if (b != null) {
		useType = b.getInt(USE_TYPE, -1);
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Stays null for an unknown type, leaving the fragment without a view.
	    View root = null;
	    switch (useType) {
	    case UserDetailActivity.TYPE_APP_USE:
		root = inflater.inflate(R.layout.fragment_user_detail_app, container, false);
		break;
	    case UserDetailActivity.TYPE_VIDEO_USE:
		root = inflater.inflate(R.layout.fragment_user_detail_video, container, false);
		break;
	    case UserDetailActivity.TYPE_PHONE_USE:
		root = inflater.inflate(R.layout.fragment_user_detail_meetting, container, false);
		break;
	    default:
		break;
	    }
	    return root;
	}

    }
}
