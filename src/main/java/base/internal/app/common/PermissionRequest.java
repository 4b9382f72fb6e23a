package base.internal.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

/**
 * What RequestPermissionActivity asks for, and the texts it shows; callers pass it marshalled in
 * extra "extra_data".
 */
public class PermissionRequest {

    public String description;
    public String deniedMessage;
    private String[] permissions = new String[0];

    public PermissionRequest() {
    }

    public PermissionRequest(String description, String deniedMessage, String... permissions) {
        this.description = description;
        this.deniedMessage = deniedMessage;
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * True when the request holds permissions and every one is granted; a request never read
     * (no extra) is not granted, so its screen finishes with no result.
     */
    public boolean isGranted(Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return permissions.length > 0;
    }

    public void readFromParcel(Parcel in) {
        description = in.readString();
        deniedMessage = in.readString();
        permissions = in.createStringArray();
    }

    /**
     * The bytes for extra "extra_data".
     */
    public byte[] marshall() {
        Parcel out = Parcel.obtain();
        out.writeString(description);
        out.writeString(deniedMessage);
        out.writeStringArray(permissions);
        byte[] bytes = out.marshall();
        out.recycle();
        return bytes;
    }
}
