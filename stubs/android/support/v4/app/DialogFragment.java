// Stand-in for the Android support library's android.support.v4.app.DialogFragment (no registry
// serves it); the app uses it only as a fragment.
package android.support.v4.app;

/**
 * Empty, unlike the library's: there is no show, dismiss or dialog.
 */
public class DialogFragment extends Fragment {
}
