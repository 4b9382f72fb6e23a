package base.internal.app.common;

import com.dalreno.castscreen.R;

/**
 * Layouts of the module's screens.
 */
public final class Layouts {

    public static final int activityRequestPermission = R.layout.activity_request_permission;

    private Layouts() {
    }
}
