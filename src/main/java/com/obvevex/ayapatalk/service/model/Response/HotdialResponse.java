/*
 * Holds a hotdial reply as plain public string fields with no annotations, so status, error text
 * and numbers all stay unparsed text.
 */
package com.obvevex.ayapatalk.service.model.Response;

public class HotdialResponse {

    public String request_status;
    public String request_type;
    public String account;
    public String authuser;
    public String authpwd;
    public String transaction_id;
    public String timestamp;
    public String ddi;
    public String cli;
    public String error_msg;
}
