package solberel.jmc.management.tags;

/**
 * A named, typed parameter given to a parameterized tag.
 */
public class Parameter {

  private String name;
  private Object value;
  private String type;

  /** A null type means <code>java.lang.String</code>. */
  public Parameter(String name, Object value, String type) {
    this.name = name;
    this.value = value;
    // After construction the type is never null, so callers can build operation signatures from it
    // directly.
    this.type = type != null ? type : "java.lang.String";
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  public String getType() {
    return type;
  }

}
