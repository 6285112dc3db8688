/*
 * Lists the account's transactions in the recents layout, with its expandable panel hidden. The
 * list first fills from saved transactions, then getTransactionDetails is asked for the account
 * 200 ms later. onResume rebuilds the adapter from saved data, and the service taken in
 * onCreateView is released in onDestroy.
 */
package com.obvevex.ayapatalk.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.adapter.TransactionListViewAdapter;
import com.obvevex.ayapatalk.model.TransactionBean;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TransactionFragment extends FragmentBaseClass {
    private final String TAG="TransactionFragment";
    private Activity context ;


    public TransactionFragment() {
        context = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recents_layout, container, false);
        // Set from the attached host here; onResume also reads this field.
        context = getActivity();
        servicefragment = ObvevexTalkService.getInstance();


        // Read once and captured by the delayed runnable below.
        final String accNo = Preference.showPreference(context.getString(R.string.sharedPrefAccountNo), context);

        spinnerRecent = (ProgressBar) view.findViewById(R.id.progressBarRecent);
        spinnerRecent.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        translstView = (ListView) view.findViewById(R.id.lvRecent);
        //Load saved transactions into the list
        ArrayList<TransactionBean> transCallList = readTransaction(accNo,context);
        transAdapter = new TransactionListViewAdapter(context,transCallList);
        translstView.setAdapter(transAdapter);


        // The try covers only creating the handler and scheduling; an exception inside run happens
        // later and is not caught here.
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTransactionDetails(context,accNo,false);

                }
            }, 200);
        }catch (Exception ex)
        {
            Log.e(TAG,"ERROR");
        }

        //hide expandable layout
        View expandableView = view.findViewById(R.id.expandable);
        // The shared layout's expandable panel is not used for transactions.
        expandableView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private child manager field by reflection, and throws
            // a RuntimeException if that fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String accNo = Preference.showPreference(getString(R.string.sharedPrefAccountNo), getActivity());
        //Reload saved transactions into the list
        ArrayList<TransactionBean> transCallList = readTransaction(accNo,context);
        transAdapter = new TransactionListViewAdapter(context,transCallList);
        translstView.setAdapter(transAdapter);
        transAdapter.notifyDataSetChanged();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down this fragment's service objects when it is destroyed. getInstance() builds a
        // new service for each caller, so no other screen is affected.
        if(servicefragment != null){servicefragment.destroyInstanceObjects();}

        servicefragment = null;
        System.gc();
    }

}
