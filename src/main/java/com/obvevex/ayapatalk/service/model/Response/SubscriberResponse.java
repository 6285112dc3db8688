/*
 * Plain holder for a subscriber record as unannotated public strings; numeric and date values such
 * as credit, credit_limit, dob and cre_date are kept as text, so callers must parse them before
 * doing arithmetic or comparisons.
 */
package com.obvevex.ayapatalk.service.model.Response;

public class SubscriberResponse {
    public String request_status;
    public String error_msg;
    public String subscriber_account;
    public String subscriber_fname;
    public String subscriber_lname;
    public String subscriber_name;
    public String subscriber_type;
    public String subscriber_cre_date;
    public String subscriber_reseller;
    public String subscriber_password;
    public String subscriber_authuser;
    public String subscriber_authpwd;
    public String subscriber_email;
    public String subscriber_dob;
    public String subscriber_gender;
    public String subscriber_tel_business;
    public String subscriber_tel1;
    public String subscriber_tel2;
    /**
     * subscriber_mobile is the one field this class has that UpdateAccountResponse lacks; apart
     * from it the two classes declare the same fields in the same order.
     */
    public String subscriber_mobile;
    public String subscriber_fax;
    public String subscriber_addr1;
    public String subscriber_addr2;
    public String subscriber_addr3;
    public String subscriber_addr4;
    public String subscriber_addr5;
    public String subscriber_state;
    public String subscriber_postal_code;
    public String subscriber_credit_limit;
    public String subscriber_currency;
    public String subscriber_referred_by;
    public String subscriber_sales_code;
    public String subscriber_timestamp;
    public String subscriber_calls_day;
    public String subscriber_calls_mon;
    public String subscriber_credit;
    public String subscriber_chg_day;
    public String subscriber_chg_mon;
    public String subscriber_max_day;
    public String subscriber_max_mon;
    public String transaction_id;

}
