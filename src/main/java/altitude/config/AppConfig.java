package altitude.config;

/**
 * Global mutable settings; the flags start false and the strings null, except deviceType.
 */
public class AppConfig {

    public static boolean debugMode = false;
    public static boolean logEnabled = false;
    public static String serverUrl;
    public static String channelName;
    /** Read from the manifest's meta-data in SkiApplication. */
    public static boolean isOversea;
    /** Set in SkiApplication: the app's storage folder and its "image/" subfolder, both ending in a slash. */
    public static String storageDir;
    public static String imageDir;
    /** The "device" parameter of signed requests (LoginRequest sends the same value). */
    public static String deviceType = "android";
}
