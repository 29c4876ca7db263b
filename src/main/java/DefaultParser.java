// 默认协议解析程序。
final class DefaultParser implements Parser
{
  public final Object parse(String body)
  {
    String dateString = body.substring(body.indexOf(":") + 1);
    String[] properties = StringSplitter.split(dateString, ',');
    int id = Integer.parseInt(properties[0]);
    String ip = properties[1];
    // Only the port is trimmed before parsing.
    int port = Integer.parseInt(properties[2].trim());
    return new ServerAddress(id, ip, port);
  }
}
