/*
 * Static string helpers that return "" for null or empty input instead of working on it. The
 * exception is stripHtml, which passes its input to Android's Html.fromHtml and returns the text
 * with the markup removed.
 */
package nl.bratabex.ladidaar.utils;

import android.text.Html;

public abstract class StringUtil {

    public static Boolean isNullOrEmpty(String s) {
        if (s == null || s.isEmpty()) {
            return true;
        }
        return false;
    }

    public static String capitalizeFirst(String s) {
        String toRet = "";
        if (isNullOrEmpty(s)) {
            return toRet;
        } else {
            String first = s.substring(0, 1);
            String rest = s.substring(1);

            // Uses the default locale, so "mIXED" gives "Mixed".
            toRet = first.toUpperCase() + rest.toLowerCase();
        }

        return toRet;
    }

    public static String subString(String s, int length) {
        String toRet = "";
        if (!isNullOrEmpty(s)) {
            int sLenght = s.length();
            // Truncates to at most length chars: "abcdef" with 3 gives "abc", and "ab" with 3
            // stays "ab".
            if (sLenght >= length) {
                toRet = s.substring(0, length);
            } else {
                toRet = s;
            }
        }
        return toRet;
    }

    public static String stripFormating(String data) {
        if (isNullOrEmpty(data)) {
            return "";
        }
        // Removes only '\n', so a '\r' from CRLF line ends remains.
        return data.replace("\n","");
    }

    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }


}
