/*
 * Lists the user's stored credit cards fetched from the payment API and lets them pay with one
 * after entering a CVV and confirming; it also opens the web payment form for a new card. onCreate
 * reads the two amounts from the intent and calls getCreditCardNumbers, which fills cardarray in
 * onNext and binds it to the list in onCompleted. Tapping the header toggles the list between
 * cardarray and an empty list. Tapping a card opens a CVV prompt, then a confirm dialog, then
 * makePayment, whose completion requests the account balance. Both network methods share
 * mSubscription and cancel any request still running before starting their own.
 */
package com.obvevex.ayapatalk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvevex.ayapatalk.ObvevexTalkConstant;
import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.adapter.CreditCardNumberAdapter;
import com.obvevex.ayapatalk.model.CreditCardModel;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * CreditCardActivity is used to show the already registered cards and pay with one of them
 */
public class CreditCardActivity extends BaseActivity {
    private ImageView imgexpand;
    private ListView list;
    /**
     * Starts false (collapsed) and is flipped only by the header click listener.
     */
    private boolean isVisible;
    private RelativeLayout expandset , titlelinkset;
    private Toolbar toolbar;
    private final String TAG = "CreditCardActivity";
    protected CreditCardNumberAdapter listViewAdaptercredit=null;
    /**
     * payingAmount becomes the web form's query string, while payingAmountCredt is the amount sent
     * for a stored-card payment.
     */
    private String payingAmount, payingAmountCredt;
    /**
     * Nothing in this class ever adds to this list, so binding it when collapsing leaves the list
     * with no rows.
     */
    private final ArrayList<CreditCardModel> cardarray_dummy = new ArrayList<>();
    /**
     * Replaced by a new empty list at each getCreditCardNumbers call, and set to null in
     * onDestroy.
     */
    private ArrayList<CreditCardModel> cardarray;
    private AlertDialog.Builder alert;
    /**
     * inputcvv and model are set when a card is tapped and read later by the YES button, so a
     * newer tap overwrites what an older dialog would send.
     */
    private String inputcvv;
    private AlertDialog alertDialog;
    private CreditCardModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_cards);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(clicklistener);

        Intent myIntent = getIntent();
        payingAmount = myIntent.getStringExtra("makeAmount");
        payingAmountCredt = myIntent.getStringExtra("makeSelect");

        imgexpand = (ImageView)findViewById(R.id.imageacc);
        expandset = (RelativeLayout)findViewById(R.id.moreaccounts);
        list = (ListView)findViewById(R.id.listviewwrap);
        titlelinkset = (RelativeLayout)findViewById(R.id.titlelinkset);

        // Must be set before getCreditCardNumbers, which calls the service straight away.
        service = ObvevexTalkService.getInstance();

        // to get the credit card numbers already entered or not
        getCreditCardNumbers();

        /*credit cards expand view*/
        expandset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Collapsing swaps in the empty adapter as well as hiding the list.
                if(isVisible) {
                    imgexpand.setImageResource(R.mipmap.forward_fill);
                    isVisible=false;
                    listViewAdaptercredit = new CreditCardNumberAdapter(getBaseContext(), cardarray_dummy);
                    list.setAdapter(listViewAdaptercredit);
                    list.setVisibility(View.INVISIBLE);
                }
                else if(!isVisible&&cardarray.size()>0){
                    imgexpand.setImageResource(R.mipmap.expand_arrow_black);
                    isVisible=true;
                    listViewAdaptercredit = new CreditCardNumberAdapter(getBaseContext(),cardarray);
                    list.setAdapter(listViewAdaptercredit);
                    list.setVisibility(View.VISIBLE);
                }

            }
        });

        /*open the credit card payment form*/
        titlelinkset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The makeAmount extra is appended unencoded as the whole query string; the result
                // is handed to PaymentCreditCardActivity under the key openinweb.
                String creditcardurl = "https://payments.voiceapp.example/PaymentForm.aspx?" + payingAmount;
                Intent intent = new Intent(CreditCardActivity.this, PaymentCreditCardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("openinweb", creditcardurl);
                startActivity(intent);
            }
        });

        /*on clicking on credit card number, alert dialog is prompted for cvv no and after confirmation the payment is made*/
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever adapter is currently bound, so it is a real card
                // only while cardarray is the bound list.
                model = (CreditCardModel) parent.getAdapter().getItem(position);

                alert = new AlertDialog.Builder(CreditCardActivity.this);

                alert.setTitle("Enter...");
                alert.setMessage("Please enter your cvv number?");
                alert.setIcon(R.mipmap.ic_launcher);

                // Set an EditText view to get user input
                final EditText input = new EditText(CreditCardActivity.this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputFilter[] FilterArray = new InputFilter[1];
                // Together with the number input type, this lets the field hold at most three
                // digits.
                FilterArray[0] = new InputFilter.LengthFilter(3);
                input.setFilters(FilterArray);
                alert.setView(input);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputcvv = input.getEditableText().toString();

                        // An empty entry just closes the prompt; one to three digits go on to the
                        // confirm dialog.
                        if(!inputcvv.equals("")){

                            // This local builder shadows the alertDialog field, which keeps
                            // holding the CVV prompt.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreditCardActivity.this);

                            alertDialog.setTitle("Confirm Box...");
                            alertDialog.setMessage("Do you want to proceed with the payment?");
                            alertDialog.setIcon(R.mipmap.ic_launcher);


                            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getApplicationContext(), "You clicked on NO", Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                }
                            });

                            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                // Pays with the tapped card's account number and cross reference,
                                // using the makeSelect amount and the CVV captured when OK was
                                // pressed.
                                public void onClick(DialogInterface dialog, int which) {
                                    // make credit card payment
                                    makePayment(model.getAccnum(), model.getCrossref(), payingAmountCredt, inputcvv);
                                }
                            });

                            // Showing Alert Message
                            alertDialog.show();

                        }
                    }
                });

                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });


                // The CVV prompt is kept in the field so that it can be reached after this
                // listener returns.
                alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }
    /*get credit card numbers from the user profile*/
    public void getCreditCardNumbers(){
        // Both values are concatenated into the path without encoding.
        String accountnum = Preference.showPreference(getString(R.string.sharedPrefAccountNo), this);
        String profileID = Preference.showPreference(getString(R.string.sharedPrefProfileId), this);

        String path = "api/Payment?accountNumber="+accountnum+"&profile="+profileID;
        // The list is created before the request, so the expand click sees an empty list until the
        // response has been parsed.
        cardarray = new ArrayList<>();
        try {
            // Cancels whatever request the shared subscription holds, including a payment still in
            // flight.
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            Observable<JsonElement> observable = service.getcreditcards(ObvevexTalkConstant.OBVEVEX_BASE_URL + path);

            // The request runs on the IO scheduler, and the callbacks are delivered on the main
            // thread so that they can touch the list view.
            mSubscription =  observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonElement>() {
                        @Override
                        public void onCompleted() {
                            // The adapter is bound only after every onNext has parsed its cards;
                            // on error the list is never rebound.
                            listViewAdaptercredit = new CreditCardNumberAdapter(getBaseContext(),cardarray);
                            list.setAdapter(listViewAdaptercredit);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "ERROR");
                            Toast.makeText(getBaseContext(), "Could not load your cards", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(JsonElement cardsResponse) {
                            // Expects a JSON array whose objects each have Id, AccountNumber,
                            // CardNumber and CrossReference1. A missing key makes get return null
                            // and getAsString throw, which RxJava routes to onError, so cards
                            // parsed before the bad one stay in cardarray but are never bound.
                            JsonArray objarray = cardsResponse.getAsJsonArray();
                            for (JsonElement objele : objarray) {

                                JsonObject obj = objele.getAsJsonObject();
                                String id = obj.get("Id").getAsString();
                                String accnum = obj.get("AccountNumber").getAsString();
                                String creditnum = obj.get("CardNumber").getAsString();
                                String crossref = obj.get("CrossReference1").getAsString();

                                CreditCardModel creditcrd = new CreditCardModel();
                                creditcrd.setId(id);
                                creditcrd.setAccnum(accnum);
                                creditcrd.setCrossref(crossref);
                                creditcrd.setCreditnum(creditnum);
                                cardarray.add(creditcrd);
                            }
                        }
                    });
            observable.unsubscribeOn(Schedulers.io());
        } catch (Exception e) {
            // Only failures while building or subscribing to the request land here; network and
            // parsing errors go to onError.
            Log.d(TAG, "ERROR");
        }
    }
    /* make payment using a credit card*/
    public void makePayment(String accnum,String crossref,String amount,String cvvnum) {
        try {
            // Cancelling here also stops a card fetch that has not finished, so that list would
            // never be bound.
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }

            // Each payment empties its service below, so a further payment takes a new one
            service = ObvevexTalkService.getInstance();
            // The base address and the payment fields are passed separately, and the service
            // builds the request itself.
            Observable<JsonElement> observable = service.paymentMake(ObvevexTalkConstant.OBVEVEX_BASE_URL, accnum,crossref,amount,cvvnum);
            mSubscription =  observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonElement>() {
                        @Override
                        public void onCompleted() {
                            // Runs after any response, whatever its Status, and then refreshes the
                            // balance for the stored account number.
                            String accountnumber = Preference.showPreference(getString(R.string.sharedPrefAccountNo), CreditCardActivity.this);
                            getAccountBalance(accountnumber);               /*getting account balance value from the API*/
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "ERROR");
                            Toast.makeText(getBaseContext(), "Payment could not be completed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(JsonElement cardpaymentResponse) {
                            // Message, Status and ReferenceCode each fall back to an empty string
                            // when the key is absent.
                            String msg,status,refCode="";
                            JsonObject jObj = cardpaymentResponse.getAsJsonObject();
                            if(jObj.get("Message")!=null) {
                                msg = jObj.get("Message").getAsString();
                            }
                            else{
                                msg = "";
                            }
                            if(jObj.get("Status")!=null){
                                status = jObj.get("Status").getAsString();
                            }
                            else{
                                status="";
                            }

                            if(jObj.get("ReferenceCode")!=null){
                                refCode = jObj.get("ReferenceCode").getAsString();
                            }
                            else{
                                refCode = "";
                            }
                            // Status 1 shows the message with the reference code on a second line;
                            // for example, Message "Paid" and ReferenceCode "R1" show "Paid\nR1".
                            // Status 0 shows only the message, and any other status, including an
                            // empty one, shows nothing.
                            if(status.equals("1")){
                                Toast.makeText(getBaseContext(), msg + "\n" + refCode, Toast.LENGTH_SHORT).show();
                            }
                            else if(status.equals("0")){
                                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            observable.unsubscribeOn(Schedulers.io());
            // Runs immediately after subscribing, while the request is still on the IO thread.
            service.destroyInstanceObjects();

        } catch (Exception e) {
            // Like the card fetch, this catches only synchronous failures.
            Log.d(TAG, "ERROR");
        }
    }
    @Override
    protected void onDestroy() {
        // Views and data are dropped after the base teardown; System.gc only requests a collection
        // and does not force one.
        super.onDestroy();
        toolbar=null;
        list=null;
        imgexpand=null;
        expandset=null;
        listViewAdaptercredit=null;
        cardarray = null;
        payingAmount = null;
        payingAmountCredt = null;
        titlelinkset = null;
        System.gc();
    }



}
