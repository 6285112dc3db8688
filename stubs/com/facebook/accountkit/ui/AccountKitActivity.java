// Stand-in for Facebook Account Kit's com.facebook.accountkit.ui.AccountKitActivity (a sign-in
// service not rebuilt here): a screen taking a country code and number, which it returns as verified
// without any SMS; Cancel or Back returns a cancelled result.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

public class AccountKitActivity extends Activity {

    private static final String EXTRA_LOGIN_RESULT = "account_kit_log_in_result";

    public static final int ID_COUNTRY_CODE = 0x7f5a0001;
    public static final int ID_PHONE_NUMBER = 0x7f5a0002;
    public static final int ID_VERIFY = 0x7f5a0003;
    public static final int ID_CANCEL = 0x7f5a0004;

    private EditText countryCode;
    private EditText phoneNumber;

    /**
     * Unlike Account Kit's activity, this one reads nothing from the launching intent, so any
     * configuration passed in, such as phone or email login or a theme, is ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        countryCode = new EditText(this);
        countryCode.setId(ID_COUNTRY_CODE);
        countryCode.setHint("Country code");
        countryCode.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(countryCode);

        phoneNumber = new EditText(this);
        phoneNumber.setId(ID_PHONE_NUMBER);
        phoneNumber.setHint("Phone number");
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneNumber);

        Button verify = new Button(this);
        verify.setId(ID_VERIFY);
        verify.setText("Verify");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });
        layout.addView(verify);

        Button cancel = new Button(this);
        cancel.setId(ID_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    /**
     * Any non-empty number is accepted and the country code may be empty; the account id and the
     * access token are built from the digits entered, not issued by a server.
     */
    private void verify() {
        String code = countryCode.getText().toString().trim().replace("+", "");
        String number = phoneNumber.getText().toString().trim();
        if (number.isEmpty()) {
            phoneNumber.setError("Enter a phone number");
            return;
        }
        AccountKit.setCurrentAccount(new Account(code + number, new PhoneNumber(code, number)));
        Intent data = new Intent();
        data.putExtra(EXTRA_LOGIN_RESULT, new AccountKitLoginResult("token-" + code + number, false));
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancel() {
        Intent data = new Intent();
        data.putExtra(EXTRA_LOGIN_RESULT, new AccountKitLoginResult(null, true));
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
