/*
 * Checks the sliding menu shared by the app's screens: the menu button opens it, it lists eight
 * rows, and rows start other screens. The test follows which screens stay open underneath and
 * which are replaced, and checks that the logout row clears the QuickBlox session and returns to
 * the login screen. The login screen gets a logout extra and the user name filled in, and it does
 * not sign back in by itself.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.quickblox.standin.QuickBloxServer;
import com.slidingmenu.lib.SlidingMenu;

import nl.bratabex.ladidaar.screens.LoginActivity;
import nl.bratabex.ladidaar.screens.chat.RoomsActivity;
import nl.bratabex.ladidaar.screens.disclaimer.DisclaimerActivity;
import nl.bratabex.ladidaar.screens.feedback.FeedbackActivity;
import nl.bratabex.ladidaar.screens.partners.PartnersActivity;

import org.junit.Test;

public class MenuTest extends LadidaarTestCase {

    /**
     * Asserts the menu is closed first, so it can't be used on a screen whose menu is already
     * open. It then opens the menu, checks its row count and taps the row.
     */
    private static void openMenuRow(Activity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.menu_list);
        // Assumes the menu list sits directly inside the SlidingMenu; any other parent fails with
        // a ClassCastException.
        SlidingMenu menu = (SlidingMenu) list.getParent();
        assertFalse(menu.isMenuShowing());
        click(screen, R.id.mainMenuButton);
        assertTrue(menu.isMenuShowing());
        assertEquals(8, list.getAdapter().getCount());
        clickRow(list, row);
    }

    private static void clickRow(ListView list, int row) {
        // performItemClick returns true only when an item click listener was set and called. The
        // row view comes from the adapter, and the row number serves as both position and id.
        assertTrue(list.performItemClick(list.getAdapter().getView(row, null, list), row, row));
    }

    @Test
    public void menuRowsAndLogout() throws Exception {
        QuickBloxServer.addUser("ME-12-NU", "secret", "m@example.nl", "custom_data", "Delft");
        RoomsActivity rooms = logIn("ME-12-NU", "secret");

        openMenuRow(rooms, 4);
        PartnersActivity partners = next(rooms, PartnersActivity.class);
        // Row 4 opens partners on top of the rooms screen, so the rooms screen is not finishing.
        assertFalse(rooms.isFinishing());

        openMenuRow(partners, 6);
        DisclaimerActivity disclaimer = next(partners, DisclaimerActivity.class);

        // Back on the rooms screen, its menu (still open) replaces the rooms screen, not the
        // screen opened last.
        disclaimer.finish();
        partners.finish();
        // The rooms menu was left open by the earlier tap, so the row is clicked directly;
        // openMenuRow would fail its closed-menu check.
        clickRow((ListView) rooms.findViewById(R.id.menu_list), 2);
        FeedbackActivity feedback = next(rooms, FeedbackActivity.class);
        assertTrue(rooms.isFinishing());

        // A non-zero value from me(false) is taken as a signed-in session on the server.
        assertTrue(QuickBloxServer.me(false) != 0);
        openMenuRow(feedback, 7);
        // Waits until logout has started the next screen, and only then checks that the session is
        // gone.
        waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        assertEquals(0, QuickBloxServer.me(false));
        LoginActivity login = next(feedback, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("logout", false));

        assertEquals("ME-12-NU", ((EditText) login.findViewById(R.id.userNameEditText)).getText().toString());
        // Idling lets anything the login screen posted run; no further screen may start, which
        // would mean an automatic sign-in.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, QuickBloxServer.me(false));
    }
}
