// Stand-in for the Android support library's android.support.v4.app.FragmentManager (no registry
// serves it): wraps a platform FragmentManager, whose fragments are the support fragments' hosts.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager mManager;

    public FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return mManager.executePendingTransactions();
    }

    /** The support fragment whose host is in the given container, or null. */
    public Fragment findFragmentById(int id) {
        android.app.Fragment found = mManager.findFragmentById(id);
        return found instanceof Fragment.Host ? ((Fragment.Host) found).mOwner : null;
    }
}
