/*
 * Simple XML mapping for one call_record element, the item type of RecentCallHistoryResponse's
 * inline list; all seven child elements are required and kept as strings, including duration and
 * charge.
 */
package com.obvevex.ayapatalk.service.model.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "call_record")
public class call_record1 {
    @Element(name = "call_ref")
    public String call_ref;
    @Element(name = "connect_date")
    public String connect_date;
    @Element(name = "orig_number")
    public String orig_number;
    @Element(name = "dest_number")
    public String dest_number;
    @Element(name = "dest_name")
    public String dest_name;
    @Element(name = "duration")
    public String duration;
    @Element(name = "charge")
    public String charge;
}
