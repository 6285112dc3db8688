/*
 * Declares the HTTP endpoints as a Retrofit interface, where each method becomes a call returned
 * as an RxJava Observable that sends nothing until subscribed. Five methods post URL-encoded forms
 * to fixed paths. The rest take the whole request address through @Url, so the caller builds both
 * path and query. Return type decides parsing: JsonElement leaves the body as a raw Gson tree, and
 * typed response classes are read by the converter of whichever Retrofit instance
 * ObvevexTalkService uses for that method.
 */
package com.obvevex.ayapatalk.service;

import com.obvevex.ayapatalk.service.model.Response.HotdialResponse;
import com.obvevex.ayapatalk.service.model.Response.ProfileResponse;
import com.obvevex.ayapatalk.service.model.Response.RecentCallHistoryResponse;
import com.obvevex.ayapatalk.service.model.Response.ShowNumberResponse;
import com.obvevex.ayapatalk.service.model.Response.SubscriberResponse;
import com.obvevex.ayapatalk.service.model.Response.TimezoneResponse;
import com.obvevex.ayapatalk.service.model.Response.TransactionResponse;
import com.obvevex.ayapatalk.service.model.Response.UpdateAccountResponse;
import com.google.gson.JsonElement;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface ObvevexTalkApi {

    /**
     * Interface fields are implicitly public static final, so this is a shared constant.
     */
    String ss ="";
    @FormUrlEncoded
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json",
            "Content-Type: application/x-www-form-urlencoded",
            "Accept-Charset: utf-8",
            "Authorization:{ss}"
    })
    @POST("/token")
    Observable<JsonElement> generateToken(
            @Field("Url") String url,
            @Field("grant_type") String agrant_type,
            @Field("username") String aphonenumber,
            @Field("password") String acountrycode
    );

    /**
     * The leading slash makes this path resolve from the host root, replacing any path in the base
     * URL.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/AddProfile")
    Observable<JsonElement> createProfile(
            @Field("Url") String url,
            @Field("Id") String aId,
            @Field("PhoneNumber") String aPhoneNumber,
            @Field("AccountNumber") String accountnumber,
            @Field("Country") String acountry,
            @Field("IMEI") String aimei,
            @Field("MobileType") String mobiletype
    );

    @GET
    Observable<ProfileResponse> getProfile(
            @Url String url
    );

    @FormUrlEncoded
    @POST("/api/Profiles/UpdateProfile")
    Observable<JsonElement> updateProfile(
            @Field("Url") String url,
            @Field("Id") String aId,
            @Field("PhoneNumber") String aPhoneNumber,
            @Field("AccountNumber") String accountnumber,
            @Field("Country") String acountry,
            @Field("IMEI") String aimei,
            @Field("Name") String aname,
            @Field("Email") String amail,
            @Field("MobileType") String amobiletype
    );

    /**
     * With no leading slash, this path resolves relative to the base URL's path. The parameters
     * map in order to 22 form fields, from Url through Template.
     */
    @FormUrlEncoded
    @POST("api/Customer")
    Observable<JsonElement> createAccount(
            @Field("Url") String url,
            @Field("TimeStamp") String timestampnum,
            @Field("Reseller") String ntreseller,
            @Field("Title") String nttitle,
            @Field("Fname") String ntfname,
            @Field("Lname") String ntlname,
            @Field("Addr1") String ntAdd1,
            @Field("Addr2") String ntAdd2,
            @Field("Addr3") String ntAdd3,
            @Field("Town") String nttown,
            @Field("Country") String ntcountry,
            @Field("Acc_password") String ntacc_password,
            @Field("Hometel") String nthometel,
            @Field("Mobile") String ntmobile,
            @Field("Fax") String ntfax,
            @Field("Src") String ntsrc,
            @Field("Worktel") String ntworktel,
            @Field("Email") String ntemail,
            @Field("DoB") String ntDoB,
            @Field("CoB") String ntCoB,
            @Field("PostCode") String ntPostCode,
            @Field("Template") String nttemplate
    );






    @GET
    Observable<JsonElement>viewSubscriberMobile(@Url String url);

    @GET
    Observable<JsonElement>getyellowusers(@Url String url);

    @GET
    Observable<JsonElement>viewSubscriberAccount(@Url String url);

    @GET
    Observable<JsonElement>viewPromotions(@Url String url);

    /**
     * A POST with no body parameter goes out with an empty request body, so any data must travel
     * in the URL query.
     */
    @POST
    Observable<JsonElement> saveUser(@Url String url);

    @POST
    Observable<JsonElement>updateCli(@Url String url);

    @POST
    Observable<JsonElement>topupVoucher(@Url String url);

    @POST
    Observable<JsonElement>addanotherCli(@Url String url);

    @POST
    Observable<JsonElement>topupCredit(@Url String url);

    @GET
    Observable<JsonElement>countryRates(@Url String url);

    @POST
    Observable<JsonElement>topupPromotion(@Url String url);

    /**
     * This relative path is joined onto the base URL's path, like createAccount.
     */
    @FormUrlEncoded
    @POST("api/Payment")
    Observable<JsonElement> paymentMake(
            @Field("Url") String url,
            @Field("AccountNumber") String accno,
            @Field("CrossReference") String crossref,
            @Field("Amount") String amount,
            @Field("Cvv") String cvv
    );

    /**
     * The converter of the Retrofit instance that created the proxy must be able to build a
     * TransactionResponse from the body.
     */
    @POST
    Observable<TransactionResponse> viewtransactionHistory(@Url String url);

    @POST
    Observable<RecentCallHistoryResponse> viewrecentcallHistory(@Url String url);

    @GET
    Observable<HotdialResponse>phonehotdial(@Url String url);

    @GET
    Observable<HotdialResponse>removehotdial(@Url String url);

    @GET
    Observable<UpdateAccountResponse>accountbalanceupdate(@Url String url);

    @GET
    Observable<HotdialResponse>phonehotdialupdate(@Url String url);

    @GET
    Observable<ShowNumberResponse>showAllCli(@Url String numRequest);

    @GET
    Observable<JsonElement>getcreditcards(@Url String url);

    @GET
    Observable<TimezoneResponse>gettimezone(@Url String url);

    /**
     * A bodiless POST parsed into a typed SubscriberResponse by whichever converter the proxy
     * carries.
     */
    @POST
    Observable<SubscriberResponse>accountBalance(@Url String balanceRequest);
}
