/**
 * Holds its third constructor argument as the value; the first two are ignored.
 */
class ValueHolder
{
  private String value;

  public ValueHolder(String key, String s1, String val)
  {
    value = val;
  }

  public final String getValue() {
    return value;
  }
}
