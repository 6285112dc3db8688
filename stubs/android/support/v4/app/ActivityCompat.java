// Stand-in for the Android support library's android.support.v4.app.ActivityCompat (no registry
// serves it); checkSelfPermission comes from ContextCompat, requestPermissions hands on to the platform.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Always the platform call, unlike the library, which answers below API 23 itself.
        activity.requestPermissions(permissions, requestCode);
    }
}
