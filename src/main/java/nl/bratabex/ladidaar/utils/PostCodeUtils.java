/*
 * Matches postal codes of four digits (the first not zero), an optional whitespace and two
 * letters, so "1234 AB" and "1234ab" pass but "0123 AB" fails.
 */
package nl.bratabex.ladidaar.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PostCodeUtils {

    public static boolean validatePostalCode(String postalcode) {

        String regExpn = "^[1-9]{1}[0-9]{3}\\s?[a-zA-Z]{2}$";
        Pattern p = Pattern.compile(regExpn);
        Matcher m = p.matcher(postalcode);

        return m.matches();
    }
}
