/*
 * Holds one shared profile of the running handset, built when the class loads. It first works out
 * a vendor family and a model. It then asks a canvas for key names to pick the raw codes of the
 * soft keys, options, clear and an extra key. mapKeyCode turns any raw key code into the
 * application's own constants using those detected codes. The constructor must detect the platform
 * before the key codes, because every key detector branches on the platform string.
 */
import javax.microedition.lcdui.Canvas;

public final class DeviceProfile
{
	public static DeviceProfile getInstance() {
		return DeviceProfile.INSTANCE;
	}

	private static final DeviceProfile INSTANCE;
	private final Canvas canvas;
	private final String platform;
	private final String model;
	/**
	 * Detected raw key codes; 0 means no key of that kind was assigned for this platform.
	 */
	private int leftKey;
	private int rightKey;
	private int optionsKey;
	private int clearKey;
	private int extraKey;

	private DeviceProfile() {
		// The canvas must exist before detection, since the key detectors read key names through
		// it.
		this.canvas = new KeyCanvas(this);
		this.platform = detectPlatform();
		this.model = detectModel();
		this.leftKey = this.detectLeftSoftKey();
		this.rightKey = this.detectRightSoftKey();
		this.optionsKey = this.detectOptionsKey();
		this.clearKey = this.detectClearKey();
		this.extraKey = this.detectExtraKey();
	}

