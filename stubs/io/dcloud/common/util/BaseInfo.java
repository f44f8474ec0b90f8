/*
 * Stand-in for the uni-app host's BaseInfo: the app's file paths and boot app id, set by
 * DCloudApplication when the application is created.
 */
package io.dcloud.common.util;

public class BaseInfo {
    /** Folder of the installed apps, ending in "/apps/". */
    public static String sBaseFsAppsPath;
    /** Cache folder of the apps, ending in "/apps/". */
    public static String sCacheFsAppsPath;
    /** Id (or path) of the app the host boots. */
    public static String sDefaultBootApp;
}
