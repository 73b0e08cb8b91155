/*
 * Static helpers that pick string resources for numeric error codes, check that a share platform's
 * app is installed (showing a toast when it is not), and derive a calling code or country name
 * from the locale country. They also match entries of the item_codes resource array by phone
 * prefix or SIM operator, and name login platforms. getErrorStringRes reads errorResIds directly
 * for its known codes and otherwise falls back to getCodeResId, and both share defaultResId.
 * checkShareAppInstalled relies on isPackageInstalled, and getCountryBySim relies on
 * getSimOperator.
 */
package app.util3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltarix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryUtils {

    /**
     * Public and non-final, so any caller can change the fallback returned by getErrorStringRes
     * and getCodeResId.
     */
    public static int defaultResId = R.string.account_default_error;

    /**
     * 错误码和错误资源对应表，下标为错误码减 100
     */
    private static int[] errorResIds = new int[]{
            R.string.account_default_error,                 //100
            R.string.account_server_error,                  //101
            R.string.account_server_busy,                   //102
            R.string.account_bind_error,                    //103
            R.string.account_upgrade_account_not_exists,    //104
            R.string.account_modify_ticket_account_not_exists,//105
            R.string.account_modify_ticket_modify_limit,    //106
            R.string.account_tongue_change_verify_error,    //107
            R.string.account_login_not_accept_ma_error,     //108
            R.string.account_ticket_error,                  //109
            R.string.account_account_not_support_for_bind,  //110
            R.string.account_ticket_error,
            R.string.account_not_need_ma,
            R.string.account_account_not_support_for_bind,
            R.string.account_not_support_safe_phone,        //114
            R.string.account_safe_phone_not_bind,           //115
            R.string.account_upgrade_ma_reserve_error,      //116
            R.string.account_ma_already_exist,              //117
            R.string.account_retake_photo_tip_text,         //118
            R.string.account_retake_photo_tip_text,         //119
            R.string.account_server_tocken_error,
    };

    /**
     * 验证服务错误码和错误资源id对应的表
     */
    private static int[] codeResIds = new int[]{
            R.string.account_server_error_others,
            R.string.account_operate_too_frequently,
            R.string.account_server_error_others,
            R.string.account_unsupported_device,
            R.string.account_operate_too_frequently,
            R.string.account_yidun_error_result,
            R.string.account_unsupported_device,
            R.string.account_yidun_error_address,
            R.string.account_send_risk_warning,
            R.string.account_phone_format_error,
            R.string.account_bind_login_error,
    };


    /**
     * 检查分享平台对应的应用是否已安装，未安装时给出提示
     *
     * @param ctx         上下文
     * @param shareMedia 分享平台类型
     * @return true表示已安装，false表示未安装
     */
    public static boolean checkShareAppInstalled(Context ctx, int shareMedia) {
        boolean isInstalled = false;
        // Values 4 and 10 both check the QQ package, and 5 and 9 both check the WeChat package;
        // any other value returns false without a toast.
        switch (shareMedia) {
            case 4:
                isInstalled = isPackageInstalled(ctx.getApplicationContext(), "com.tencent.mobileqq");
                if (!isInstalled) {
                    // The toast is shown only on the not-installed path; an installed app returns
                    // true silently.
                    ToastUtils.show(ctx, R.string.account_uninstall_qq);
                }
                break;
            case 5:
                isInstalled = isPackageInstalled(ctx, "com.tencent.mm");
                if (!isInstalled) {
                    ToastUtils.show(ctx, R.string.account_uninstall_wechat);
                }
                break;
            case 6:
                isInstalled = isPackageInstalled(ctx.getApplicationContext(), "com.sina.weibo")
                        || isPackageInstalled(ctx.getApplicationContext(), "com.sina.weibo");
                if (!isInstalled) {
                    ToastUtils.show(ctx, R.string.account_uninstall_sina);
                }
                break;
            case 7:
                isInstalled = isPackageInstalled(ctx.getApplicationContext(), "com.facebook.katana");
                if (!isInstalled) {
                    ToastUtils.show(ctx, R.string.account_not_install_facebook);
                }
                break;
            case 8:
                isInstalled = isPackageInstalled(ctx.getApplicationContext(), "com.twitter.android");
                if (!isInstalled) {
                    ToastUtils.show(ctx, R.string.account_openbox_twitter_not_install_tips);
                }
                break;
            case 9:
                isInstalled = isPackageInstalled(ctx.getApplicationContext(), "com.tencent.mm");
                if (!isInstalled) {
                    ToastUtils.show(ctx, R.string.account_uninstall_wechat);
                }
                break;
            case 10:
                isInstalled = isPackageInstalled(ctx.getApplicationContext(), "com.tencent.mobileqq");
                if (!isInstalled) {
                    ToastUtils.show(ctx, R.string.account_uninstall_qq);
                }
                break;
            default:
                isInstalled = false;
                break;
        }
        return isInstalled;
    }

    /**
     * 根据应用所在国家（地区）返回国际电话区号
     */
    public static String getCountryCallingCode(Context ctx) {
        // The locale country picks one of seven calling codes: for example cn yields 86 and tw
        // yields 886, while any unmatched country yields 1.
        String country = LocaleUtils.getCountry(ctx);
        String status;
        if (country.equals("cn")) {
            status = "86";
        } else if (country.equals("tw")) {
            status = "886";
        } else if ("it".equals(country)) {
            status = "39";
        } else if ("ge".equals(country)) {
            status = "49";
        } else if ("ru".equals(country)) {
            status = "7";
        } else if ("ko".equals(country)) {
            status = "82";
        } else if ("es".equals(country)) {
            status = "34";
        } else {
            status = "1";
        }
        return status;
    }

    public static String getCountryName(Context ctx) {
        // Uses the same seven country keys as getCountryCallingCode, so a new country needs a
        // branch in both methods; unmatched keys get account_country_other.
        String country = LocaleUtils.getCountry(ctx);
        String status;
        if (country.equals("cn")) {
            status = ctx.getString(R.string.account_country_cn);
        } else if (country.equals("tw")) {
            status = ctx.getString(R.string.account_country_tw);
        } else if ("it".equals(country)) {
            status = ctx.getString(R.string.account_country_it);
        } else if ("ge".equals(country)) {
            status = ctx.getString(R.string.account_country_ge);
        } else if ("ru".equals(country)) {
            status = ctx.getString(R.string.account_country_ru);
        } else if ("ko".equals(country)) {
            status = ctx.getString(R.string.account_country_ko);
        } else if ("es".equals(country)) {
            status = ctx.getString(R.string.account_country_es);
        } else {
            status = ctx.getString(R.string.account_country_other);
        }
        return status;
    }

    /**
     * 根据手机号码前缀,获取国家（地区）
     */
    public static String getCountryByCode(Context ctx, String code) {
        // A null or empty code returns null without reading resources.
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String[] area = ctx.getResources().getStringArray(R.array.item_codes);
        for (String item : area) {
            if (item.contains(",")) {
                // Entries are read as name,code: with an entry A,B and code B the method returns
                // A. Entries without a comma, or with fewer than two fields after the split (such
                // as A, with nothing after the comma), are skipped, and the first match wins.
                String[] itemArray = item.split(",");
                if (itemArray.length >= 2) {
                    if (code.equals(itemArray[1])) {
                        return itemArray[0];
                    }
                }
            }
        }
        // Also reached when no entry's second field equals code exactly; the comparison is
        // case-sensitive and nothing is trimmed.
        return null;
    }

    /**
     * 根据SIM卡运营商代码,获取国家（地区）条目
     */
    public static String getCountryBySim(Context ctx) {
        // Without a ready SIM, getSimOperator gives null and the method returns null; the log call
        // runs first either way.
        String simCode = getSimOperator(ctx);
        Log.e("ParseUtils", "simCode = " + simCode);
        if (TextUtils.isEmpty(simCode)) {
            return null;
        }
        String[] area = ctx.getResources().getStringArray(R.array.item_codes);
        for (String item : area) {
            // A plain substring test on the whole entry, so the operator code can match anywhere
            // in it, even inside another number; the whole entry, not a split field, is returned
            // for the first hit.
            if (item.contains(simCode)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据错误码查出应该显示的错误字符串
     */
    public static int getErrorStringRes(int currentError) {
        // Codes 100 to 110 and 114 to 119 read errorResIds at index code minus 100 (for example
        // 115 reads index 15). Codes 111 to 113 return defaultResId, 4114 has its own string, and
        // every other code goes to getCodeResId.
        switch (currentError) {
            case 4114:
                return R.string.account_app_error_retry_late;
            case 100:
                return errorResIds[0];
            case 101:
                return errorResIds[1];
            case 102:
                return errorResIds[2];
            case 103:
                return errorResIds[3];
            case 104:
                return errorResIds[4];
            case 105:
                return errorResIds[5];
            case 106:
                return errorResIds[6];
            case 107:
                return errorResIds[7];
            case 108:
                return errorResIds[8];
            case 109:
                return errorResIds[9];
            case 110:
                return errorResIds[10];
            case 111:
            case 112:
            case 113:
                return defaultResId;
            case 114:
                return errorResIds[14];
            case 115:
                return errorResIds[15];
            case 116:
                return errorResIds[16];
            case 117:
                return errorResIds[17];
            case 118:
                return errorResIds[18];
            case 119:
                return errorResIds[19];
            default:
                // getCodeResId maps unknown codes to defaultResId, so every code still gets a
                // resource.
                return getCodeResId(currentError);
        }
    }

    /**
     * 根据错误码查出应该显示的错误字符串
     */
    public static int getMessageResId(int error) {
        // This method does not read errorResIds, so changes to that array do not affect it; codes
        // not listed, such as 112, 120 or anything below 100, return
        // account_account_not_support_for_bind.
        switch (error) {
            case 100:
                return R.string.account_default_error;
            case 101:
                return R.string.account_server_error;
            case 102:
                return R.string.account_server_busy;
            case 103:
                return R.string.account_bind_error;
            case 104:
                return R.string.account_upgrade_account_not_exists;
            case 105:
                return R.string.account_modify_ticket_account_not_exists;
            case 106:
                return R.string.account_modify_ticket_modify_limit;
            case 107:
                return R.string.account_tongue_change_verify_error;
            case 108:
                return R.string.account_login_not_accept_ma_error;
            case 109:
                return R.string.account_operate_too_frequently;
            case 110:
                return R.string.account_ticket_error;
            case 111:
                return R.string.account_not_need_ma;
            case 113:
                return R.string.account_safe_phone_not_bind;
            case 114:
                return R.string.account_not_support_safe_phone;
            case 115:
                return R.string.account_upgrade_ma_reserve_error;
            case 116:
                return R.string.account_ma_already_exist;
            case 117:
                return R.string.account_sns_block_ip_region_tip;
            case 118:
                return R.string.account_retake_photo_tip_text;
            case 119:
                return R.string.account_server_tocken_error;
            case 121:
                return R.string.chat_login_failed_message_expired_2;
            default:
                return R.string.account_account_not_support_for_bind;
        }
    }

    /**
     * 根据平台获取平台名称字符串
     */
    public static String getPlatformName(int i, Resources resources) {
        // Values 2 to 8 map to account_login_platform_text1 to text7, so value n uses text n minus
        // 1 (for example 5 gives text4); other values return the initial empty string.
        String platformData = "";
        switch (i) {
            case 2:
                platformData = resources.getString(R.string.account_login_platform_text1);
                break;
            case 3:
                platformData = resources.getString(R.string.account_login_platform_text2);
                break;
            case 4:
                platformData = resources.getString(R.string.account_login_platform_text3);
                break;
            case 5:
                platformData = resources.getString(R.string.account_login_platform_text4);
                break;
            case 6:
                platformData = resources.getString(R.string.account_login_platform_text5);
                break;
            case 7:
                platformData = resources.getString(R.string.account_login_platform_text6);
                break;
            case 8:
                platformData = resources.getString(R.string.account_login_platform_text7);
                break;
            default:
                break;
        }
        return platformData;
    }

    /**
     * 判断是否有SIM卡，若有返回SIM卡mcc+mnc
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getSimOperator returns the SIM's MCC plus MNC digits; any state other
        // than SIM_STATE_READY, such as absent or locked, returns null.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return tm.getSimOperator();
        } else {
            return null;
        }
    }

    /**
     * 根据验证服务错误码查出错误资源id，未知错误码返回默认资源
     */
    public static int getCodeResId(int currentError) {
        // Starts at 0, but every branch below overwrites it.
        int errorid = 0;
        // Several codes share one resource: -1, 500 and 418 give codeResIds[0], 456 and 603 give
        // codeResIds[1], and 462 to 465 plus 476 to 478 give codeResIds[5].
        switch (currentError) {
            case -1:
            case 500:
            case 418:
                errorid = codeResIds[0];
                break;
            case 456:
            case 603:
                errorid = codeResIds[1];
                break;
            case 457:
                errorid = codeResIds[2];
                break;
            case 458:
                errorid = codeResIds[3];
                break;
            case 461:
                errorid = codeResIds[4];
                break;
            case 462:
            case 463:
            case 464:
            case 465:
            case 476:
            case 477:
            case 478:
                errorid = codeResIds[5];
                break;
            case 466:
                errorid = codeResIds[6];
                break;
            case 467:
                errorid = codeResIds[7];
                break;
            case 468:
                errorid = codeResIds[8];
                break;
            default:
                // Every unlisted code, for example 100 or 4114, gets defaultResId.
                errorid = defaultResId;
                break;
        }
        return errorid;
    }

    /**
     * Used by checkShareAppInstalled for each platform case; returns true only when getPackageInfo
     * hands back a non-null PackageInfo.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        // A null PackageManager counts as not installed.
        if (pm == null) {
            return false;
        }
        try {
            // Flags 0 requests only basic package data; an absent package throws
            // NameNotFoundException, which is turned into false.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 检验字符串是否只由数字组成
     */
    public static boolean isNumeric(String str) {
        // The pattern is compiled on every call, and matches() requires the whole string to be
        // ASCII digits. The star allows zero digits, so a zero-length string returns true, while a
        // null str throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

}
