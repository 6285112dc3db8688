/*
 * Lets the user choose a top-up amount of 5, 10 or 20 and pay it either through PayPal or through
 * the credit card screen, depending on the "type" extra this activity was started with. onCreate
 * wires the three radio buttons to onClick, which moves the tinted highlight to whichever one was
 * tapped, and wires the select button to a listener that reads the checked radio id. For "paypal"
 * the listener starts PayPalService with the shared config and then calls onBuyPressed, which
 * launches PaymentActivity for a result. For "creditcard" it builds a query string from the amount
 * and stored preferences and opens CreditCardActivity.
 */
package com.obvevex.ayapatalk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.util.Preference;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

public class SelectPayment extends BaseActivity implements View.OnClickListener {

    private RadioButton radio5;
    private RadioButton radio10;
    private RadioButton radio20;
    private RadioButton radio25;
    private RadioButton radio15;

    /**
     * Holds the last amount given to onBuyPressed, as a decimal string so it can go straight into
     * BigDecimal.
     */
    private String paypalamount="0";
    private Drawable dr;
    private Toolbar toolbar;

    /**
     * One static configuration shared by every instance, sent both to PayPalService and to
     * PaymentActivity so the two receive the same settings.
     */
    private static final PayPalConfiguration config = new PayPalConfiguration()
            .environment("mock")

            .clientId("YOUR_PAYPAL_CLIENT_ID");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow= ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter( ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(clicklistener);
        final String selectType=getIntent().getStringExtra("type");
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        radio5 = (RadioButton) findViewById(R.id.radioButton5);
        radio10 = (RadioButton) findViewById(R.id.radioButton10);
        radio20 = (RadioButton) findViewById(R.id.radioButton20);
        radio5.setOnClickListener(this);
        radio10.setOnClickListener(this);
        radio20.setOnClickListener(this);
        // This local shadows the dr field; radio10 starts with the same tinted background that
        // onClick later gives to a tapped button.
        Drawable dr =  ContextCompat.getDrawable(this,R.drawable.cornerradious);
        dr.setColorFilter(Color.parseColor("#ffcc04"), PorterDuff.Mode.SRC_ATOP);
        radio10.setBackground(dr);
        Button button = (Button) findViewById(R.id.selectbutton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double val=0;
                String amount="0";
                // If nothing is checked or the id matches none of the three buttons, amount stays
                // "0" and val stays 0.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                if(selectedId == radio5.getId()){
                     amount = "5";
                     val= Double.parseDouble(amount);
                }
                else if(selectedId == radio10.getId()){
                    amount="10";
                    val= Double.parseDouble("10");
                }
                else if(selectedId == radio20.getId()){
                    amount="20";
                    val= Double.parseDouble("20");
                }
                Log.d("prit",selectType);
                // Any type other than "paypal" or "creditcard" makes the tap do nothing.
                if(selectType.equals("paypal")){
                    //starting paypal service
                    Intent intent = new Intent(getBaseContext(), PayPalService.class);
                    intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                    // The service is started before the payment screen is opened, and both intents
                    // carry the same config.
                    startService(intent);
                    onBuyPressed(amount);
                }
                else if(selectType.equals("creditcard")){
                    String accountnum= Preference.showPreference(SelectPayment.this.getString(R.string.sharedPrefAccountNo),SelectPayment.this);
                    String profileId=Preference.showPreference(getString(R.string.sharedPrefProfileId),SelectPayment.this);
                    String hfISOCodenum= Preference.showPreference(SelectPayment.this.getString(R.string.sharedPrefhfISOCode),SelectPayment.this);
                    // The amount is sent in hundredths: choosing 10 gives val 10.0 and amounts
                    // 1000.0, so the string starts "hfAmount=1000.0&hfAccount=...".
                    double amounts=val*100;
                    String creditParams="hfAmount="+amounts+"&hfAccount="+accountnum+"&hfProf="+profileId+"&hfISOCode="+hfISOCodenum;
                    // Concatenating the double yields "10.0" for the 10 button, not "10".
                    String strselect=""+val;
                    Intent myIntent = new Intent(SelectPayment.this.getBaseContext(), CreditCardActivity.class);
                    myIntent.putExtra("makeAmount",creditParams);
                    myIntent.putExtra("makeSelect",strselect);
                    startActivity(myIntent);
                }

            }
        });
    }
    /*
     * This method is responsible to make in-app purchase
     */
    public void onBuyPressed(String amounts) {
        //setting up amount
        paypalamount = amounts;
        // Building the BigDecimal from the string keeps the amount exact, so "5" becomes exactly
        // 5, charged in GBP as a sale.
        PayPalPayment payment = new PayPalPayment(new BigDecimal(paypalamount), "GBP", "Obvevex Talk Top-up",
                PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(getBaseContext(), PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        //starting intent to get result
        startActivityForResult(intent, 0);
    }



    @Override
    public void onClick(View view) {
        // All three backgrounds are cleared first, so only the tapped button ends up highlighted.
        radio5.setBackgroundResource(0);
        radio5.setBackground(null);
        radio10.setBackgroundResource(0);
        radio10.setBackground(null);
        radio20.setBackgroundResource(0);
        radio20.setBackground(null);

        // The tapped button gets the tinted drawable, like the default highlight.
        dr =  ContextCompat.getDrawable(this,R.drawable.cornerradious);
        dr.setColorFilter(Color.parseColor("#ffcc04"), PorterDuff.Mode.SRC_ATOP);
        view.setBackground(dr);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // helper and context are not declared in this class, so they are inherited fields; the
        // activity clears them along with its own view and drawable references before requesting
        // garbage collection.
        helper=null;
        context=null;
        radio5=null;
        radio10=null;
        radio20=null;
        paypalamount=null;
        dr=null;
        toolbar=null;
        System.gc();
    }
}
