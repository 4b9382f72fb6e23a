package base.internal.app.common;

import com.dalreno.castscreen.R;

/**
 * View ids of the module's layouts.
 */
public final class ViewIds {

    public static final int message = R.id.message;
    public static final int settingsButton = R.id.settings_button;

    private ViewIds() {
    }
}
