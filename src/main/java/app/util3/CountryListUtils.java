/*
 * Builds the sorted country list from a string-array resource of comma-separated entries: a
 * display name, then fields of which the first all-digit one is taken as the zone. Each kept entry
 * gets its name, zone and an uppercase initial taken from the name's pinyin. CountryComparator
 * then orders the list by pinyin initials.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;

import com.zaltarix.R;
import com.zaltarix.data.CountryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CountryListUtils {

    public static ArrayList<CountryBean> loadCountries(Context mContext) {
        final String[] zones = mContext.getResources().getStringArray(R.array.international_region_number);
        final int zones_num = zones.length;
        ArrayList<CountryBean> countries = new ArrayList<CountryBean>();
        String[] mArrayCountry;
        for (int i = 0; i < zones_num; i++) {
            CountryBean country = new CountryBean();
            mArrayCountry = zones[i].split(",");
            // Entries without a comma are skipped. Entries whose later fields hold no digit-only
            // value are built but never added, because isEnter stays true.
            if (mArrayCountry.length < 2) continue;
            country.setRule(mArrayCountry[0]);
            boolean isEnter = true;
            for (int j = 1; j < mArrayCountry.length; j++) {
                if (!TextUtils.isDigitsOnly(mArrayCountry[j])) {
                    continue;
                }
                country.setZone(mArrayCountry[j]);
                // Example: "中国,86" gives zone "86" and initial "Z", taken from the pinyin initials
                // "zg".
                String sortString = toPinyinInitials(mArrayCountry[0]).toUpperCase().substring(0, 1);
                country.setFirstLeter(sortString);
                isEnter = false;
                break;
            }
            if (!isEnter) {
                countries.add(country);
            }
        }
        Collections.sort(countries, new CountryComparator());
        return countries;
    }

    /**
     * 获取汉字串拼音首字母，英文字符不变
     *
     * @param chines 汉字串
     * @return 拼音首字母
     */
    public static String toPinyinInitials(String chines) {
        // Characters pinyin4j does not map (it returns null) are copied unchanged; for a character
        // with several readings, only the first reading's letter is used.
        String pinyinStr = "";
        char[] newChar = chines.toCharArray();
        for (int i = 0; i < newChar.length; i++) {
            char c = newChar[i];
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null) {
                pinyinStr += pinyin[0].charAt(0);
            } else {
                pinyinStr += c;
            }
        }
        return pinyinStr;
    }

    /**
     * Compares the uppercase pinyin initials of getRule character by character: letters A–Z
     * compare alphabetically, and any other character counts as "#" and sorts after every letter.
     * When one string is a prefix of the other, the result is 0, so "AB" and "ABC" tie and keep
     * their order in the stable Collections.sort.
     */
    public static class CountryComparator implements Comparator<CountryBean> {
        @Override
        public int compare(CountryBean lhs, CountryBean rhs) {
            int ret = 0;
            // 将汉字转化为拼音首字母
            String str1 = toPinyinInitials(lhs.getRule()).toUpperCase();
            String str2 = toPinyinInitials(rhs.getRule()).toUpperCase();
            int minLength = str1.length() > str2.length() ? str2.length() : str1.length();
            for (int i = 0; i < minLength; i++) {
                String subStr1 = str1.substring(i, i + 1);
                if (!subStr1.matches("[A-Z]")) {
                    subStr1 = "#";
                }

                String subStr2 = str2.substring(i, i + 1);
                if (!subStr2.matches("[A-Z]")) {
                    subStr2 = "#";
                }

                // Two non-letters at the same position tie, and the scan moves to the next
                // character.
                if (subStr1.equals("#") && subStr2.equals("#")) {
                    ret = 0;
                    continue;
                } else if (subStr1.equals("@") || subStr2.equals("#")) {
                    ret = -1;
                    break;
                } else if (subStr1.equals("#") || subStr2.equals("@")) {
                    ret = 1;
                    break;
                }

                if (subStr1.equals(subStr2)) {
                    ret = 0;
                    continue;
                }

                // equals: 如果两个字符串相同, 则返回0
                // 大于: 如果调用该方法的字符串大于参数字符串, 则返回正值
                // 小于: 如果调用该方法的字符串小于参数字符串, 则返回负值
                ret = subStr1.compareTo(subStr2);
                break;
            }
            return ret;
        }
    }
}
