// 群体资料。
final class ChatInfo 
{
  // 群体名称。
  public String name = "";
  
  // 等级。
  public String level = "";

  // 群体状况。
  public String status = "";

  public ChatInfo()
  {
  }
}
