/*
 * Declares the configuration object, typed as JMCConfiguration, as a scripting variable named by
 * id, visible after the tag ends. Nothing is declared when id is absent.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class GetConfigurationTei extends TagExtraInfo
{
	public VariableInfo[] getVariableInfo(TagData data)
	{
		List infos = new ArrayList();

		if (data.getAttribute("id") != null)
		{
			infos.add(new VariableInfo(data.getAttributeString("id"), "solberel.jmc.management.JMCConfiguration", true, VariableInfo.AT_END));
		}

		return (VariableInfo[])infos.toArray(new VariableInfo[0]);
	}
}
