// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity (no registry
// serves it): a platform Activity whose support calls hand on to the platform action bar and
// fragment manager. The app's theme is a platform NoActionBar theme.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper per call, unlike AppCompatActivity.
        return new FragmentManager(getFragmentManager());
    }
}
