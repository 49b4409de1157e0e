/*
 * Drives the account screens through Robolectric: sign-up from the login screen, login with and
 * without saved credentials, profile edits and the avatar photo. Each test builds the next
 * activity from the intent the previous screen started, types into fields and clicks buttons. It
 * then waits on the main looper until QuickBloxServer shows the expected user, newsletter record
 * or stored file. Result codes returned by the settings screen tell the tests which path was
 * taken: 200 after a sign-up with the newsletter box ticked, 100 without it.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quickblox.standin.QuickBloxServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.LoginActivity;
import nl.bratabex.ladidaar.screens.SettingsActivity;
import nl.bratabex.ladidaar.screens.SettingsActivity.SetupState;
import nl.bratabex.ladidaar.screens.chat.RoomsActivity;
import nl.bratabex.ladidaar.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends LadidaarTestCase {

    /**
     * A well-formed plate; the mistakes test shows that dropping its last character ("AB-12-C") is
     * refused.
     */
    private static final String PLATE = "AB-12-CD";
    /**
     * Kept from openSignUp so a test can hand the sign-up result back to the login screen with
     * receiveResult, which matches a result to the intent that started it.
     */
    private Intent signUpIntent;

    /**
     * Checks that the login screen asked for the sign-up state, then builds the settings screen
     * from that same intent so it sees exactly those extras.
     */
    private SettingsActivity openSignUp(LoginActivity login) {
        click(login, R.id.signUpButton);
        signUpIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SetupState.STATE_SIGN_UP, signUpIntent.getSerializableExtra("CurrentState"));
        return Robolectric.buildActivity(SettingsActivity.class, signUpIntent).setup().get();
    }

    /**
     * Always sets all five fields, so in the mistakes loop each attempt overwrites every value
     * left by the one before.
     */
    private static void fill(Activity a, String plate, String password, String repeat, String residence, String email) {
        type(a, R.id.licencePlateEditText, plate);
        type(a, R.id.userPasswordEditText, password);
        type(a, R.id.userPasswordRepeatEditText, repeat);
        type(a, R.id.userResidenceEditText, residence);
        type(a, R.id.emailEditText, email);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Settings as the side menu opens it, for the signed-in user. */
    private SettingsActivity openProfile() {
        // The intent carries only the edit state and no user data, so whatever the profile shows
        // must come from the login a test performs before calling this.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra("CurrentState", SetupState.STATE_EDIT)).setup().get();
    }

    /**
     * Unlike waitFor this has no condition: it idles the main looper 50 times with 10 ms sleeps,
     * about half a second, so a test can then assert that something did not happen.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void signUpSubscribesLogsInAndOpensProfile() throws Exception {
        LoginActivity login = launch();
        SettingsActivity signUp = openSignUp(login);
        fill(signUp, PLATE, "secret", "secret", "Utrecht", "a@example.nl");
        type(signUp, R.id.userNameEditText, "Jan");
        type(signUp, R.id.phoneEditText, "0612345678");
        // The ticked box is what turns the result into 200; the unticked sign-up in the next test
        // finishes with 100.
        signUp.findViewById(R.id.subscribeCheckBox).performClick();
        click(signUp, R.id.saveButton);
        // Saving is asynchronous, so the screen finishing is the first sign that the server
        // accepted the user.
        waitFor(signUp::isFinishing);
        assertEquals(200, shadowOf(signUp).getResultCode());
        JSONObject user = QuickBloxServer.user(PLATE);
        assertEquals("a@example.nl", user.getString("email"));
        assertEquals("Jan", user.getString("full_name"));
        assertEquals("0612345678", user.getString("phone"));
        // The residence field is stored in the user's custom_data.
        assertEquals("Utrecht", user.getString("custom_data"));

        // Delivers the result to the login screen as the system would, using the intent kept by
        // openSignUp.
        shadowOf(login).receiveResult(signUpIntent, 200, null);
        SettingsActivity profile = waitForNext(login, SettingsActivity.class);
        assertEquals(SetupState.STATE_EDIT, profile.getIntent().getSerializableExtra("CurrentState"));
        assertEquals(user.getInt("id"), (int) Ladidaar.getInstance().getQbUser().getId());
        // The newsletter record is written after the login that follows sign-up, so it is awaited
        // rather than asserted at once.
        waitFor(() -> QuickBloxServer.records("User_Newsletter").size() == 1);
        JSONObject subscription = QuickBloxServer.records("User_Newsletter").get(0);
        assertEquals("a@example.nl", subscription.getString("UserEmail"));
        assertEquals(user.getInt("id"), subscription.getInt("user_id"));
    }

    @Test
    public void signUpRefusesMistakesThenSucceedsUnsubscribed() {
        // An existing user for ZZ-99-ZZ makes the last mistake pass the local checks and fail only
        // at the server, giving "Error occured!".
        QuickBloxServer.addUser("ZZ-99-ZZ", "taken", "z@example.nl");
        SettingsActivity signUp = openSignUp(launch());
        String[][] mistakes = {
                {"AB-12-C", "secret", "secret", "Utrecht", "a@example.nl", "Invalid licence plate"},
                {PLATE, "secret", "secret", "Utrecht", "", "Mandatory fields required!"},
                {PLATE, "secret", "secret2", "Utrecht", "a@example.nl", "Password doesn't match!"},
                {"ZZ-99-ZZ", "secret", "secret", "Utrecht", "a@example.nl", "Error occured!"}};
        for (String[] m : mistakes) {
            fill(signUp, m[0], m[1], m[2], m[3], m[4]);
            click(signUp, R.id.saveButton);
            // The four expected toast texts all differ, so the previous row's toast can never
            // satisfy this wait.
            waitFor(() -> m[5].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(signUp.isFinishing());
            assertNull(QuickBloxServer.user(PLATE));
        }
        fill(signUp, PLATE, "secret", "secret", "Utrecht", "a@example.nl");
        click(signUp, R.id.saveButton);
        waitFor(signUp::isFinishing);
        // The newsletter box was never ticked here, so the result is 100.
        assertEquals(100, shadowOf(signUp).getResultCode());
        assertNotNull(QuickBloxServer.user(PLATE));
    }

    @Test
    public void logInOpensRoomsAndSavedCredentialsLogInAtStart() throws Exception {
        int id = QuickBloxServer.addUser(PLATE, "secret", "a@example.nl", "custom_data", "Utrecht");
        logIn(PLATE, "secret");
        assertEquals(Integer.valueOf(id), Ladidaar.getInstance().getQbUser().getId());
        // Nothing is typed on this second launch: the saved credentials alone must lead to
        // RoomsActivity.
        waitForNext(launch(), RoomsActivity.class);

        LoginActivity loggedOut = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("logout", true)).setup().get();
        // settle rather than waitFor, because the assertion below is that no activity gets
        // started.
        settle();
        assertNull(shadowOf(loggedOut).peekNextStartedActivity());
        assertEquals(PLATE, text(loggedOut, R.id.userNameEditText));
    }

    @Test
    public void wrongPasswordOrUnknownPlateShowsLoginError() {
        QuickBloxServer.addUser(PLATE, "secret", "a@example.nl");
        LoginActivity login = launch();
        for (String[] attempt : new String[][]{{PLATE, "wrong"}, {"XY-98-ZZ", "secret"}}) {
            // Both attempts produce the same toast text, so waiting on text alone would pass on
            // the first attempt's toast; waiting for the count to rise needs a new one.
            int shown = ShadowToast.shownToastCount();
            type(login, R.id.userNameEditText, attempt[0]);
            type(login, R.id.passwordEditText, attempt[1]);
            click(login, R.id.loginButton);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(app.getString(R.string.login_error_text), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", UserPreferences.getUser(app).getLogin());
    }

    @Test
    public void editProfileUpdatesServerAndNewsletter() throws Exception {
        QuickBloxServer.addUser(PLATE, "secret", "a@example.nl", "full_name", "Jan", "phone", "0611111111",
                "custom_data", "Utrecht");
        logIn(PLATE, "secret");
        // Waits until login has stored a user location before the profile is opened.
        waitFor(() -> !UserPreferences.getUserLocation(app).isEmpty());
        SettingsActivity profile = openProfile();
        assertEquals(PLATE, text(profile, R.id.licencePlateEditText));
        // The plate is shown but cannot be edited from the profile.
        assertFalse(profile.findViewById(R.id.licencePlateEditText).isEnabled());
        assertEquals("Jan", text(profile, R.id.userNameEditText));
        assertEquals("0611111111", text(profile, R.id.phoneEditText));
        assertEquals("a@example.nl", text(profile, R.id.emailEditText));
        assertEquals("Utrecht", text(profile, R.id.userResidenceEditText));
        CheckBox box = (CheckBox) profile.findViewById(R.id.subscribeCheckBox);
        // The box's checked state is read only once it is enabled.
        waitFor(box::isEnabled);
        assertFalse(box.isChecked());

        type(profile, R.id.emailEditText, "");
        click(profile, R.id.saveButton);
        // No wait here: an empty email is refused during the click itself.
        assertEquals("Mandatory fields required!", ShadowToast.getTextOfLatestToast());

        type(profile, R.id.userNameEditText, "Piet");
        type(profile, R.id.phoneEditText, "0622222222");
        type(profile, R.id.emailEditText, "p@example.nl");
        type(profile, R.id.userResidenceEditText, "Delft");
        box.performClick();
        click(profile, R.id.saveButton);
        // The update is asynchronous; once full_name has changed, the other fields are read from
        // the same user record.
        waitFor(() -> "Piet".equals(QuickBloxServer.user(PLATE).optString("full_name")));
        JSONObject user = QuickBloxServer.user(PLATE);
        assertEquals("0622222222", user.getString("phone"));
        assertEquals("p@example.nl", user.getString("email"));
        assertEquals("Delft", user.getString("custom_data"));
        waitFor(() -> QuickBloxServer.records("User_Newsletter").size() == 1);
        assertEquals("p@example.nl", QuickBloxServer.records("User_Newsletter").get(0).getString("UserEmail"));

        // A reopened profile must show the box ticked from the stored subscription; unticking and
        // saving must delete the record.
        SettingsActivity again = openProfile();
        CheckBox box2 = (CheckBox) again.findViewById(R.id.subscribeCheckBox);
        waitFor(box2::isEnabled);
        assertTrue(box2.isChecked());
        box2.performClick();
        click(again, R.id.saveButton);
        waitFor(() -> QuickBloxServer.records("User_Newsletter").isEmpty());
    }

    /**
     * Clicks the profile image, expects a camera intent, and answers it with a blank bitmap of the
     * given size in the "data" extra. It then saves and returns the bytes of avatar.jpeg in the
     * app's files dir. That file is read straight after the click, with no wait, so it must be
     * written while the click is handled.
     */
    private byte[] takePhotoAndSave(SettingsActivity profile, int width, int height) throws Exception {
        click(profile, R.id.profileImageView);
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        click(profile, R.id.saveButton);
        return Files.readAllBytes(new File(profile.getFilesDir(), "avatar.jpeg").toPath());
    }

    @Test
    public void avatarPhotoIsStoredAsUserFileThenReplaced() throws Exception {
        QuickBloxServer.addUser(PLATE, "secret", "a@example.nl", "custom_data", "Utrecht");
        logIn(PLATE, "secret");
        waitFor(() -> !UserPreferences.getUserLocation(app).isEmpty());
        // Registers a camera activity matching ACTION_IMAGE_CAPTURE with the default category so
        // that the capture intent resolves to an activity.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        SettingsActivity profile = openProfile();

        byte[] first = takePhotoAndSave(profile, 300, 400);
        // The upload is asynchronous; the user's blob_id appears once the file is stored and links
        // the user to it.
        waitFor(() -> QuickBloxServer.user(PLATE).has("blob_id"));
        int fileId = QuickBloxServer.user(PLATE).getInt("blob_id");
        assertArrayEquals(first, QuickBloxServer.file(fileId));
        Bitmap stored = BitmapFactory.decodeByteArray(first, 0, first.length);
        // The 300x400 photo is stored at 150x200, half its size on each side.
        assertEquals(150, stored.getWidth());
        assertEquals(200, stored.getHeight());

        // A 300x150 photo gives different bytes, yet the user keeps the same blob_id: the stored
        // file is replaced in place, not added.
        byte[] second = takePhotoAndSave(profile, 300, 150);
        assertFalse(Arrays.equals(first, second));
        waitFor(() -> Arrays.equals(second, QuickBloxServer.file(fileId)));
        assertEquals(fileId, QuickBloxServer.user(PLATE).getInt("blob_id"));
    }
}
