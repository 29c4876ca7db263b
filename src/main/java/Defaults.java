/**
 * Holds one mutable static integer setting, channelType, which starts at zero.
 */
final class Defaults {
    public static int channelType = 0;
}
