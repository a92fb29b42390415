/*
 * Declares a Throwable scripting variable under the errorId attribute, visible after the tag ends.
 * Nothing is declared when errorId is absent.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ErrorTei extends TagExtraInfo
{
	public VariableInfo[] getVariableInfo(TagData data)
	{
		List infos = new ArrayList();

		if (data.getAttribute("errorId") != null)
		{
			infos.add(new VariableInfo(data.getAttributeString("errorId"), "java.lang.Throwable", true, VariableInfo.AT_END));
		}

		return (VariableInfo[])infos.toArray(new VariableInfo[0]);
	}
}
