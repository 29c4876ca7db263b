/*
 * Identifies the handset maker and model once, then works out which raw key codes that device uses
 * for its soft, options, clear and extra keys, and translates raw key presses into the program's
 * own key numbers. The single instance is built when the class loads, and its fields initialize in
 * declaration order, so the canvas and platform tag exist before the key finders, which read both,
 * run. Maker detection checks the microedition.platform property first and then probes for
 * vendor-specific classes. Each key finder branches on the resulting tag, and mapKeyCode compares
 * incoming codes against the stored results.
 */
import javax.microedition.lcdui.Canvas;

public final class DevicePlatform {
	private static final DevicePlatform instance = new DevicePlatform();
	/**
	 * Used to query key names and game actions; it is declared before the key fields because their
	 * initializers call getKeyName on it.
	 */
	private final Canvas canvas = new KeyCanvas(this);
	/**
	 * One of nokia, SE, samsung, motorola, siemens, LG or NA; every key finder branches on this
	 * tag, so it must be declared before them.
	 */
	private final String platform = detectPlatform();
									
	private final String deviceModel = detectDeviceModel();
	/**
	 * Raw device key codes; the finders return 0 when they find no such key, and mapKeyCode tests
	 * these fields in a fixed order.
	 */
	private int softLeftKey = findLeftSoftKey();
	private int softRightKey = findRightSoftKey();
	private int optionsKey = findOptionsKey();
	private int clearKey = findClearKey();
	private int extraKey = findExtraKey();

	private DevicePlatform() {
	}

	/**
	 * Returns the first maker whose test succeeds, and the platform string is checked before any
	 * class probe, so a Nokia or Sony Ericsson string wins even if a vendor class also loads. If
	 * the property is null, indexOf throws, the catch swallows it and the class probes run
	 * instead.
	 */
	private static String detectPlatform() {
		// Nokia / Sony Ericsson
		try {
            String plat = System.getProperty("microedition.platform");
			if (plat.indexOf("Nokia") != -1) {
				return "nokia";
			} else if (plat.indexOf("SonyEricsson") != -1) {
				return "SE";
			}
		} catch (Throwable e) {
		}

		// Samsung
		try {
			// Class.forName throws when the class is absent on this device, and the catch turns
			// that into moving on to the next probe.
			Class.forName("com.samsung.util.Vibration");
			return "samsung";
		} catch (Throwable e) {
		}

		// Motorola
		try {
			Class.forName("com.motorola.multimedia.Vibrator");
			return "motorola";
		} catch (Throwable e) {

			// Each Motorola class is tried only when the previous one failed to load; finding any
			// one of them is enough.
			try {
				Class.forName("com.motorola.graphics.j3d.Effect3D");
				return "motorola";
			} catch (Throwable e1) {

				try {
					Class.forName("com.motorola.multimedia.Lighting");
					return "motorola";
				} catch (Throwable e2) {

					try {
						Class.forName("com.motorola.multimedia.FunLight");
						return "motorola";
					} catch (Throwable e3) {
					}
				}
			}
		}

		// Siemens
		try {
			Class.forName("com.siemens.mp.io.File");
			return "siemens";
		} catch (Throwable e) {
		}
		// LG
		try {
			Class.forName("mmpp.media.MediaPlayer");
			return "LG";
		} catch (Throwable e) {
		}

		try {
			Class.forName("mmpp.phone.Phone");
			return "LG";
		} catch (Throwable e) {
		}

		try {
			Class.forName("mmpp.lang.MathFP");
			return "LG";
		} catch (Throwable e) {
		}
		try {
			Class.forName("mmpp.media.BackLight");
			return "LG";
		} catch (Throwable e) {
		}

		// Reached when the property names neither maker and none of the probed classes load.
		return "NA";

	}

	/**
	 * For Nokia and Sony Ericsson the whole platform string is the model, and other devices use
	 * device.model. A null microedition.platform throws inside indexOf and lands in the catch, so
	 * device.model is then never read and the result is NA.
	 */
	private static String detectDeviceModel() {
		try {
            String plat = System.getProperty("microedition.platform");
			if (plat.indexOf("Nokia") != -1) {
				return plat;
			} else if (plat.indexOf("SonyEricsson") != -1) {
				return plat;
			}

            String devModel = System.getProperty("device.model");
			if (devModel == null || devModel.equals("")) {
				return "NA";
			}
			return devModel;
		} catch (Throwable e) {
			return "NA";
		}
	}

	/**
	 * Joins the two detected values with a colon, e.g. samsung:NA on a Samsung whose device.model
	 * is absent.
	 */
	public final String describe() {
		return new StringBuffer().append(platform).append(":")
				.append(deviceModel).toString();
	}

