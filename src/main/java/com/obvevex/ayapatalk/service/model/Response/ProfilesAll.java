/*
 * Simple XML mapping for a profile list: profiles1 items sit inline under the root beside a
 * required Profile element.
 */
package com.obvevex.ayapatalk.service.model.Response;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class ProfilesAll {
   @ElementList(inline = true)
    public List<profiles1> profile_record;
    @Element(name = "Profile")
    public String Profile;
}
