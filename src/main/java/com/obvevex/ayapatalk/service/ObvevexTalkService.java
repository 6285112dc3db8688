/*
 * Wraps the endpoint interface in four Retrofit proxies that differ in converter and HTTP client,
 * and forwards each public call to the proxy whose parser fits its response. The constructor
 * builds one OkHttpClient with an Authorization-adding interceptor. It then builds Retrofit
 * instances for XML, lenient JSON, plain JSON without that client, and a public time zone API.
 * Most raw JsonElement calls use the lenient JSON proxy, and XML-typed responses use the XML one.
 * Each call returns a cold Observable, and getInstance builds a new service each time.
 */
package com.obvevex.ayapatalk.service;

import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.service.model.Response.HotdialResponse;
import com.obvevex.ayapatalk.service.model.Response.ProfileResponse;
import com.obvevex.ayapatalk.service.model.Response.RecentCallHistoryResponse;
import com.obvevex.ayapatalk.service.model.Response.ShowNumberResponse;
import com.obvevex.ayapatalk.service.model.Response.SubscriberResponse;
import com.obvevex.ayapatalk.service.model.Response.TimezoneResponse;
import com.obvevex.ayapatalk.service.model.Response.TransactionResponse;
import com.obvevex.ayapatalk.service.model.Response.UpdateAccountResponse;
import com.obvevex.ayapatalk.util.Workspace;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import rx.Observable;

public class ObvevexTalkService {
    /**
     * Lenient-Gson proxy on the token client; it serves most JsonElement calls, plus getProfile
     * and accountBalance.
     */
    private ObvevexTalkApi mObvevexTalkApi;
    /**
     * Default-Gson proxy used only by countryRates and generateToken.
     */
    private ObvevexTalkApi mObvevexTalkApiPlain;
    /**
     * Simple XML proxy for the typed transaction, call history, hotdial, account-update and
     * number-list responses.
     */
    private ObvevexTalkApi mObvevexTalkApiBase;
    /**
     * Simple XML proxy on the time zone base URL, used only by gettimezone.
     */
    private ObvevexTalkApi mObvevexTalkApiTime;
    private static ObvevexTalkService sObvevexTalkService;
    private Retrofit retrofit = null;
    private Retrofit retrofitJson = null;
    private Retrofit retrofitPlainJson = null;
    private Retrofit retrofittime = null;

    private ObvevexTalkService() {

        // The Retrofit fields are null on a fresh object, so this block runs on every
        // construction.
        if (retrofit == null) {

            // AnnotationStrategy lets XML response classes pick custom converters through Simple's
            // @Convert annotation.
            Strategy strategy = new AnnotationStrategy();
            // Adds the stored token as Authorization header to every request
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The token is read when each request is sent, not when the client is built,
                    // so a token set after construction still applies. addHeader appends, so any
                    // Authorization header already on the request stays alongside this one.
                    Request newRequest = chain.request().newBuilder().addHeader("Authorization", Workspace.getInstance().getDtoCommon().getToken()).build();
                    return chain.proceed(newRequest);
                }
            };

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // As an application interceptor it runs once per call, before redirects and retries.
            builder.interceptors().add(interceptor);

            OkHttpClient client = builder.build();

            // One adapter factory is shared by all four instances; it defers each request until
            // the Observable is subscribed.
            RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.create();

            // The XML instance and the time zone instance both reuse this Persister.
            Serializer serializer = new Persister(strategy);
            retrofit = new Retrofit.Builder().baseUrl("https://xml-api.example")
                    .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
                    .addCallAdapterFactory(rxAdapter)
                    .client(client)
                    .build();

            // Lenient parsing accepts slightly malformed JSON, such as unquoted names or
            // single-quoted strings, that default Gson would reject.
            Gson gson = new GsonBuilder().setLenient().create();

