/*
 * Checks the app's Dutch licence-plate handling and its bundled disclaimer page.
 * validateLicencePlate is run on strings it must accept and strings it must reject. Key-by-key
 * typing into the plate fields on the login and sign-up screens checks that dashes are put in and
 * that the Kenteken font asset is used. The disclaimer screen must load the HTML asset shipped
 * with the app.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;

import nl.bratabex.ladidaar.screens.LoginActivity;
import nl.bratabex.ladidaar.screens.SettingsActivity;
import nl.bratabex.ladidaar.screens.disclaimer.DisclaimerActivity;
import nl.bratabex.ladidaar.utils.LicencePlateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlatesAndDisclaimerTest extends LadidaarTestCase {

    @Test
    public void validatePlateAcceptsDutchFormsOnly() {
        // Accepted forms include plates without dashes and lowercase plates with spaces.
        for (String plate : new String[]{"AB-12-34", "12-34-AB", "12-AB-34", "AB-12-CD", "AB-CD-12", "12-AB-CD",
                "12-ABC-3", "1-ABC-23", "AB-123-C", "A-123-BC", "AB12CD", "ab 12 cd"}) {
            assertTrue(plate, LicencePlateUtils.validateLicencePlate(plate));
        }
        // Null and empty input must give false rather than throw.
        for (String plate : new String[]{null, "", "AB-12-C", "ABC-12-D", "AB-12-CD-1", "123456", "ABCDEF",
                "A1-B2-C3", "AB_12_CD", "AB--12-CD"}) {
            assertFalse(plate, LicencePlateUtils.validateLicencePlate(plate));
        }
    }

    /**
     * Clears the field, then appends one character at a time, so a text watcher sees each
     * keystroke as typing would instead of one whole setText. It returns the text after any
     * reformatting, for example "AB12CD" gives "AB-12-CD".
     */
    private static String typeKeys(EditText field, String keys) {
        field.setText("");
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return field.getText().toString();
    }

    @Test
    public void plateFieldsPutDashesAndUseKentekenFont() throws Exception {
        LoginActivity login = launch();
        EditText plate = (EditText) login.findViewById(R.id.userNameEditText);
        assertEquals("AB-12-CD", typeKeys(plate, "AB12CD"));
        assertEquals("12-34-AB", typeKeys(plate, "1234AB"));
        assertEquals("AB-CD-12", typeKeys(plate, "ABCD12"));
        // Plates of this form get the dashes after two digits and after three letters, giving
        // 12-ABC-3.
        assertEquals("12-ABC-3", typeKeys(plate, "12ABC3"));

        click(login, R.id.signUpButton);
        SettingsActivity signUp = next(login, SettingsActivity.class);
        EditText signUpPlate = (EditText) signUp.findViewById(R.id.licencePlateEditText);
        assertEquals("XY-98-ZZ", typeKeys(signUpPlate, "XY98ZZ"));
        // Robolectric's typeface shadow records the asset path it was made from as the family
        // name, so this shows that the field's font came from that file.
        assertEquals("Fonts/Kenteken.ttf", shadowOf(signUpPlate.getTypeface()).getFontDescription().getFamilyName());
        try (InputStream in = app.getAssets().open("Fonts/Kenteken.ttf")) {
            // The font asset must also exist and hold at least one byte.
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void disclaimerShowsBundledPage() throws Exception {
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        WebView page = (WebView) disclaimer.findViewById(R.id.disclaimerWebView);
        // The page must be loaded from the app's assets folder, not from the network.
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("disclaimer.html")) {
            // Only checks that the asset is non-empty text containing markup.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<"));
        }
    }
}
