// Stand-in for the PayPal SDK's com.paypal.android.sdk.payments.PaymentActivity (billing, not rebuilt
// here): it never pays, and finishes at once with RESULT_CANCELED.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ignores the intent's payment and configuration.
        setResult(RESULT_CANCELED);
        finish();
    }
}
