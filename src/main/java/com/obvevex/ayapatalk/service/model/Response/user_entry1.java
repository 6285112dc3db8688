/*
 * Simple XML mapping for one user_entry item of ShowNumberResponse's inline list. Name, state, pin
 * and serial are required; callback and SIP credentials may be absent and then stay null.
 */
package com.obvevex.ayapatalk.service.model.Response;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "user_entry")
public class user_entry1 {


    @Element(name = "user_name")
    public String user_name;
    @Element(name = "user_state")
    public String user_state;
    @Element(name = "user_pin")
    public String user_pin;
    @Element(name = "user_serial")
    public String user_serial;
    @Element(name = "user_callback", required = false)
    public String user_callback;
    @Element(name = "user_sip_username", required = false)
    public String user_sip_username;
    @Element(name = "user_sip_password", required = false)
    public String user_sip_password;
    /**
     * Inline: user_cli_list elements sit directly inside user_entry, one per CLI, with no wrapper.
     */
    @ElementList(inline = true)
    public List<user_cli_list1> user_cli_list;
}
