/*
 * Holds one chat's state: the owner's profile, the text typed, the wrapped lines shown and their
 * scroll offset, and, for group rooms, their key and members.
 */
import java.util.Vector;

final class ChatRoom 
{
  public ProfileData owner;
  
  public Vector entries;
  
  // 用户最近一次键入的内容。
  public String text;
  
  // 用户最近一次键入的内容的长度。
  public byte textLength;

  public boolean active;

  public byte mode;
  
  public ChatInfo playerInfo;
  
  public byte level;
  
  public byte position;
  
  public Vector history = null;
  
  public String title;
  
  public String subtitle;
  
  public Vector members;
  
  /**
   * Each line starts with a two-character tag that paint strips off, and own lines carry "-2".
   */
  public Vector messages = new Vector();
  
  public byte scrollOffset;
  
  public int channelType;
  
  public int colorIndex;
  
  public boolean isGroup;
  
  public String roomKey;

  public ChatRoom(ProfileData ps) 
  {
    this.textLength = 0;
    this.mode = 2;
    this.playerInfo = new ChatInfo();
    this.text = "";
    this.subtitle = "";
    this.owner = ps;
    this.entries = new Vector();
    this.level = 0;
    this.position = 0;
    this.active = false;
    this.history = new Vector();
  }
}
