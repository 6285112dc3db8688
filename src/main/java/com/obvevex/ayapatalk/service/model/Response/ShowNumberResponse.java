/*
 * Simple XML mapping for a user-number listing: user_entry1 items sit inline under the root, each
 * with its own inline CLI list, beside status and credential elements; only error_msg may be
 * absent.
 */
package com.obvevex.ayapatalk.service.model.Response;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class ShowNumberResponse {
   @ElementList(inline = true)
    public List<user_entry1> user_entry;
    @Element(name = "request_status")
    public String request_status;
    @Element(name = "user_account")
    public String user_account;
    @Element(name = "user_authuser")
    public String user_authuser;
    @Element(name = "user_authpwd")
    public String user_authpwd;
    @Element(name = "transaction_id")
    public String transaction_id;
    @Element(name = "user_timestamp")
    public String user_timestamp;
    @Element(name = "error_msg", required = false)
    public String error_msg;
}
