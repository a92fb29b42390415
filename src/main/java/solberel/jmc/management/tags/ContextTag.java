/*
 * Body tag that only supplies an object context to nested tags, through getContainedContext. It
 * writes its evaluated body unchanged to the enclosing output.
 */
package solberel.jmc.management.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import solberel.util.RB;

public class ContextTag extends ObjectSpecifyingTag
{ 
		public ObjectContext getContainedContext() throws JspTagException
		{
				return getObjectContext();
		}

		public int doAfterBody() throws JspException
		{
				try
				{
						// The buffered body is copied to the enclosing writer and then cleared.
						// SKIP_BODY means the body is evaluated once.
						getPreviousOut().print(getBodyContent().getString());
						getBodyContent().clearBody();

						return SKIP_BODY;
				}
				catch (IOException ex)
				{
						// A write failure becomes a tag exception with a localized message that
						// carries the cause's message.
						throw new JspTagException(RB.getString(this, "ContextTag.genericException", ex.getMessage()));
				}
		}

}