	// Identifies the vendor from the platform property or from vendor-specific API classes.
	private static String detectPlatform() {
		// If the property is null, indexOf throws and the catch lets detection fall through to
		// probing for classes.
		try {
			final String property = System.getProperty("microedition.platform");
			if (property.indexOf("Nokia") != -1) {
				return "nokia";
			}
			if (property.indexOf("SonyEricsson") != -1) {
				return "SE";
			}
		}
		catch (Throwable t) {}
		// Tries vendor-specific classes with Class.forName, and the first one that loads decides
		// the family; when none load the result is "NA".
		try {
			Class.forName("com.samsung.util.Vibration");
			return "samsung";
		}
		catch (Throwable t2) {
			try {
				Class.forName("com.motorola.multimedia.Vibrator");
				return "motorola";
			}
			catch (Throwable t3) {
				try {
					Class.forName("com.motorola.graphics.j3d.Effect3D");
					return "motorola";
				}
				catch (Throwable t4) {
					try {
						Class.forName("com.motorola.multimedia.Lighting");
						return "motorola";
					}
					catch (Throwable t5) {
						try {
							Class.forName("com.motorola.multimedia.FunLight");
							return "motorola";
						}
						catch (Throwable t6) {
							try {
								Class.forName("com.siemens.mp.io.File");
								return "siemens";
							}
							catch (Throwable t7) {
								try {
									Class.forName("mmpp.media.MediaPlayer");
									return "LG";
								}
								catch (Throwable t8) {
									try {
										Class.forName("mmpp.phone.Phone");
										return "LG";
									}
									catch (Throwable t9) {
										try {
											Class.forName("mmpp.lang.MathFP");
											return "LG";
										}
										catch (Throwable t10) {
											try {
												Class.forName("mmpp.media.BackLight");
												return "LG";
											}
											catch (Throwable t11) {
												return "NA";
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the whole platform property when it names one of two recognised vendors; otherwise
	 * returns device.model, or "NA" when that is null, empty or throws.
	 */
	private static String detectModel() {
		try {
			final String property = System.getProperty("microedition.platform");
			if (property.indexOf("Nokia") != -1) {
				return property;
			}
			if (property.indexOf("SonyEricsson") != -1) {
				return property;
			}
			try {
				final String property2 = System.getProperty("device.model");
				if (property2 == null || property2.equals("")) {
					return "NA";
				}
				return property2;
			}
			catch (Throwable t) {
				return "NA";
			}
		}
		catch (Throwable t2) {
			return "NA";
		}
	}

	/**
	 * Gives platform and model joined by a colon, for example "NA:NA" when nothing could be
	 * detected.
	 */
	public final String describe() {
		return this.platform + ":" + this.model;
	}

	/**
	 * For the family that probes key names, codes -21, 21 and -20 are checked in that order, first
	 * for a name with SOFT and 1 and then for SOFT and LEFT. With none matching it falls back to
	 * -21. For example, if getKeyName(-21) gives "SOFT1", the result is -21. Other families get
	 * fixed codes, and any exception yields -6.
	 */
	private int detectLeftSoftKey() {
		try {
			if (this.platform.equals("motorola")) {
				String s = "";
				try {
					// getKeyName throws IllegalArgumentException for a code the device does not
					// know; the name then stays empty and matches no test.
					s = this.canvas.getKeyName(-21).toUpperCase();
				}
				catch (IllegalArgumentException ex) {}
				String s2 = "";
				try {
					s2 = this.canvas.getKeyName(21).toUpperCase();
				}
				catch (IllegalArgumentException ex2) {}
				String s3 = "";
				try {
					s3 = this.canvas.getKeyName(-20).toUpperCase();
				}
				catch (IllegalArgumentException ex3) {}
				if (s.indexOf("SOFT") >= 0 && s.indexOf("1") >= 0) {
					return -21;
				}
				if (s2.indexOf("SOFT") >= 0 && s2.indexOf("1") >= 0) {
					return 21;
				}
				if (s3.indexOf("SOFT") >= 0 && s3.indexOf("1") >= 0) {
					return -20;
				}
				if (s.indexOf("SOFT") >= 0 && s.indexOf("LEFT") >= 0) {
					return -21;
				}
				if (s2.indexOf("SOFT") >= 0 && s2.indexOf("LEFT") >= 0) {
					return 21;
				}
				if (s3.indexOf("SOFT") >= 0 && s3.indexOf("LEFT") >= 0) {
					return -20;
				}
				return -21;
			}
			else if (this.platform.equals("nokia")) {
				return -6;
			}
			else if (this.platform.equals("samsung")) {
				return -6;
			}
			else if (this.platform.equals("siemens")) {
				return -1;
			}
			else if (this.platform.equals("SE")) {
				return -6;
			}
			else {
				if (!this.platform.equals("NA")) {
					return -6;
				}
				return -6;
			}
		}
		catch (Throwable t) {
			return -6;
		}
	}

	/**
	 * Probes key names the same way for the right soft key, preferring SOFT with 2 over SOFT with
	 * RIGHT; -7 is the fallback and the result on any exception.
	 */
	private int detectRightSoftKey() {
		try {
			if (this.platform.equals("motorola")) {
				String s = "";
				try {
					s = this.canvas.getKeyName(21).toUpperCase();
				}
				catch (IllegalArgumentException ex) {}
				String s2 = "";
				try {
					s2 = this.canvas.getKeyName(-22).toUpperCase();
				}
				catch (IllegalArgumentException ex2) {}
				String s3 = "";
				try {
					s3 = this.canvas.getKeyName(22).toUpperCase();
				}
				catch (IllegalArgumentException ex3) {}
				if (s2.indexOf("SOFT") >= 0 && s2.indexOf("2") >= 0) {
					return -22;
				}
				if (s.indexOf("SOFT") >= 0 && s.indexOf("2") >= 0) {
					return -22;
				}
				if (s3.indexOf("SOFT") >= 0 && s3.indexOf("2") >= 0) {
					return 22;
				}
				if (s2.indexOf("SOFT") >= 0 && s2.indexOf("RIGHT") >= 0) {
					return -21;
				}
				if (s.indexOf("SOFT") >= 0 && s.indexOf("RIGHT") >= 0) {
					return 22;
				}
				if (s3.indexOf("SOFT") >= 0 && s3.indexOf("RIGHT") >= 0) {
					return -22;
				}
				return -7;
			}
			else if (this.platform.equals("nokia")) {
				return -7;
			}
			else if (this.platform.equals("samsung")) {
				return -7;
			}
			else if (this.platform.equals("siemens")) {
				// In this branch code -4 is kept only when its name holds SOFT together with 4 or
				// RIGHT; otherwise -7.
				final String upperCase = this.canvas.getKeyName(-4).toUpperCase();
				if (upperCase.indexOf("SOFT") >= 0) {
					if (upperCase.indexOf("4") >= 0) {
						return -4;
					}
					if (upperCase.indexOf("RIGHT") >= 0) {
						return -4;
					}
				}
				return -7;
			}
			else if (!this.platform.equals("SE")) {
				if (this.platform.equals("NA")) {
					for (int i = -125; i <= 125; ++i) {
						// Steps past 0 so getKeyName is never asked for code 0; the scan resumes
						// at 1.
						if (i == 0) {
							++i;
						}
						final String upperCase2 = this.canvas.getKeyName(i).toUpperCase();
						if (upperCase2.indexOf("SOFT") >= 0 && (upperCase2.indexOf("2") >= 0 || upperCase2.indexOf("4") >= 0 || upperCase2.indexOf("RIGHT") >= 0)) {
							return -7;
						}
					}
					return -7;
				}
				return -7;
			}
			else {
				return -7;
			}
		}
		catch (Throwable t) {
			return -7;
		}
	}

	/**
	 * Options key: two families keep a probed code only if its name contains SOFT, one family gets
	 * a fixed -10, and the rest get 0.
	 */
	private int detectOptionsKey() {
		try {
			if (this.platform.equals("motorola")) {
				if (this.canvas.getKeyName(-23).toUpperCase().indexOf("SOFT") >= 0) {
					return -23;
				}
				return 0;
			}
			else if (this.platform.equals("nokia")) {
				if (this.canvas.getKeyName(-5).toUpperCase().indexOf("SOFT") >= 0) {
					return -5;
				}
				return 0;
			}
			else {
				if (this.platform.equals("samsung")) {
					return 0;
				}
				if (this.platform.equals("siemens")) {
					return 0;
				}
				if (this.platform.equals("SE")) {
					return -10;
				}
				return 0;
			}
		}
		catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * Clear key is -8 or 0 depending on family, and -8 whenever detection throws.
	 */
	private int detectClearKey() {
		try {
			if (this.platform.equals("motorola")) {
				return 0;
			}
			else if (this.platform.equals("nokia")) {
				if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
					return -8;
				}
				return -8;
			}
			else if (this.platform.equals("samsung")) {
				if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
					return -8;
				}
				return 0;
			}
			else {
				if (this.platform.equals("siemens")) {
					return 0;
				}
				if (this.platform.equals("SE")) {
					if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
						return -8;
					}
					if (this.canvas.getKeyName(-8).toUpperCase().indexOf("C") >= 0) {
						return -8;
					}
					return -8;
				}
				else {
					return 0;
				}
			}
		}
		catch (Throwable t) {
			return -8;
		}
	}

	/**
	 * Only one family gets an extra key (-11); all others, and any failure, give 0.
	 */
	private int detectExtraKey() {
		try {
			if (this.platform.equals("motorola")) {
				return 0;
			}
			if (this.platform.equals("nokia")) {
				return 0;
			}
			if (this.platform.equals("samsung")) {
				return 0;
			}
			if (this.platform.equals("siemens")) {
				return 0;
			}
			if (this.platform.equals("SE")) {
				return -11;
			}
			return 0;
		}
		catch (Throwable t) {
			return 0;
		}
	}

	// Maps a raw device key code to the application's own key constants.
	public final int mapKeyCode(final int i) {
		// Character codes '0' to '9' (48 to 57) map to 200 to 209, '*' to 212 and '#' to 211. For
		// example, 53 ('5') returns 205.
		switch (i) {
			case 48: {
				return 200;
			}
			case 49: {
				return 201;
			}
			case 50: {
				return 202;
			}
			case 51: {
				return 203;
			}
			case 52: {
				return 204;
			}
			case 53: {
				return 205;
			}
			case 54: {
				return 206;
			}
			case 55: {
				return 207;
			}
			case 56: {
				return 208;
			}
			case 57: {
				return 209;
			}
			case 42: {
				return 212;
			}
			case 35: {
				return 211;
			}
			default: {
				// Checks run left, right, clear, extra, options, so if two detected fields share a
				// code the earlier check wins.
				if (i == this.leftKey) {
					return -201;
				}
				if (i == this.rightKey) {
					return -202;
				}
				if (i == this.clearKey) {
					return -204;
				}
				if (i == this.extraKey) {
					return -205;
				}
				if (i == this.optionsKey) {
					return -203;
				}
				if (i == -50) {
					return -207;
				}
				try {
					// Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE (1, 6, 2, 5, 8) map to
					// 221 to 225; any other action gives 254.
					final int gameAction = this.canvas.getGameAction(i);
					if (gameAction == 1) {
						return 221;
					}
					if (gameAction == 6) {
						return 222;
					}
					if (gameAction == 2) {
						return 223;
					}
					if (gameAction == 5) {
						return 224;
					}
					if (gameAction == 8) {
						return 225;
					}
					return 254;
				}
				catch (IllegalArgumentException ex) {
					// A code the canvas rejects is treated like any unrecognised key, giving 254.
					return 254;
				}
			}
		}
	}

	static {
		// Runs once at class load, so getInstance returns this same object on every call.
		INSTANCE = new DeviceProfile();
	}
}
