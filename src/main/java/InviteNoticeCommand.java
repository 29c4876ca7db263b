// 加邀群通知命令。
class InviteNoticeCommand
{
  private String name;
  
  // 操作参数。
  private String[] args;
  
  private String value;

  private String extra;

  public InviteNoticeCommand(String name, String[] args, String value, String extra)
  {
    // The args array is kept by reference, not copied, so later changes by the caller show up in
    // getArgsWithName.
    this.name = name;
    this.args = args;
    this.value = value;
    this.extra = extra;
  }

  // 返回命令名。
  public final String getName()
  {
    return this.name;
  }
  
  // 返回命令参数，包括命令名，注意命令名被放在最后一个参数。
  public final String[] getArgsWithName()
  {
    // Args must be non-null for its length to be read.
    String[] newArgs = new String[this.args.length + 1];
    // The bound equals args.length, which leaves the last slot for the name; e.g. args {"g1","u2"}
    // with name "join" give {"g1","u2","join"}.
    for(int index = 0; index < newArgs.length - 1; index++)
    {
      newArgs[index] = this.args[index];
    }
    newArgs[newArgs.length - 1] = this.name;
    return newArgs;
  }

  // 返回命令值。
  public final String getValue()
  {
    return this.value;
  }

  // 返回命令附加信息。
  public final String getExtra()
  {
    return this.extra;
  }
}
