/*
 * Launcher screen that opens a QuickBlox session before anything else. On success it starts
 * LoginActivity and finishes itself, so Back does not return to the splash. On failure it stays
 * open with a toast and does not retry.
 */
package nl.bratabex.ladidaar.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.auth.QBAuth;

import nl.bratabex.ladidaar.R;

/**
 * The launcher: opens the QuickBlox session, then the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        QBAuth.createSession(new QBCallbackImpl() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                } else {
                    Toast.makeText(SplashActivity.this, getString(R.string.session_error_text), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
