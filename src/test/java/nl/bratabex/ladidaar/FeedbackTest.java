/*
 * Checks the feedback screen: the phone field is prefilled from the logged-in user, and empty text
 * is refused with a toast and no record. A suggestion is stored in Send_Feedback with the phone
 * and the user's id, after which the text field is cleared.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quickblox.standin.QuickBloxServer;

import java.util.List;

import nl.bratabex.ladidaar.screens.feedback.FeedbackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends LadidaarTestCase {

    @Test
    public void feedbackIsStoredWithPrefilledPhoneAndEmptyTextRefused() throws Exception {
        int id = QuickBloxServer.addUser("AB-12-CD", "secret", "a@example.nl", "phone", "0612345678");
        logIn("AB-12-CD", "secret");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = (EditText) feedback.findViewById(R.id.feedbackEditTextt);
        assertEquals("0612345678", ((EditText) feedback.findViewById(R.id.phoneNumberEditText)).getText().toString());

        click(feedback, R.id.sendButton);
        // The refusal happens during the click, so it is asserted without waiting.
        assertEquals(app.getString(R.string.feedback_text_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(QuickBloxServer.records("Send_Feedback").isEmpty());

        text.setText("More charging points in Delft");
        click(feedback, R.id.sendButton);
        // The text field is cleared only after a successful send, so it marks when the record can
        // be read.
        waitFor(() -> text.getText().length() == 0);
        List<JSONObject> records = QuickBloxServer.records("Send_Feedback");
        assertEquals(1, records.size());
        assertEquals("More charging points in Delft", records.get(0).getString("Suggestion"));
        assertEquals("0612345678", records.get(0).getString("Optional_Phone"));
        // The record is tied to the logged-in user's server id.
        assertEquals(id, records.get(0).getInt("user_id"));
        assertEquals(app.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }
}
