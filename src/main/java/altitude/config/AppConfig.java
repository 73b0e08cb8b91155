package altitude.config;

/**
 * Global mutable settings; both flags start false and both strings null.
 */
public class AppConfig {

    public static boolean debugMode = false;
    public static boolean logEnabled = false;
    public static String serverUrl;
    public static String channelName;
}
