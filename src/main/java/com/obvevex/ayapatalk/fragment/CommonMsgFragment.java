/*
 * Dialog fragment that only inflates the no_internet_popup layout; it adds no behaviour, arguments
 * or saved state.
 */
package com.obvevex.ayapatalk.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvevex.ayapatalk.R;

public class CommonMsgFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.no_internet_popup, container, false);
    }

    /**
     * Factory with no arguments that returns a plain new instance.
     */
    public static CommonMsgFragment newInstance() {
        return new CommonMsgFragment();
    }


}
