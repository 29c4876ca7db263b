/**
 * Holds the command codes as public static String fields, one per message kind, each exactly five
 * capital letters or digits. The fields are not final, so any code in the program can reassign
 * one, and every later read sees the new text. None of the methods shown read them.
 */
public final class CommandCodes {

	public static String loginCode = "LOGIN";

	public static String sendTextCode = "STEXT";

	public static String sendBuzzCode = "SBUZZ";

	public static String changeStatusCode = "CHGST";

	public static String inviteCode = "INVIB";

	public static String friendListCode = "FRILS";

	public static String listStatusCode = "LSSTA";

	public static String logoutCode = "LGOUT";

	public static String loginResponseCode = "LINRS";

	public static String friendReplyCode = "FRIRP";

	public static String getStatusLeftCode = "GETSL";

	public static String getStatusRightCode = "GETSR";

	public static String hasGotStatusCode = "HGOTS";

	public static String neuMaCode = "NEUMA";

	public static String offlineCode = "OFFLI";

	public static String addFriendCode = "FRADD";

	public static String deleteFriendCode = "FRDEL";

	public static String authCode = "AFATH";

	public static String rejectFriendCode = "REJFR";

	public static String acceptFriendCode = "ACCFR";

	public static String inviteYouCode = "INVYO";

	public static String sendGroupMessageCode = "SGMSG";

	public static String y7ChatStatusCode = "Y7CHS";

	public static String getFriendListCode = "GETFL";

	public static String confirmInviteCode = "CFINV";

	public static String confirmAutoInviteCode = "CFAIV";

	public static String confirmDeclineCode = "CFDEC";

	public static String confirmLogoffCode = "CFLOF";

	public static String confirmLogonCode = "CFLON";

	public static String confirmMessageCode = "CFMSG";

	public static String getVasCode = "GTVAS";

	public static String vasReplyCode = "VASRL";

	public static String getImageCode = "GTIMG";

	public static String imageCode = "IMAGE";

	public static String imagePositionCode = "IMPOS";

	public static String noActionCode = "NOACT";

	public static String actedCode = "ACTED";

	public static String getInvCode = "GTINV";

	public static String invReplyCode = "INVCD";

	public static String getGameCode = "GTGAM";

	public static String gameCode = "GAMCD";

	public static String scoreCode = "SCRCD";

	public static String linkFeedbackCode = "LINFB";

	public static String outFeedbackCode = "OUTFB";

	/**
	 * Holds the same text as linkFeedbackCode, so comparing a message code by value cannot tell
	 * these two apart.
	 */
	public static String linkFeedbackAltCode = "LINFB";

	public static String favoriteAvailableCode = "FAVAI";

	public static String getUvtCode = "GTUVT";

	public static String updateUvtCode = "UPUVT";

}
