/*
 * Requests a set of runtime permissions described by parcel bytes in the launching intent, and
 * reports whether they were granted. onCreate decodes the request, shows its description and
 * launches the system prompt; onPermissionsResult then finishes with a granted result or shows a
 * dialog that offers the app settings screen. The shared permissionRequest is filled once in
 * onCreate and read by the callback and by onResume. Each result this activity sets uses RESULT_OK
 * and carries the outcome in the boolean extra "extra_permission_granted".
 */
package com.draveto.module.requestpermission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import base.internal.app.common.Layouts;
import base.internal.app.common.PermissionRequest;
import base.internal.app.common.Strings;
import base.internal.app.common.ViewIds;

import java.util.Map;

public class RequestPermissionActivity extends AppCompatActivity {

    /**
     * Registered as a field initializer, so it runs before the activity reaches STARTED, as the
     * Activity Result API requires.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onPermissionsResult);

    /**
     * Must be read from the intent before the launcher fires, since the callback and onResume both
     * query it.
     */
    public final PermissionRequest permissionRequest = new PermissionRequest();

    private void onSettingsClick(View view) {
        openAppSettings();
    }

    /**
     * Cancelling the dialog sets no result and keeps the activity open, with the settings button
     * revealed as the way forward.
     */
    private void onDismissCancel(DialogInterface dialogInterface) {
        findViewById(ViewIds.settingsButton).setVisibility(View.VISIBLE);
    }

    /**
     * The button is shown before leaving, so if the user comes back still denied they can reopen
     * settings from this screen.
     */
    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        findViewById(ViewIds.settingsButton).setVisibility(View.VISIBLE);
        openAppSettings();
    }

    /**
     * A denial still uses RESULT_OK, so callers must read the extra rather than the result code.
     */
    private void onNegativeClick(DialogInterface dialogInterface, int i) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("extra_permission_granted", false));
        finish();
    }

    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        // NEW_TASK opens settings in its own task; EXCLUDE_FROM_RECENTS keeps that task out of the
        // recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Retries with an explicit component on the same package URI; a second failure is only
            // logged and the activity stays open.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            try {
                startActivity(intent);
            } catch (Exception e1) {
                Log.w("RequestPermission", "openAppDetail startActivity failed"
                        + e1);
            }
        }
    }

    public final void onPermissionsResult(Map<String, Boolean> grantResults) {
        // The map is not consulted; the outcome depends only on isGranted checking the request
        // against the current state.
        if (permissionRequest.isGranted(getApplicationContext())) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("extra_permission_granted", true));
            finish();
        } else {
            // Not all permissions granted: offer to open the app settings
            new AlertDialog.Builder(this)
                    .setMessage(permissionRequest.deniedMessage)
                    .setOnCancelListener(this::onDismissCancel)
                    .setPositiveButton(Strings.goToSettings, this::onPositiveClick)
                    .setNegativeButton(android.R.string.cancel, this::onNegativeClick)
                    .create()
                    .show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature has to be requested before super.onCreate and setContentView install
        // the decor.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityRequestPermission);

        // if not a valid intent, early out
        Intent intent = getIntent();
        // Finishing here sets no result, so the caller gets the default canceled code.
        if (intent == null) {
            finish();
            return;
        }

        // Get request data
        byte[] dataBytes = intent.getByteArrayExtra("extra_data");
        if (dataBytes == null) {
            finish();
            return;
        }
        // unmarshall leaves the read position at the end, so it is reset to 0 before reading, and
        // the parcel is recycled afterwards.
        Parcel data = Parcel.obtain();
        data.unmarshall(dataBytes, 0, dataBytes.length);
        data.setDataPosition(0);

        permissionRequest.readFromParcel(data);
        data.recycle();

        ((TextView) findViewById(ViewIds.message)).setText(permissionRequest.description);

        // Ask for the permissions
        permissionLauncher.launch(permissionRequest.getPermissions());

        // Settings button opens the app details screen
        findViewById(ViewIds.settingsButton).setOnClickListener(this::onSettingsClick);
    }

    @Override
    public void onResume() {
        // This also runs right after onCreate, so a request whose permissions are already held
        // finishes at once.
        super.onResume();

        // Recheck permissions whenever the activity comes back to the foreground
        if (permissionRequest.isGranted(getApplicationContext())) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("extra_permission_granted", true));
            finish();
        }
    }
}
