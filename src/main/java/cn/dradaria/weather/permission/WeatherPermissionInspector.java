/*
 * Checks Android runtime permissions for an Activity and either requests them or, when the system
 * will no longer prompt, shows a dialog that sends the user to the app's settings page.
 * isPerssionGranted is the entry point: it decides between ActivityCompat.requestPermissions and
 * showWarmingDialog, using isFirstLaunch and the rationale flags. The one AlertDialog reference is
 * held in mAlerDialog, so hideDialog can dismiss it and a new dialog replaces an old one.
 */
package cn.dradaria.weather.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.commonui.app.AlertDialog;
import cn.dradaria.weather.R;

public class WeatherPermissionInspector {

    /**
     * permission query request code
     */
    public static final int REQUSET_PERMISSOM_ALL = 0xC;

    public static final String IS_FIRST_LAUNCH = "isFirstLaunch";

    private AlertDialog mAlerDialog = null;

    /**
     * Checks the given permissions; requests them or shows the settings hint when not granted.
     * @param permissions
     */
    public boolean isPerssionGranted(final Context context, String[] permissions, int requestCode) {
        // Below API 23 permissions are granted at install time, so true is returned with no check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (context != null && permissions != null) {
                if (context instanceof Activity) {
                    boolean isGranted = true;
                    boolean shouldShowRequestPermissionRationale = false;
                    // All permissions must be granted for isGranted to stay true, but one
                    // permission that wants a rationale is enough to set the flag. An empty array
                    // leaves isGranted true, so nothing is requested.
                    for (String p : permissions) {
                        isGranted &= ContextCompat.checkSelfPermission(
                                context, p) == PackageManager.PERMISSION_GRANTED;
                        shouldShowRequestPermissionRationale |= ActivityCompat.shouldShowRequestPermissionRationale(
                                (Activity) context, p);
                    }
                    if (!isGranted) {
                        // Once a permission was denied with "don't ask again",
                        // shouldShowRequestPermissionRationale is false and a request would show
                        // no prompt. Outside the first launch, that case goes to the settings
                        // dialog instead.
                        if (isFirstLaunch(context) || shouldShowRequestPermissionRationale) {
                            // The result reaches the Activity with the passed requestCode as its
                            // request code.
                            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                        } else {
                            showWarmingDialog(context);
                        }
                    }
                    // False means the caller must wait for the permission result or for the user
                    // to act in settings.
                    return isGranted;
                }
            }
            // A null context or array, or a context that is not an Activity, gives false without
            // requesting anything.
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否是第一次启动
     * @param context
     */
    public boolean isFirstLaunch(final Context context) {
        // The flag defaults to true while the key is absent, and nothing in this class writes it.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirst = settings.getBoolean(IS_FIRST_LAUNCH, true);
        return isFirst;
    }

	/**
	 * 显示提示消息框
	 * @param context
	 */
    private void showWarmingDialog(final Context context) {
        if (context != null) {
            // Dismisses any dialog still showing, so two warning dialogs never stack.
            hideDialog();
            View contentView = LayoutInflater.from(context).inflate(R.layout.cts_warning_permission, null);
            // The storage row is shown if either read or write storage is missing, and the
            // location row if either coarse or fine location is missing.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                contentView.findViewById(R.id.weather_cts_storage).setVisibility(View.VISIBLE);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                contentView.findViewById(R.id.weather_cts_storage).setVisibility(View.VISIBLE);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                contentView.findViewById(R.id.weather_cts_location).setVisibility(View.VISIBLE);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                contentView.findViewById(R.id.weather_cts_location).setVisibility(View.VISIBLE);
            }

            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                contentView.findViewById(R.id.weather_cts_phone).setVisibility(View.VISIBLE);
            }

            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            // Not cancelable, so the user must choose a button: open settings or leave.
            alertBuilder.setCancelable(false);
            alertBuilder.setView(contentView);
            alertBuilder.setPositiveButton(R.string.weather_tip_enable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    startPermisionSettingActicity(context);
                    dialog.dismiss();
                }
            });
            alertBuilder.setNegativeButton(R.string.weather_tip_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Declining finishes the Activity, since the screen cannot work without the
                    // permissions.
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            });

            // Kept in the field so hideDialog can dismiss it later.
            mAlerDialog = alertBuilder.create();
            mAlerDialog.show();
        }
    }

    /**
     * 隐藏弹出框
     */
    public void hideDialog() {
        // The reference is cleared only when the dialog is showing; a dialog that is not showing
        // keeps its reference.
        if (mAlerDialog != null && mAlerDialog.isShowing()) {
            mAlerDialog.dismiss();
            mAlerDialog = null;
        }
    }

    /**
     * 进入授权页面
     */
    private void startPermisionSettingActicity(Context context) {
        // The package URI opens this app's own details page in system settings, where permissions
        // can be toggled.
        final Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is needed when the context is not an Activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(localIntent);
        } catch (Exception e) {
            // If no activity handles the settings intent, startActivity throws; the failure is
            // only logged.
            e.printStackTrace();
        }
    }

    /**
     * Shows the settings dialog when no permission wants a rationale, and returns whether any
     * permission does.
     */
    private boolean shouldShowWarningDialog(final Context context, String[] permissions) {
        boolean shouldShowRequestPermissionRationale = false;
        for (String p : permissions) {
            shouldShowRequestPermissionRationale |= ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) context, p);
        }
        if (!shouldShowRequestPermissionRationale) {
            showWarmingDialog(context);
        }
        return shouldShowRequestPermissionRationale;
    }
}
