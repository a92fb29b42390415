/*
 * Declares the scripting variables for CheckServerTag: a List under readOnlyFilesId and a Boolean
 * under directoryExistsId, each only when its attribute is given.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class CheckServerTei extends TagExtraInfo
{
	public VariableInfo[] getVariableInfo(TagData data)
	{
		List infos = new ArrayList();

		if (data.getAttribute("readOnlyFilesId") != null)
		{
			// AT_END makes the variable visible after the tag closes, which matches the tag
			// setting it in doStartTag and skipping its body.
			infos.add(new VariableInfo(data.getAttributeString("readOnlyFilesId"), "java.util.List", true, VariableInfo.AT_END));
		}

		if (data.getAttribute("directoryExistsId") != null)
		{
			infos.add(new VariableInfo(data.getAttributeString("directoryExistsId"), "java.lang.Boolean", true, VariableInfo.AT_END));
		}

		return (VariableInfo[])infos.toArray(new VariableInfo[0]);
	}
}
