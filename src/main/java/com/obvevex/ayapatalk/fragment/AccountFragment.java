/*
 * Account screen: it shows the cached balance, phone number and account number from preferences,
 * then calls getAccountBalance with the stored account number. The Add Credit button toggles a
 * hidden panel whose height is measured once before the first draw, and that measurement builds
 * the slide animator that expand() starts. Each of the panel's three options collapses it and
 * opens a separate activity. onResume closes the panel if it was left open, and the destroy
 * callbacks stop PayPalService and unsubscribe mSubscription.
 */
package com.obvevex.ayapatalk.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.activity.PromotionActivity;
import com.obvevex.ayapatalk.activity.SelectPayment;
import com.obvevex.ayapatalk.activity.VoucherActivity;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.paypal.android.sdk.payments.PayPalService;

import java.lang.reflect.Field;
import java.util.Locale;

public class AccountFragment extends FragmentBaseClass {


    private final String TAG = "AccountFragment";

    /**
     * Built once by the pre-draw listener; expand() starts it, so it must exist before the panel
     * is first opened.
     */
    private ValueAnimator mAnimator;


    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View outerview = inflater.inflate(R.layout.account_layout, container, false);

        tvAccBalance = outerview.findViewById(R.id.accBalance);
        // Sets the balance text from preferences before getAccountBalance runs, so the screen
        // shows a value straight away.
        setPreviousBalance(getActivity());

        tvAccTelephone = outerview.findViewById(R.id.accTelephone);
        tvAccAccountnum = outerview.findViewById(R.id.accAccountnum);

        servicefragment = ObvevexTalkService.getInstance();

        String accnumber = Preference.showPreference(getString(R.string.sharedPrefAccountNo), getActivity());
        getAccountBalance(accnumber);

        String strph = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), getActivity());
        String stacc = Preference.showPreference(getString(R.string.sharedPrefAccountNo), getActivity());


        // Both branches set the same text.
        if (!strph.contains("+")) {
            tvAccTelephone.setText(strph);
        } else {
            tvAccTelephone.setText(strph);
        }

        tvAccAccountnum.setText(stacc);

        Button addCredit = outerview.findViewById(R.id.btnAddCredit);

        mLinearLayout = outerview.findViewById(R.id.expandable);

        // Tapping this view closes the credit panel.
        outerview.findViewById(R.id.relativeac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });

        addCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Panel visibility is the toggle state: GONE opens it, anything else closes it.
                if (mLinearLayout.getVisibility() == View.GONE)
                    expand(outerview);
                else
                    collapse();


            }
        });
        // pre-draw listener to know when dynamic views can be accessed, like this layout
        mLinearLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Remove after the first run so it doesn't fire forever

                mLinearLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                // Hiding the panel before the first draw keeps it closed at start while still
                // letting it be measured.
                mLinearLayout.setVisibility(View.GONE);
                // UNSPECIFIED specs measure the panel at its natural size with no constraint from
                // the parent.
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                mLinearLayout.measure(widthSpec, heightSpec);
                // The animator runs from 0 to the measured height; returning true lets this draw
                // go ahead.
                mAnimator = slideAnimator(0, mLinearLayout.getMeasuredHeight());
                return true;
            }
        });

        return outerview;
    }

    private void expand(View view) {
        // Records that the panel is open, so onResume knows to close it.
        isOpen = true;
        LinearLayout layVoucher = view.findViewById(R.id.layoutVoucher);
        LinearLayout layCreditCard = view.findViewById(R.id.layoutCreditCard);
        LinearLayout layPromotionCode = view.findViewById(R.id.layoutPromotionCode);

        // The listeners are attached again on each expand; every option closes the panel before
        // starting its activity.
        layVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
                Intent myIntent = new Intent(getActivity(), VoucherActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });

        layCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
                Intent intent = new Intent(getActivity(), SelectPayment.class);
                intent.putExtra("type", "creditcard");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        layPromotionCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
                Intent intent = new Intent(getActivity(), PromotionActivity.class);
                intent.putExtra("type", "promotioncode");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The panel must be visible before the animation starts, or the height change would not
        // show.
        mLinearLayout.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    private void setPreviousBalance(Activity activity) {
        String previousAccBal;

        // The stored balance is expected to be a number string; a non-numeric value makes
        // parseDouble throw, since nothing catches it here.
        previousAccBal = Preference.showPreference(getString(R.string.sharedPrefAccountBalance),activity);
        if (previousAccBal!= null && !previousAccBal.equals("")) {
            double doubleValue = Double.parseDouble(previousAccBal);
            // Locale.FRANCE uses a comma decimal separator, so a stored "12.5" shows as "€12,50".
            tvAccBalance.setText(String.format(Locale.FRANCE, "\u20ac%.2f", doubleValue));
        } else {
            // With no stored balance the text is "€0.0", which uses a period and one decimal,
            // unlike the formatted branch.
            tvAccBalance.setText("\u20ac0.0");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes a panel left open, for example when the user returns from an activity started by
        // one of its options.
        if (isOpen) {
            collapse();
        }

        try {
            // Makes the root view focusable and focused so it receives key events; the listener
            // returns false, so no key is consumed.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    return false;
                }
            });
        } catch (Exception e) {
            Log.e(TAG,"ERROR");
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Stops the subscription once the view is gone.
        if (mSubscription !=null) {
            mSubscription.unsubscribe();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        //Remove the Child FragmentManager
        try {
            // Uses reflection to set Fragment's private mChildFragmentManager field to null; if
            // the field is missing or cannot be written, a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this,null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the PayPal service when this fragment is destroyed.
        getActivity().stopService(new Intent(getActivity(), PayPalService.class));

        final FragmentTransaction 	t  = getChildFragmentManager().beginTransaction();

        try {
            if (this != null) {
                t.replace(android.R.id.tabcontent, this);
            }
            t.addToBackStack(null);
            // commitAllowingStateLoss commits even after the state has been saved, where commit()
            // would throw.
            t.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG,"ERROR");
        }


        if (mSubscription != null) {
            // Unsubscribes only if the subscription is still active.
            if (!mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
        }

        // Only asks the JVM to run garbage collection; it does not force it.
        System.gc();

    }
}
