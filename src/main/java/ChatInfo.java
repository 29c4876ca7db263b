// 群体资料。
final class ChatInfo 
{
  // 群体名称。
  public String name = "";
  
  // 群体地址。
  public String address = "";

  // 群体状况。
  public String status = "";

  public ChatInfo()
  {
  }
}
