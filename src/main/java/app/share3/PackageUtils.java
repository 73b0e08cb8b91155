/*
 * Static helpers about installed Android packages. compareVersions is a dotted version comparator.
 * The lookups go through PackageManager.getPackageInfo and turn NameNotFoundException into false.
 * isQQSupported reads the found package's versionName and passes it to compareVersions against
 * "4.1".
 */
package app.share3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * 比较APK版本号，例如6.3.13
     *
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 1:version1大于version2<br>0:version1等于version2<br>-1:version1小于version2
     */
    public static int compareVersions(String version1, String version2) {
        // Nulls sort below any non-null version, and two nulls are equal.
        if (version1 == null && version2 == null) {
            return 0;
        }
        if (version1 != null && version2 == null) {
            return 1;
        }
        if (version1 == null && version2 != null) {
            return -1;
        }
        // Parts are compared as integers, pair by pair. For example, "6.3.13" against "6.3.9"
        // returns 1 at the third part, where plain string order would rank it lower.
        int len = 0;
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        try {
            int n1, n2;
            for (len = 0; len < arr1.length && len < arr2.length; len++) {
                n1 = Integer.parseInt(arr1[len]);
                n2 = Integer.parseInt(arr2[len]);
                if (n1 < n2) {
                    return -1;
                } else if (n1 > n2) {
                    return 1;
                }
            }
            // When all shared parts match, the string with more parts wins. "6.3" against "6.3.0"
            // gives -1 even though the extra part is zero.
            if (arr1.length > len) {
                return 1;
            } else if (arr2.length > len) {
                return -1;
            } else {
                return 0;
            }
        } catch (NumberFormatException e) {
            // Any non-numeric part, such as "6.3.b" or an empty string, falls back to
            // String.compareTo. Its result is not limited to -1, 0 and 1, so callers should test
            // only its sign.
            return version1.compareTo(version2);
        }
    }

    /**
     * 判断是否安装了对应的包名
     *
     * @param context 内容
     * @param pm      包名
     */

    public static boolean isPackageInstalled(Context context, String pm) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        if (packageManager != null) {
            try {
                // Flags 0 requests only basic package info; a missing package throws
                // NameNotFoundException instead of returning null.
                if (packageManager.getPackageInfo(pm, 0) != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }

    public static boolean isQQSupported(Context context) {
        String qqPacketName = "com.tencent.mobileqq";
        PackageManager packageManager = context.getPackageManager();
        boolean supported = false;

        try {
            PackageInfo qqPackageInfo = packageManager.getPackageInfo(qqPacketName, 0);
            String qqVersionName = qqPackageInfo.versionName;
            // A null versionName makes compareVersions return -1, so the check reports false.
            // "4.1" or any later version reports true.
            if (PackageUtils.compareVersions(qqVersionName, "4.1") >= 0) {
                supported = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            supported = false;
        }

        return supported;
    }

    public static boolean isWeiboInstalled(Context context) {
        PackageManager anInstalled = context.getPackageManager();
        boolean installed = false;
        try {
            PackageInfo packageInfo = anInstalled.getPackageInfo("com.sina.weibo", 0);
            // Besides the lookup succeeding, the returned packageName must equal the requested
            // name.
            if ("com.sina.weibo".equals(packageInfo.packageName)) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isWeChatInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo("com.tencent.mm", 0);
            // Same two-step check as the method above, for this package name.
            if ("com.tencent.mm".equals(info.packageName)) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
