// Stand-in for the Android support library's android.support.v4.app.Fragment (no registry serves it).
// It cannot extend android.app.Fragment (whose getChildFragmentManager is final with another return
// type), so it is a plain class driven by a platform fragment, its Host, which the transactions put
// in the container and which forwards the lifecycle, options-menu and activity-result callbacks.
package android.support.v4.app;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment implements ComponentCallbacks2 {

    final Host mHost = new Host(this);

    // Wraps the host's child manager; may be set to null (the app does so through reflection in
    // onDetach), then getChildFragmentManager makes a new wrapper.
    FragmentManager mChildFragmentManager;

    private boolean mHasMenu;

    /**
     * This stub returns a platform Activity, unlike the support library, whose getActivity returns
     * a FragmentActivity.
     */
    public Activity getActivity() {
        return mHost.getActivity();
    }

    public Context getContext() {
        return mHost.getContext();
    }

    public Resources getResources() {
        return mHost.getResources();
    }

    public String getString(int resId) {
        return mHost.getString(resId);
    }

    public View getView() {
        return mHost.getView();
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mHost.startActivityForResult(intent, requestCode);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        mHasMenu = hasMenu;
        mHost.setHasOptionsMenu(hasMenu);
    }

    public boolean hasOptionsMenu() {
        return mHasMenu;
    }

    public void setMenuVisibility(boolean menuVisible) {
        mHost.setMenuVisibility(menuVisible);
    }

    public Fragment getTargetFragment() {
        android.app.Fragment target = mHost.getTargetFragment();
        return target instanceof Host ? ((Host) target).mOwner : null;
    }

    public FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mHost.getChildFragmentManager());
        }
        return mChildFragmentManager;
    }

    // Callbacks, called by the host after the platform's own.

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
    }

    /**
     * Host does not forward configuration changes or low-memory calls to its owner, unlike the
     * support library, whose fragment manager delivers both to its fragments.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * The platform fragment that stands in the container for its owner. One the platform re-creates
     * after the activity is re-created has no owner: it does nothing and shows no view.
     */
    public static class Host extends android.app.Fragment {
        final Fragment mOwner;

        public Host() {
            mOwner = null;
        }

        Host(Fragment owner) {
            mOwner = owner;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mOwner != null) mOwner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mOwner == null ? null : mOwner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mOwner != null) mOwner.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mOwner != null) mOwner.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mOwner != null) mOwner.onPause();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (mOwner != null) mOwner.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mOwner != null) mOwner.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (mOwner != null) mOwner.onDetach();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (mOwner != null) mOwner.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            if (mOwner != null) mOwner.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            if (mOwner != null) mOwner.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return mOwner != null && mOwner.onOptionsItemSelected(item);
        }

        @Override
        public void onTrimMemory(int level) {
            super.onTrimMemory(level);
            if (mOwner != null) mOwner.onTrimMemory(level);
        }
    }
}
