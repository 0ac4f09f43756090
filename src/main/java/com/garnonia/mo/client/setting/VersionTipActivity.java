/*
 * Shows release notes for the newest app version. VersionTipFragment starts VersionTipTask once
 * its activity exists; the task first publishes any cached version info, then fetches the latest
 * from the server, saves it to the cache and returns it, and setUiData draws each stage. An error
 * in a result shows a toast and closes the screen, and the task is cancelled when the fragment is
 * destroyed.
 */
package com.garnonia.mo.client.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BaseFragmentActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.pojo.NewVersionInfo;
import com.garnonia.mo.client.net.pojo.NewVersionResult;
import com.garnonia.mo.client.upgrade.UpgradeStatusProxy;
import com.garnonia.mo.client.util.Logging;

/**
 * Activity to show the version tip.
 * 
 */
public class VersionTipActivity extends BaseFragmentActivity {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, VersionTipActivity.class);
        // With CLEAR_TOP, activities above an existing instance of this screen in the task are
        // cleared instead of another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new VersionTipFragment();
    }

    public static class VersionTipFragment extends BaseProgressFragment {
        private VersionTipTask task;

        private TextView text1View;
        private TextView text2View;

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View root = inflater.inflate(R.layout.activity_version_tip, container, false);
            this.text1View = (TextView) root.findViewById(android.R.id.text1);
            this.text2View = (TextView) root.findViewById(android.R.id.text2);
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            loadData();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (task != null) {
                // A cancelled AsyncTask skips onPostExecute, so no final result reaches the
                // destroyed fragment.
                task.cancel(true);
            }
        }

        private void setUiData(UiData info) {
            final Activity a = getActivity();
            // Results that arrive after the fragment is detached are dropped.
            if (a != null) {
                // An error finishes the screen even if cached notes were already shown by an
                // earlier progress update.
                if (info.error != null) {
                    Toast.makeText(activity, info.error, Toast.LENGTH_LONG).show();
                    getActivity().finish();

                } else {
                    setContentShown(true, !isContentVisible());

                    text1View.setText(info.line1);
                    text2View.setText(info.line2);
                }
            }
        }

        private void loadData() {
            // The task is kept so onDestroy can cancel it; the application context is what it uses
            // for strings, the cache and the network call.
            task = new VersionTipTask(activity.getApplicationContext());
            AsyncTaskCompat.executeParallel(task);
        }

        /**
         * Carries data from the background thread to setUiData: two display lines, or an error
         * message when loading failed.
         */
        private static class UiData {
            CharSequence line1;
            CharSequence line2;
            String error;
        }

        private class VersionTipTask extends AsyncTask<String, UiData, UiData> {

            private Context context;

            public VersionTipTask(Context context) {
                this.context = context;
            }

            @Override
            protected UiData doInBackground(String... params) {
                // The same UiData object is first published with cached lines, then overwritten
                // with server data and returned.
                final UiData result = new UiData();
                // Display the version info from cache.
                NewVersionInfo cacheInfo = null;
                try {
                    UpgradeStatusProxy instance = UpgradeStatusProxy.Factory.getInstance();
                    cacheInfo = instance.getNewVersionInfo(context);
                    // The cache is shown only when it has both a version and a remark; the remark
                    // is parsed as HTML.
                    if (cacheInfo != null && cacheInfo.remark != null && cacheInfo.version != null) {
                        result.line1 = context.getString(R.string.setting_version_tip_line1, cacheInfo.version);
                        result.line2 = Html.fromHtml(cacheInfo.remark);
                        publishProgress(result);
                    }

                    // Read data from service and save to cache
                    try {
                        NewVersionResult newVersion = MessagingControllerImpl.getInstance(context).fetchNewVersion(
                                "android");
                        NewVersionInfo value = newVersion.getValue();
                        // Whatever the server returns, even null, is written to the cache before
                        // it is checked.
                        instance.setNewVersionInfo(context, value);

                        // Update with data from service.
                        if (value != null && value.remark != null && value.version != null) {
                            result.line1 = context.getString(R.string.setting_version_tip_line1, value.version);
                            result.line2 = Html.fromHtml(value.remark);
                        } else {
                            // A reply without version or remark is an error even when cached notes
                            // exist, so the screen closes.
                            result.error = context.getString(R.string.setting_version_tip_error);
                        }
                    } catch (MessagingException e) {
                        Logging.w("load version tip failed.", e);
                        // A network failure is reported only when no cache object was read;
                        // otherwise the cached lines already in result become the final data.
                        if (cacheInfo == null)
                            result.error = context.getString(R.string.setting_version_tip_error);
                    }
                } catch (Exception e) {
                    // Any other exception, from the cache or the text building, ends in the
                    // generic error whether or not a cache was shown.
                    Logging.w("load version tip failed.", e);
                    result.error = context.getString(R.string.setting_version_tip_error);
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(UiData... values) {
                setUiData(values[0]);
            }

            @Override
            protected void onPostExecute(UiData result) {
                setUiData(result);
            }
        }
    }

}
