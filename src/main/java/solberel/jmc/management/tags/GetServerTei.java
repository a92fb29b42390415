/*
 * Declares a new Server scripting variable named by the server-lookup tag's id attribute, visible
 * after the end tag, matching the Server object that tag stores in page scope.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class GetServerTei extends TagExtraInfo {

    public VariableInfo[] getVariableInfo(TagData data) {
        List infos = new ArrayList();
        if (data.getAttribute("id") != null) {
            infos.add(new VariableInfo(data.getAttributeString("id"),
                                       "solberel.jmc.management.Server", true,
                                       VariableInfo.AT_END));
        }
        return (VariableInfo[])infos.toArray(new VariableInfo[0]);
    }
    
}
