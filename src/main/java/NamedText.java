/**
 * Holds one string set at construction and returned by getText.
 */
class NamedText
{
  private String text;

  public NamedText(String s)
  {
    text = s;
  }

  public final String getText() {
    return text;
  }
}