            retrofitJson = new Retrofit.Builder()
                    .baseUrl("https://json-api.example/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(rxAdapter)
                    .client(client)
                    .build();

            // With no .client call, Retrofit makes its own OkHttpClient without the interceptor,
            // and the Gson here is the strict default.
            retrofitPlainJson = new Retrofit.Builder()
                    .baseUrl("https://json-api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(rxAdapter)
                    .build();

            // Time zone replies are parsed as XML, and these requests still carry the
            // Authorization header through the shared client.
            retrofittime = new Retrofit.Builder().baseUrl("https://api.timezonedb.com/v2/")
                    .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
                    .addCallAdapterFactory(rxAdapter)
                    .client(client)
                    .build();
        }
        // If a create call throws, the stack trace is printed, that proxy and every one after it
        // stay null, and construction still completes.
        try {
            mObvevexTalkApi = retrofitJson.create(ObvevexTalkApi.class);
            mObvevexTalkApiPlain = retrofitPlainJson.create(ObvevexTalkApi.class);
            mObvevexTalkApiBase = retrofit.create(ObvevexTalkApi.class);
            mObvevexTalkApiTime = retrofittime.create(ObvevexTalkApi.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each call returns a new service with its own freshly built client and Retrofit instances.
     */
    public static ObvevexTalkService getInstance() {
        return new ObvevexTalkService();
    }

    public Observable<JsonElement> createAccount(String url,
                                                 String timestampnum, String ntreseller, String nttitle, String ntfname, String ntlname,
                                                 String ntAdd1, String ntAdd2, String ntAdd3, String nttown, String ntcountry, String ntacc_password,
                                                 String nthometel, String ntmobile, String ntfax, String ntsrc, String ntworktel,
                                                 String ntemail, String ntDoB, String ntCoB, String ntPostCode, String nttemplate) {
        // Passes all 22 values straight through, in the order the interface declares them.
        return mObvevexTalkApi.createAccount(
                url, timestampnum, ntreseller,
                nttitle, ntfname, ntlname,
                ntAdd1, ntAdd2, ntAdd3,
                nttown, ntcountry, ntacc_password,
                nthometel, ntmobile, ntfax,
                ntsrc, ntworktel, ntemail, ntDoB,
                ntCoB, ntPostCode,
                nttemplate);
    }

    public Observable<JsonElement> viewSubscriberMobile(String url) {
        return mObvevexTalkApi.viewSubscriberMobile(url);
    }

    public Observable<JsonElement> getyellowusers(String url) {
        return mObvevexTalkApi.getyellowusers(url);
    }

    public Observable<JsonElement> viewSubscriberAccount(String url) {
        return mObvevexTalkApi.viewSubscriberAccount(url);
    }

    public Observable<JsonElement> viewPromotions(String url) {
        return mObvevexTalkApi.viewPromotions(url);
    }

    public Observable<JsonElement> saveUser(String url) {
        return mObvevexTalkApi.saveUser(url);
    }

    public Observable<JsonElement> updateCli(String url) {
        return mObvevexTalkApi.updateCli(url);
    }

    public Observable<JsonElement> topupVoucher(String url) {
        return mObvevexTalkApi.topupVoucher(url);
    }

    public Observable<JsonElement> addanotherCli(String url) {
        return mObvevexTalkApi.addanotherCli(url);
    }

    public Observable<JsonElement> topupCredit(String url) {
        return mObvevexTalkApi.topupCredit(url);
    }

    /**
     * Uses the plain proxy, so the request carries no Authorization header and strict Gson parses
     * the reply.
     */
    public Observable<JsonElement> countryRates(String countryrateRequest) {
        return mObvevexTalkApiPlain.countryRates(countryrateRequest);
    }


    public Observable<JsonElement> topupPromotion(String promotionRequest) {
        return mObvevexTalkApi.topupPromotion(promotionRequest);
    }

    public Observable<JsonElement> paymentMake(String url,
                                               String accno, String crossref, String amount, String cvv) {
        return mObvevexTalkApi.paymentMake(url, accno, crossref, amount, cvv);
    }

    /**
     * XML-typed endpoints use mObvevexTalkApiBase to get the Simple XML converter.
     */
    public Observable<TransactionResponse> viewtransactionHistory(String transactionRequest) {
        return mObvevexTalkApiBase.viewtransactionHistory(transactionRequest);
    }

    public Observable<RecentCallHistoryResponse> recentviewcallHistory(String recentcallhistoryRequest) {
        return mObvevexTalkApiBase.viewrecentcallHistory(recentcallhistoryRequest);
    }

    public Observable<HotdialResponse> phonehotdial(String savehotdialrequest) {
        return mObvevexTalkApiBase.phonehotdial(savehotdialrequest);
    }

    public Observable<HotdialResponse> removehotdial(String removehotdialrequest) {
        return mObvevexTalkApiBase.removehotdial(removehotdialrequest);
    }

    public Observable<UpdateAccountResponse> accountbalanceupdate(String url) {
        return mObvevexTalkApiBase.accountbalanceupdate(url);
    }

    public Observable<HotdialResponse> phonehotdialupdate(String url) {
        return mObvevexTalkApiBase.phonehotdialupdate(url);
    }

    public Observable<ShowNumberResponse>showAllCli(String showallnumbersreq){
        return mObvevexTalkApiBase.showAllCli(showallnumbersreq);
    }
    public Observable<JsonElement>getcreditcards(String url){
        return mObvevexTalkApi.getcreditcards(url);
    }
    /**
     * Makes no network call. It casts the raw list unchecked and emits its elements in order, then
     * completes. An empty list only completes, and an element that is not a CountryRate fails with
     * ClassCastException when a typed subscriber receives it.
     */
    public Observable<CountryRate> getcountryRate(ArrayList countryrateRequest) {
        return Observable.from((ArrayList<CountryRate>) countryrateRequest);
    }
    /**
     * Lenient Gson parses this reply into SubscriberResponse, unlike the XML-typed calls above.
     */
    public Observable<SubscriberResponse> accountBalance(String balanceRequest){
        return mObvevexTalkApi.accountBalance(balanceRequest);
    }

    public Observable<JsonElement> generateToken(String url,
                                                 String agrant_type, String aphonenumber, String acountrycode) {
        // The token request uses the plain JSON instance, which has no client and so sends no
        // stored token.
        return mObvevexTalkApiPlain.generateToken(
                url, agrant_type, aphonenumber,
                acountrycode);
    }

    public Observable<JsonElement> createProfile(String url,
                                                 String aId, String aPhoneNumber, String aAccountNumber, String acountry, String aimei, String aMobiletype) {
        return mObvevexTalkApi.createProfile(
                url, aId, aPhoneNumber, aAccountNumber,
                acountry, aimei, aMobiletype);
    }

    /**
     * Lenient Gson from the JSON instance builds the ProfileResponse.
     */
    public Observable<ProfileResponse> getProfile(String getprofileinfo) {
        return mObvevexTalkApi.getProfile(getprofileinfo);
    }

    public Observable<JsonElement> updateProfile(String url,
                                                 String aId, String aPhoneNumber, String accountnumber, String acountry, String aimei, String aname,String amail,String amobiletype) {
        return mObvevexTalkApi.updateProfile(
                url, aId, aPhoneNumber, accountnumber,
                acountry, aimei, aname,amail,amobiletype);
    }

    /**
     * The argument is an address for the time zone API, either absolute or relative to its base
     * path.
     */
    public Observable<TimezoneResponse> gettimezone(String gettimeinfo) {
        return mObvevexTalkApiTime.gettimezone(gettimeinfo);
    }

    /**
     * Afterwards every forwarding method on this object throws NullPointerException; getInstance
     * is the way to get working proxies again.
     */
    public void destroyInstanceObjects() {
        mObvevexTalkApi = null;
        mObvevexTalkApiPlain = null;
        mObvevexTalkApiBase = null;
        mObvevexTalkApiTime = null;
    }

    /**
     * Clears only the Retrofit references and leaves the proxy fields built from them in place;
     * only the constructor builds these instances again.
     */
    public void destroyRetrofit() {
        retrofit = null;
        retrofitJson = null;
        retrofitPlainJson = null;
        retrofittime = null;
    }
}
