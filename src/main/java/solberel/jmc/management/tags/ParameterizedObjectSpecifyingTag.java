package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.List;

/**
 * An object specifying tag that takes parameters from nested parameter tags.
 */
public abstract class ParameterizedObjectSpecifyingTag extends ObjectSpecifyingTag {

  /** The parameters in the order given; null until one is added. */
  protected List parameters;

  /** Adds a parameter. */
  public void addParameter(Parameter parameter) {
    if (parameters == null) {
      parameters = new ArrayList();
    }
    parameters.add(parameter);
  }

  /** Removes all parameters. */
  public void clearParameters() {
    // Resetting to null restores the state from before the first add.
    parameters = null;
  }

}
