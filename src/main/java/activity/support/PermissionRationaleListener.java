/*
 * Dialog click handler that issues the permission request after the user accepts a rationale
 * dialog; it ignores which button fired and always uses request code 0, matching the direct
 * request in PermissionHelper.
 */
package activity.support;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionRationaleListener implements DialogInterface.OnClickListener {

    public final int requestCode;
    public final String permission;
    public final Activity activity;

    public PermissionRationaleListener(Activity activity, String permission) {
        this.requestCode = 0;
        this.permission = permission;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] permissions = new String[]{ permission };
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
