/*
 * Tells the JSP translator which scripting variables the offline-property-values tag declares, one
 * for each attribute given, so a page can use the List stored under id and the exception stored
 * under errorId.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class GetOfflinePropertyValuesTei extends TagExtraInfo {

    public VariableInfo[] getVariableInfo(TagData data) {
        List infos = new ArrayList();
        if (data.getAttribute("errorId") != null){
            infos.add(new VariableInfo(data.getAttributeString("errorId"),
                                       "java.lang.Throwable", true,
                                       VariableInfo.AT_END));        
        }
        
        // The list variable is in scope from the start tag on, while the error variable appears
        // only after the end tag.
        if (data.getAttribute("id") != null) {
            infos.add(new VariableInfo(data.getAttributeString("id"),
                                       "java.util.List", true,
                                       VariableInfo.AT_BEGIN));
        }
        return (VariableInfo[])infos.toArray(new VariableInfo[0]);
    }
    
}