	/**
	 * On Motorola it reads the names of codes -21, 21 and -20 and tries all three for SOFT plus 1
	 * before any of them for SOFT plus LEFT, falling back to -21. Siemens gets -1, and every other
	 * tag and any exception get -6.
	 */
	private int findLeftSoftKey() {
		try {
			// Motorola devices
			if (platform.equals("motorola")) {
				String nameM21;
				String name21;
				String nameM20;
				// getKeyName throws IllegalArgumentException for a code the device does not map;
				// the empty name then fails every test below.
				try {
					nameM21 = canvas.getKeyName(-21).toUpperCase();
				} catch (IllegalArgumentException e) {
					nameM21 = "";
				}
				try {
					name21 = canvas.getKeyName(21).toUpperCase();
				} catch (IllegalArgumentException e) {
					name21 = "";
				}
				try {
					nameM20 = canvas.getKeyName(-20).toUpperCase();
				} catch (IllegalArgumentException e) {
					nameM20 = "";
				}
				if ((nameM21.indexOf("SOFT") >= 0) && (nameM21.indexOf("1") >= 0)) {
					return -21;
				}
				if ((name21.indexOf("SOFT") >= 0) && (name21.indexOf("1") >= 0)) {
					return 21;
				}
				if ((nameM20.indexOf("SOFT") >= 0) && (nameM20.indexOf("1") >= 0)) {
					return -20;
				}
				if ((nameM21.indexOf("SOFT") >= 0) && (nameM21.indexOf("LEFT") >= 0)) {
					return -21;
				}
				if ((name21.indexOf("SOFT") >= 0) && (name21.indexOf("LEFT") >= 0)) {
					return 21;
				}
				if ((nameM20.indexOf("SOFT") >= 0) && (nameM20.indexOf("LEFT") >= 0)) {
					return -20;
				}

				return -21;
			}

			// Nokia devices
			if (platform.equals("nokia")) {
				return -6;
			}

			// Samsung devices
			if (platform.equals("samsung")) {
				return -6;
			}

			// Siemens devices
			if (platform.equals("siemens")) {
				return -1;
			}

			// Sony Ericsson devices
			if (platform.equals("SE")) {
				return -6;
			}

			if (!platform.equals("NA")) {
				return -6;
			}

			return -6;

		} catch (Throwable ex) {
			return -6;
		}
	}

	/**
	 * Motorola probes codes 21, -22 and 22, first for SOFT with 2 and then for SOFT with RIGHT,
	 * defaulting to -7. Siemens accepts -4 when its name holds SOFT with 4 or RIGHT; a rejected -4
	 * is not caught locally and reaches the outer catch, which also returns -7.
	 */
	private int findRightSoftKey() {
		try {
			// Motorola devices
			if (platform.equals("motorola")) {
				String name21;
				String nameM22;
				String name22;
				try {
					name21 = canvas.getKeyName(21).toUpperCase();
				} catch (IllegalArgumentException e) {
					name21 = "";
				}

				try {
					nameM22 = canvas.getKeyName(-22).toUpperCase();
				} catch (IllegalArgumentException e) {
					nameM22 = "";
				}

				try {
					name22 = canvas.getKeyName(22).toUpperCase();
				} catch (IllegalArgumentException e) {
					name22 = "";
				}

				if ((nameM22.indexOf("SOFT") >= 0) && (nameM22.indexOf("2") >= 0)) {
					return -22;
				}

				if ((name21.indexOf("SOFT") >= 0) && (name21.indexOf("2") >= 0)) {
					return -22;
				}

				if ((name22.indexOf("SOFT") >= 0) && (name22.indexOf("2") >= 0)) {
					return 22;
				}

				if ((nameM22.indexOf("SOFT") >= 0) && (nameM22.indexOf("RIGHT") >= 0)) {
					return -21;
				}

				if ((name21.indexOf("SOFT") >= 0) && (name21.indexOf("RIGHT") >= 0)) {
					return 22;
				}

				if ((name22.indexOf("SOFT") >= 0) && (name22.indexOf("RIGHT") >= 0)) {
					return -22;
				}

				return -7;
			}

			// Nokia devices
			if (platform.equals("nokia")) {
				return -7;
			}

			// Samsung devices
			if (platform.equals("samsung")) {
				return -7;
			}

			// Siemens devices
			if (platform.equals("siemens")) {
				String name = canvas.getKeyName(-4).toUpperCase();
				if (name.indexOf("SOFT") >= 0) {
					if (name.indexOf("4") >= 0) {
						return -4;
					}
					if (name.indexOf("RIGHT") >= 0) {
						return -4;
					}
				}
				return -7;
			}

			// Sony Ericsson devices
			if (platform.equals("SE")) {
				return -7;
			}

			if (platform.equals("NA")) {
				// check all values from -125 to 125 and see if any of them
				// indicates the Right soft key
				for (int i = -125; i <= 125; i++) {
					// Zero is skipped; a code the device rejects throws from getKeyName and ends
					// the whole scan through the outer catch.
					if (i == 0) {
						continue;
					}
					String name = canvas.getKeyName(i).toUpperCase();
					if (name.indexOf("SOFT") >= 0) {
						if (name.indexOf("2") >= 0) {
							return -7;
						}
						if (name.indexOf("4") >= 0) {
							return -7;
						}
						if (name.indexOf("RIGHT") >= 0) {
							return -7;
						}
					}
				}
				return -7;
			}

			return -7;

		} catch (Throwable ex) {
			return -7;
		}
	}

