import java.util.Vector;

final class Browser 
{
  public Record owner;
  
  public Vector entries;
  
  // 用户最近一次键入的内容。
  public String input;
  
  // 用户最近一次键入的内容的长度。
  public byte inputLength;

  public boolean active;

  public byte mode;
  
  public ChatInfo info;
  
  public byte level;
  
  public byte position;
  
  public Vector history = null;
  
  public String title;
  
  public String subtitle;

  public Browser(Record ps) 
  {
    this.inputLength = 0;
    this.mode = 2;
    this.info = new ChatInfo();
    this.input = "";
    this.subtitle = "";
    this.owner = ps;
    this.entries = new Vector();
    this.level = 0;
    this.position = 0;
    this.active = false;
    this.history = new Vector();
  }
}
