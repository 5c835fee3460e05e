// Stand-in for android.support.v4.app.ActivityCompat (support library 23): it shadows r7's class, which
// lacks requestPermissions; the app calls no other member.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