	/**
	 * Motorola and Nokia each accept one candidate code only when its name contains SOFT, and Sony
	 * Ericsson is fixed at -10; every other tag and any exception yield 0.
	 */
	private int findOptionsKey() {
		try {
			if (platform.equals("motorola")) {
				if (canvas.getKeyName(-23).toUpperCase().indexOf("SOFT") >= 0) {
					return -23;
				}
				return 0;
			}
			if (platform.equals("nokia")) {
				if (canvas.getKeyName(-5).toUpperCase().indexOf("SOFT") >= 0) {
					return -5;
				}
				return 0;
			}
			if (platform.equals("samsung")) {
				return 0;
			}
			if (platform.equals("siemens")) {
				return 0;
			}
			if (platform.equals("SE")) {
				return -10;
			}
            return 0;
		} catch (Throwable ex) {
			return 0;
		}
	}

	/**
	 * Nokia and Sony Ericsson always end at -8 whatever the key name says, while Samsung gets -8
	 * only when that name contains CLEAR. Unlike the other finders, an exception here yields -8
	 * rather than 0.
	 */
	private int findClearKey() {
		try {
			if (platform.equals("motorola")) {
				return 0;
			}
			if (platform.equals("nokia")) {
				if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
					return -8;
				}
				return -8;
			}
			if (platform.equals("samsung")) {
				if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
					return -8;
				}
				return 0;
			}
			if (platform.equals("siemens")) {
				return 0;
			}
			if (platform.equals("SE")) {
				if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
					return -8;
				}
				if (canvas.getKeyName(-8).toUpperCase().indexOf("C") < 0) {
					return -8;
				}
				return -8;
			}
			return 0;
		} catch (Throwable ex) {
			return -8;
		}
	}

	/**
	 * Only the SE tag gets a code, -11; all others get 0.
	 */
	private int findExtraKey() {
		try {
			if (platform.equals("motorola")) {
				return 0;
			}
			if (platform.equals("nokia")) {
				return 0;
			}
			if (platform.equals("samsung")) {
				return 0;
			}
			if (platform.equals("siemens")) {
				return 0;
			}
			if (platform.equals("SE")) {
				return -11;
			}
			return 0;
		} catch (Throwable ex) {
			return 0;
		}
	}

	/**
	 * Standard keys map to fixed numbers first: digits 0 to 9 become 200 to 209, pound 211 and
	 * star 212, so the device-specific fields are consulted only for other codes.
	 */
	public final int mapKeyCode(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_POUND:
			return 211;
		case Canvas.KEY_STAR:
			return 212;
		case Canvas.KEY_NUM0:
			return 200;
		case Canvas.KEY_NUM1:
			return 201;
		case Canvas.KEY_NUM2:
			return 202;
		case Canvas.KEY_NUM3:
			return 203;
		case Canvas.KEY_NUM4:
			return 204;
		case Canvas.KEY_NUM5:
			return 205;
		case Canvas.KEY_NUM6:
			return 206;
		case Canvas.KEY_NUM7:
			return 207;
		case Canvas.KEY_NUM8:
			return 208;
		case Canvas.KEY_NUM9:
			return 209;
		default:
			// The fields are tested in this order, so when several share a code the first match
			// wins: on Motorola clearKey and extraKey are both 0, so a code of 0 becomes -204.
			// Code -50 is tested only after all fields.
			if (keyCode == softLeftKey) {
				return -201;
			} else if (keyCode == softRightKey) {
				return -202;
			} else if (keyCode == clearKey) {
				return -204;
			} else if (keyCode == extraKey) {
				return -205;
			} else if (keyCode == optionsKey) {
				return -203;
			} else if (keyCode == -50) {
				return -207;
			} else {
				int gameAction;
				// Any other code falls back to the canvas's game action; a code the canvas
				// rejects, or one with no direction or fire action, yields 254.
				try {
					gameAction = canvas.getGameAction(keyCode);
				} catch (IllegalArgumentException e) {
					return 254;
				}
				switch (gameAction) {
				case Canvas.UP:
					return 221;
				case Canvas.DOWN:
					return 222;
				case Canvas.LEFT:
					return 223;
				case Canvas.RIGHT:
					return 224;
				case Canvas.FIRE:
					return 225;
				}
				return 254;
			}
		}
	}

	/**
	 * Returns the instance built at class load, so detection runs only once.
	 */
	public static DevicePlatform getInstance() {
		return instance;
	}

}
