/*
 * Launching the app ends on the login screen with a QuickBlox session token and a Ladidaar
 * instance already in place.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertNotNull;

import com.quickblox.module.auth.QBAuth;

import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.LoginActivity;

import org.junit.Test;

public class StartTest extends LadidaarTestCase {

    @Test
    public void splashOpensSessionAndLoginScreen() throws Exception {
        LoginActivity login = launch();
        assertNotNull(QBAuth.getBaseService().getToken());
        assertNotNull(Ladidaar.getInstance());
        assertNotNull(login.findViewById(R.id.loginButton));
    }
}
