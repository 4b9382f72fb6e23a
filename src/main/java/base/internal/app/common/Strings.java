package base.internal.app.common;

import com.dalreno.castscreen.R;

/**
 * Strings of the module's screens.
 */
public final class Strings {

    public static final int goToSettings = R.string.goToSettings;

    private Strings() {
    }
}
