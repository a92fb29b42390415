package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * {@link VariableInfo} for {@link StatusTag}.
 */
public class StatusTei extends TagExtraInfo {

  /**
   * Pulls variable details from tag data.
   * @param data the <code>TagData</code> instance you can query the values you specified with
   *        your custom tag.
   */
  public VariableInfo[] getVariableInfo (TagData data) {
    List infos = new ArrayList ();
    // The variable is declared only when availableId is given. AT_END makes it visible after the
    // end tag, not inside the body.
    if (data.getAttribute ("availableId") != null) {
      infos.add (new VariableInfo (data.getAttributeString ("availableId"),
                                   "Boolean",
                                   true,
                                   VariableInfo.AT_END));
    }
    // Returns an empty array when no variable is declared.
    return (VariableInfo[]) infos.toArray (new VariableInfo[0]);
  }

}
