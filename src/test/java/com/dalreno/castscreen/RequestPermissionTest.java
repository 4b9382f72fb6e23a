/*
 * Checks RequestPermissionActivity, which reads a marshalled PermissionRequest from "extra_data",
 * shows its first text, asks for the permission and acts on the answer. A grant finishes with true
 * in "extra_permission_granted". A denial shows a dialog with the second text, offering settings
 * or cancel. Without a request, the activity finishes at once with no result. Robolectric shows no
 * system dialog, so answer sets the activity up and replays its recorded permission request with a
 * grant result.
 */
package com.dalreno.castscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.internal.app.common.PermissionRequest;

import com.draveto.module.requestpermission.RequestPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionTest {

    /**
     * Starts the screen for READ_PHONE_STATE and answers the system's question as the user did.
     */
    private static RequestPermissionActivity answer(boolean granted) {
        // The arguments are the text shown while asking, the text shown on denial, then the
        // permission, as the assertions here and in deniedOffersSettingsOrCancelWithFalse confirm.
        Intent intent = new Intent().putExtra("extra_data", new PermissionRequest(
                "读取手机状态用于投屏", "没有权限无法投屏", Manifest.permission.READ_PHONE_STATE).marshall());
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        assertEquals("读取手机状态用于投屏", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        if (granted) {
            // Granting on the application too keeps a later permission check consistent with the
            // result passed below.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        // The request code and permissions come from the recorded request, so they match what the
        // activity asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return activity;
    }

    @Test
    public void grantedFinishesWithTrue() {
        RequestPermissionActivity activity = answer(true);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("extra_permission_granted", false));
    }

    @Test
    public void deniedOffersSettingsOrCancelWithFalse() {
        RequestPermissionActivity activity = answer(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("没有权限无法投屏", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Settings opens the app details page for this package and leaves the screen open with its
        // settings button shown.
        Idle.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_button).getVisibility());
        assertFalse(activity.isFinishing());

        RequestPermissionActivity other = answer(false);
        Idle.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(other.isFinishing());
        // Cancel still finishes with RESULT_OK; the denial is carried only by the extra, read with
        // a default of true so that a missing extra fails.
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertFalse(shadowOf(other).getResultIntent().getBooleanExtra("extra_permission_granted", true));
    }

    @Test
    public void withoutRequestFinishesWithNoResult() {
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
