/*
 * Maps one user_cli_list element holding a single required user_cli string; user_entry1 lists
 * these inline.
 */
package com.obvevex.ayapatalk.service.model.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "user_cli_list")
public class user_cli_list1 {
    @Element(name = "user_cli")
    public String user_cli;
}
