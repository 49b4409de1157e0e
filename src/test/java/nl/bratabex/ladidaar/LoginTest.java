package nl.bratabex.ladidaar;

import static org.junit.Assert.assertEquals;

import com.quickblox.standin.QuickBloxServer;

import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.chat.RoomsActivity;

import org.junit.Test;

public class LoginTest extends LadidaarTestCase {

    @Test
    public void logInOpensRooms() {
        int id = QuickBloxServer.addUser("AB-12-CD", "secret", "a@example.nl", "custom_data", "Utrecht");
        RoomsActivity rooms = logIn("AB-12-CD", "secret");
        assertEquals(Integer.valueOf(id), Ladidaar.getInstance().getQbUser().getId());
    }
}
