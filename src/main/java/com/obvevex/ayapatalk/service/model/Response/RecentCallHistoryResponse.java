/*
 * Simple XML mapping for a call-history reply: call_record1 items listed inline under the root,
 * plus request metadata elements. Every annotated element except error_msg is required, so a reply
 * missing any of them fails to deserialize.
 */
package com.obvevex.ayapatalk.service.model.Response;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class RecentCallHistoryResponse {

   /**
    * Inline list: each call_record element sits directly under the root with no wrapping list
    * element.
    */
   @ElementList(inline = true)
    public List<call_record1> call_record;
    @Element(name = "request_status")
    public String request_status;
    @Element(name = "request_type")
    public String request_type;
    @Element(name = "account")
    public String account;
    @Element(name = "authuser")
    public String authuser;
    @Element(name = "authpwd")
    public String authpwd;
    @Element(name = "transaction_id")
    public String transaction_id;
    @Element(name = "timestamp")
    public String timestamp;
    @Element(name = "fromdate")
    public String fromdate;
    @Element(name = "todate")
    public String todate;
    @Element(name = "reccount")
    public String reccount;

    @Element(name = "error_msg", required = false)
    public String error_msg;
}
