/*
 * Declares the List of server names that the servers-on-host tag stores under id as a new
 * scripting variable after the end tag; without id, nothing is declared.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class GetServersOnHostTei extends TagExtraInfo {

    public VariableInfo[] getVariableInfo(TagData data) {
        List infos = new ArrayList();
        if (data.getAttribute("id") != null) {
            infos.add(new VariableInfo(data.getAttributeString("id"),
                                       "java.util.List", true,
                                       VariableInfo.AT_END));
        }
        return (VariableInfo[])infos.toArray(new VariableInfo[0]);
    }
    
}
