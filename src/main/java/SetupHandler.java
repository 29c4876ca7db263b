// 群体设置命令处理程序。
final class SetupHandler implements Parser
{
  public final Object parse(String body)
  {
    // 获取群体设置的各命令参数。
    String dataString = body.substring(body.indexOf(":") + 1);
    String[] args = StringSplitter.split(dataString, ',');
    String groupId = args[0];
    String memberId = args[1];
    // The offset skips groupId, memberId and their two commas, so the value is the rest of the
    // payload, commas included; e.g. "g,m,a,b" gives "a,b".
    String setupValue = dataString.substring(groupId.length() + memberId.length() + 2, dataString.length());
    return new BuzzMessage(groupId, memberId, setupValue);
  }
}
