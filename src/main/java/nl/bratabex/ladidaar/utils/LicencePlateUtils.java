/*
 * Recognises number plates made of three letter-or-digit groups and formats plate text as it is
 * typed. validateLicencePlate is a plain regex check. The watcher from licenceTextWatcher calls
 * licensePlateWatcher after every edit; it rereads the EditText, inserts dashes where letters meet
 * digits or where four letters or four digits run together, and writes the text back. getCharAt
 * turns out-of-range positions into (char) 0, so the scan can look before index 0 without bounds
 * checks.
 */
package nl.bratabex.ladidaar.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LicencePlateUtils {

    public static boolean validateLicencePlate(String licensePlate){

        if (StringUtil.isNullOrEmpty(licensePlate)){
            return false;
        }
        else{
            // Ten anchored alternatives, each of three groups with an optional hyphen or
            // whitespace between them: 2-2-2 in six letter/digit orders, then 2-3-1 and 1-3-2 with
            // the middle three of the other kind. For example, "AB-12-CD" and "12ABC3" match, but
            // "ABC-12" does not.
            String regExpn =
                    "^[A-Za-z]{2}[-\\s]?[0-9]{2}[-\\s]?[0-9]{2}$|" +
                            "^[0-9]{2}[-\\s]?[0-9]{2}[-\\s]?[A-Za-z]{2}$|" +
                            "^[0-9]{2}[-\\s]?[A-Za-z]{2}[-\\s]?[0-9]{2}$|" +
                            "^[A-Za-z]{2}[-\\s]?[0-9]{2}[-\\s]?[A-Za-z]{2}$|" +
                            "^[A-Za-z]{2}[-\\s]?[A-Za-z]{2}[-\\s]?[0-9]{2}$|" +
                            "^[0-9]{2}[-\\s]?[A-Za-z]{2}[-\\s]?[A-Za-z]{2}$|" +
                            "^[0-9]{2}[-\\s]?[A-Za-z]{3}[-\\s]?\\d$|" +
                            "^\\d[-\\s]?[A-Za-z]{3}[-\\s]?[0-9]{2}$|" +
                            "^[A-Za-z]{2}[-\\s]?[0-9]{3}[-\\s]?[A-Za-z]{1}$|" +
                            "^[A-Za-z]{1}[-\\s]?[0-9]{3}[-\\s]?[A-Za-z]{2}$";

            Pattern p = Pattern.compile(regExpn);

            Matcher m = p.matcher(licensePlate);

            return m.matches();
        }

    }

    public static TextWatcher licenceTextWatcher(EditText field) {

        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                licensePlateWatcher(field);
            }
        };
    }

    private static void licensePlateWatcher(EditText plateField) {
        char aN, aN1, aN0;
        String text;
        // This is one more than the text length, so the last i makes i - 2 the last character;
        // formatting runs only for texts of two to seven characters.
        int length = plateField.getText().length() + 1;
        if(length <=8){
            if(length >= 3){
                text = plateField.getText().toString().toUpperCase(new Locale("NL-nl"));
                // Each pass checks the pair at i - 3 and i - 2, and the four characters ending at
                // i - 2; the bound is fixed before any dash is added. For example, with "AB12" at
                // i = 4, 'B' and '1' differ in kind, so a dash goes in at index 2, giving "AB-12".
                for (int i = 3; i <= length; i++) {
                    aN = getCharAt(i - 2, plateField.getText().toString());
                    // Insert a dash where a letter and a digit meet
                    if (aN != '-') {
                        aN1 = getCharAt(i - 3, plateField.getText().toString());
                        aN0 = getCharAt(i - 2, plateField.getText().toString());
                        // isNaN is also true for '-' and (char) 0, so the explicit '-' checks stop
                        // a dash from counting as a letter.
                        if (((isNaN(aN) && !isNaN(aN1)) && (aN1 != '-') && aN0 != '-' || (!isNaN(aN) && isNaN(aN1)) && (aN1 != '-') && aN0 != '-')) {
                            text = plateField.getText().toString();
                            plateField.setText((text.substring(0, i - 2) + "-")
                                    + text.substring(i - 2));
                            plateField.setSelection(plateField.getText().length());
                            text = plateField.getText().toString();
                            plateField.requestFocus();
                        }
                        // Split a run of four letters or four digits into two pairs
                        aN1 = getCharAt(i - 3, plateField.getText().toString());
                        aN0 = getCharAt(i - 2, plateField.getText().toString());
                        aN =  getCharAt(i - 5, plateField.getText().toString());
                        // Four same-kind characters at i - 5 to i - 2, none a dash, and i > 4 so
                        // that i - 5 is a real index. The dash goes at i - 3 and is built from
                        // text, the upper-cased copy unless the branch above refreshed it: "1234"
                        // at i = 5 becomes "12-34".
                        if (((isNaN(aN0) && isNaN(aN1) && isNaN(getCharAt(i - 4, plateField.getText().toString())) && isNaN(aN)) && (aN != '-') && getCharAt(i - 4, plateField.getText().toString()) != '-' && aN1 != '-' && aN0 != '-' || (!isNaN(aN0) && !isNaN(aN1) && !isNaN(getCharAt(i - 4, plateField.getText().toString())) && !isNaN(aN)) && (aN != '-') && getCharAt(i - 4, plateField.getText().toString()) != '-' && aN1 != '-' && aN0 != '-' && (getCharAt(i - 4, plateField.getText().toString()) != ((char) 0)) && getCharAt(i - 5, plateField.getText().toString()) != ((char) 0)) && (i > 4)) {
                            plateField.setText((text.substring(0, i - 3) + "-")
                                    + text.substring(i - 3));
                            plateField.setSelection(plateField.getText().length());
                            plateField.requestFocus();
                        }
                    }
                }


            }else{
                plateField.requestFocus();
                plateField.setSelection(plateField.getText().length());
            }

        }
    }

    /**
     * True for every char that is not a digit, including letters, '-', spaces and (char) 0.
     */
    public static boolean isNaN(char c) {
        return (!Character.isDigit(c));
    }

    /**
     * Returns (char) 0 for negative or too-large positions, such as i - 5 at i = 3, and prints the
     * caught exception's stack trace.
     */
    private static char getCharAt(int position, String string) {
        char result;
        try {
            result = string.charAt(position);

        } catch (IndexOutOfBoundsException e) {
            result = (char) 0;
            e.printStackTrace();
        }

        return result;
    }
}
