// 群体通知命令处理程序。
final class JoinHandler implements Parser
{
  public final Object parse(String body)
  {
    // 第二个字段可能不存在。
    String dataString = body.substring(body.indexOf(":") + 1);
    String[] args = StringSplitter.split(dataString, ',');
    String groupId = "";
    String memberId = "";
    // If the split yields fewer than two fields, the index error is caught and any id not reached
    // stays empty. Only memberId is trimmed.
    try
    {
      groupId = args[0];
      memberId = args[1].trim();
    }
    catch(ArrayIndexOutOfBoundsException ex)
    {
    }
    return new InviteDeclinedMessage(groupId, memberId);
  }
}
