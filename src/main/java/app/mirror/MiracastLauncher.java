package app.mirror;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's screen mirroring: the cast settings, or the wireless settings where a
 * phone has none.
 */
public final class MiracastLauncher {

    private MiracastLauncher() {
    }

    public static void open(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
