/*
 * Declares up to two scripting variables for the file-listing tag, each visible after the end tag:
 * the FileInfo array stored under id and the parent directory path stored under parentDirId.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ListFilesTei extends TagExtraInfo {

    public VariableInfo[] getVariableInfo(TagData data) {
        List infos = new ArrayList();
        
        if (data.getAttribute("id") != null) {
            infos.add(new VariableInfo(data.getAttributeString("id"),
                                       "solberel.jmc.management.FileInfo[]", true,
                                       VariableInfo.AT_END));
        }
        
        // The parent directory string is empty when drive roots are listed or when the directory
        // has no parent.
        if (data.getAttribute("parentDirId") != null) {
            infos.add(new VariableInfo(data.getAttributeString("parentDirId"),
                                       "String", true,
                                       VariableInfo.AT_END));
        }
        
        return (VariableInfo[])infos.toArray(new VariableInfo[0]);
    }
    
}
