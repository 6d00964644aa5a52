/*
 * Drives MainActivity through two launches under Robolectric to check how it handles refused
 * permissions. The first launch must request the five location, storage and phone permissions
 * under request code 12, and refusing all of them must make the activity finish. The second launch
 * requests nothing. It shows a dialog that marks the location, storage and phone groups as
 * missing. Its positive button opens the system's app-details settings for this package and
 * dismisses the dialog.
 */
package cn.dradaria.weather.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import cn.dradaria.weather.R;
import cn.dradaria.weather.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class WeatherPermissionInspectorTest {

    /**
     * The first start asks for the permissions; refused for good, the next start explains
     * which are missing and opens the app's settings.
     */
    @Test
    public void refusedPermissionsLeadToTheAppsSettings() {
        // setup() runs create, start and resume, so the permission request has already been made
        // when it returns.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(first.get()).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)));
        // The result array must be as long as the requested one, one result per permission;
        // filling it with PERMISSION_DENIED refuses every permission.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        first.get().onRequestPermissionsResult(12, request.requestedPermissions, refused);
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        // "Don't ask again": no rationale is offered any more, and this is no longer the first launch.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks queued on the main looper, so a dialog posted during startup is showing
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(second.get()).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View content = shadowOf(dialog).getView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.weather_cts_location).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.weather_cts_storage).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.weather_cts_phone).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the intent the activity started, or null if it started none.
        Intent settings = shadowOf(second.get()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + second.get().getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }
}
