package cn.dradaria.weather.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.dradaria.commonui.app.NubiaCenterAlertDialog;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.weather.R;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.utils.ZLog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base of the main screen. A handler is registered with OverAllControl from onCreate to onDestroy
 * and each message it gets goes to doHandlerMessage: no network (1048576) and GPS needed
 * (1048582) go to openNetOrGps, and a downloaded new version (1048581, obj a map holding the
 * VersionData under "VersionDL") raises the install prompt.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = "BaseFragmentActivity";

    private static final String KEY_VERSION_DL = "VersionDL";

    private final BaseHandler mBaseHandler = new BaseHandler(this);

    private NubiaCenterAlertDialog mInstallDialog;

    /**
     * A version that arrived while the screen was not in the foreground. The prompt is shown on
     * the next onResume instead.
     */
    private VersionData mPendingVersion;

    private boolean mIsResumed = false;

    private static class BaseHandler extends Handler {
        private final WeakReference<BaseFragmentActivity> mActivity;

        BaseHandler(BaseFragmentActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<BaseFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragmentActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.doHandlerMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OverAllControl.getInstance(getApplicationContext()).addActivityHandler(mBaseHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        if (mPendingVersion != null) {
            VersionData versionData = mPendingVersion;
            mPendingVersion = null;
            showInstallDialog(versionData);
        }
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        OverAllControl.getInstance(getApplicationContext()).removeActivityHandler(mBaseHandler);
        mBaseHandler.removeCallbacksAndMessages(null);
        if (mInstallDialog != null && mInstallDialog.isShowing()) {
            mInstallDialog.dismiss();
        }
        mInstallDialog = null;
        super.onDestroy();
    }

    /**
     * Asks the user to turn on the network (false) or location (true).
     */
    public abstract void openNetOrGps(boolean isNetOpened);

    /**
     * Called on the main thread for every message OverAllControl sends to the registered handlers.
     */
    protected void doHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1048576:
                openNetOrGps(false);
                break;
            case 1048582:
                openNetOrGps(true);
                break;
            case 1048581:
                VersionData versionData = null;
                if (msg.obj instanceof Map) {
                    Object value = ((Map<?, ?>) msg.obj).get(KEY_VERSION_DL);
                    if (value instanceof VersionData) {
                        versionData = (VersionData) value;
                    }
                }
                if (versionData != null) {
                    showInstallDialog(versionData);
                } else {
                    ZLog.w(TAG, "install message without version data");
                }
                break;
            default:
                break;
        }
    }

    /**
     * OK hands the version to OverAllControl.installNewVersion, cancel only closes the prompt. A
     * prompt already showing is replaced by the newer version.
     */
    private void showInstallDialog(final VersionData versionData) {
        if (isFinishing()) {
            return;
        }
        if (!mIsResumed) {
            ZLog.i(TAG, "install prompt deferred until resume");
            mPendingVersion = versionData;
            return;
        }
        if (mInstallDialog != null && mInstallDialog.isShowing()) {
            mInstallDialog.dismiss();
        }
        NubiaCenterAlertDialog.Builder builder = new NubiaCenterAlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.upgrade_dialog_title));
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(getString(R.string.upgrade_dialog_install),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZLog.i(TAG, "install new version " + versionData.getVersion());
                        OverAllControl.getInstance(getApplicationContext()).installNewVersion(versionData);
                    }
                });
        mInstallDialog = builder.create();
        String content = versionData.getUpgradeContent();
        if (!TextUtils.isEmpty(content)) {
            mInstallDialog.setMessage(content);
        }
        mInstallDialog.show();
    }
}
