/*
 * Checks the report-abuse form end to end against the QuickBlox server. openReport() creates and
 * signs in a user and opens the form from the rooms menu. send() taps send, waits for the
 * confirmation toast and returns the single Report_Abuse record after checking that it belongs to
 * the user and that the form was reset. The tests cover a report with a type, a report with a
 * camera photo and no type, and a send attempt while signed out, which must fail and keep the
 * input.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quickblox.standin.QuickBloxServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nl.bratabex.ladidaar.screens.chat.RoomsActivity;
import nl.bratabex.ladidaar.screens.report.ReportAbuseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends LadidaarTestCase {

    /**
     * Set by openReport(); send() expects the record's user_id to match it.
     */
    private int userId;

    private ReportAbuseActivity openReport() {
        userId = QuickBloxServer.addUser("RE-77-PO", "secret", "r@example.nl", "custom_data", "Leiden");
        RoomsActivity rooms = logIn("RE-77-PO", "secret");
        ((ListView) rooms.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
        return next(rooms, ReportAbuseActivity.class);
    }

    private JSONObject send(Activity report) {
        click(report, R.id.sendReportButton);
        // The confirmation toast is awaited before the server records are read.
        waitFor(() -> report.getString(R.string.report_sent).equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> records = QuickBloxServer.records("Report_Abuse");
        assertEquals(1, records.size());
        assertEquals(userId, records.get(0).optInt("user_id"));
        assertEquals("", ((EditText) report.findViewById(R.id.reportDescriptionEditText)).getText().toString());
        // -1 is RadioGroup's value for no checked button, so the type choice must be cleared after
        // sending.
        assertEquals(-1, ((RadioGroup) report.findViewById(R.id.reportTypeRadioGroup)).getCheckedRadioButtonId());
        assertEquals(View.GONE, report.findViewById(R.id.reportPhotoImageView).getVisibility());
        return records.get(0);
    }

    @Test
    public void reportWithType() throws Exception {
        ReportAbuseActivity report = openReport();
        type(report, R.id.reportDescriptionEditText, "Bus blocks the charger");
        report.findViewById(R.id.reportOption2RadioButton).performClick();
        JSONObject record = send(report);
        assertEquals("Bus blocks the charger", record.getString("Description"));
        assertEquals(report.getString(R.string.report_option_2), record.getString("Type"));
        // Without a photo the record has no Photo field at all.
        assertFalse(record.has("Photo"));
    }

    @Test
    public void reportWithPhotoAndNoType() throws Exception {
        ReportAbuseActivity report = openReport();
        // Registers an activity that handles ACTION_IMAGE_CAPTURE in the default category, so
        // resolving the capture intent finds a camera.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        type(report, R.id.reportDescriptionEditText, "Petrol car");
        click(report, R.id.reportPhotoButton);
        Intent capture = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The result carries a 300 by 200 bitmap in the "data" extra, where a capture intent
        // without an output file puts its image.
        shadowOf(report).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, report.findViewById(R.id.reportPhotoImageView).getVisibility());

        JSONObject record = send(report);
        // With no type chosen, the record still carries the option 3 text as its type.
        assertEquals(report.getString(R.string.report_option_3), record.getString("Type"));
        // Photo holds the id of a file stored on the server; its bytes must be non-empty and equal
        // the report.jpeg the screen wrote to its files directory.
        byte[] photo = QuickBloxServer.file(record.getInt("Photo"));
        assertTrue(photo.length > 0);
        assertArrayEquals(Files.readAllBytes(new File(report.getFilesDir(), "report.jpeg").toPath()), photo);
    }

    @Test
    public void reportNotSignedInFails() {
        // Starts the app without signing in, then builds the report screen directly.
        launch();
        ReportAbuseActivity report = Robolectric.buildActivity(ReportAbuseActivity.class).setup().get();
        type(report, R.id.reportDescriptionEditText, "Blocked");
        click(report, R.id.sendReportButton);
        waitFor(() -> report.getString(R.string.report_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed send must store no record and keep the typed description.
        assertTrue(QuickBloxServer.records("Report_Abuse").isEmpty());
        assertEquals("Blocked", ((EditText) report.findViewById(R.id.reportDescriptionEditText)).getText().toString());
    }
}
