/**
 * Holds the text command codes as public static strings, one per field, with no methods, and other
 * code reads them by name. The fields are not final, so any class can reassign a code at run time,
 * and every later reader then sees the new value. All but one of the codes are five characters
 * long.
 */
public final class ProtocolCodes
{
	public static String loginCmd = "LOGIN";

	public static String sendTextCmd = "STEXT";

	public static String sendBuzzCmd = "SBUZZ";

	public static String changeStatusCmd = "CHGST";

	public static String inviteVibeCmd = "INVIB";

	public static String friendListCmd = "FRILS";

	public static String loadStatusCmd = "LSSTA";

	public static String logoutCmd = "LGOUT";

	public static String loginResponseCmd = "LINRS";

	public static String friendResponseCmd = "FRIRP";

	public static String getLeftCmd = "GETSL";

	public static String getRightCmd = "GETSR";

	public static String hostGotCmd  = "HGOTS";

	public static String newUserMatchCmd = "NEUMA";

	public static String offlineCmd = "OFFLI";

	public static String friendAddCmd = "FRADD";

	public static String friendDelCmd = "FRDEL";

	public static String authorizeCmd = "AFATH";

	public static String rejectFriendCmd = "REJFR";

	public static String acceptFriendCmd = "ACCFR";

	public static String inviteYouCmd = "INVYO";

	public static String sendGroupMsgCmd = "SGMSG";

	/**
	 * Unlike the other codes, this one has a digit among its letters, but it is still five
	 * characters long.
	 */
	public static String chatStyleCmd = "Y7CHS";

	public static String getFileListCmd = "GETFL";

	public static String confirmInviteCmd = "CFINV";

	public static String confirmAcceptInviteCmd = "CFAIV";

	public static String confirmDeclineCmd = "CFDEC";

	public static String confirmLogoffCmd = "CFLOF";

	public static String confirmLoginCmd = "CFLON";

	public static String confirmMsgCmd = "CFMSG";

	public static String getVasCmd = "GTVAS";

	public static String vasResultCmd = "VASRL";

	public static String getImageCmd = "GTIMG";

	public static String imageCmd = "IMAGE";

	public static String impersonateCmd = "IMPOS";

	public static String noActionCmd = "NOACT";

	public static String actedCmd = "ACTED";

	public static String getInventoryCmd = "GTINV";

	public static String inventoryCodeCmd = "INVCD";

	public static String getGameCmd = "GTGAM";

	public static String gameCodeCmd = "GAMCD";

	public static String scoreCodeCmd = "SCRCD";

	public static String luckyCodeCmd = "LKYCD";

	public static String pointsCmd = "BONUS";

	public static String loginFeedbackCmd = "LINFB";

	public static String outFeedbackCmd = "OUTFB";

	/**
	 * Holds the same text as loginFeedbackCmd, so any string equal to one of them is equal to the
	 * other as well.
	 */
	public static String loginFeedbackAltCmd = "LINFB";

	public static String favoriteAvailCmd = "FAVAI";

	public static String getUvtCmd = "GTUVT";

	public static String updateUvtCmd = "UPUVT";

	/**
	 * This is the only code with four characters, so a fixed five-character slice of input can
	 * never equal it.
	 */
	public static String vpayCmd = "VPAY";
}
