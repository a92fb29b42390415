/*
 * Declares up to two scripting variables: a Throwable under errorId and a result under id. The
 * result's type comes from the "type" attribute and defaults to String.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ErrorAndTypedReturnTei extends TagExtraInfo
{
	public VariableInfo[] getVariableInfo(TagData data)
	{
		List infos = new ArrayList();

		if (data.getAttribute("errorId") != null)
		{
			infos.add(new VariableInfo(data.getAttributeString("errorId"), "java.lang.Throwable", true, VariableInfo.AT_END));
		}

		if (data.getAttribute("id") != null)
		{
			String type = data.getAttributeString("type");
			// An empty type is treated like a missing one, so the variable is declared as String.
			if ((type == null) || (type.length() == 0))
			{
				type = "java.lang.String";
			}

			// AT_BEGIN makes the result visible from the start tag onward, while the error
			// variable is visible only after the tag ends.
			infos.add(new VariableInfo(data.getAttributeString("id"), type, true, VariableInfo.AT_BEGIN));
		}

		return (VariableInfo[])infos.toArray(new VariableInfo[0]);
	}
}
