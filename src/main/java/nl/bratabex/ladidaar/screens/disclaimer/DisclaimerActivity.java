package nl.bratabex.ladidaar.screens.disclaimer;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;

/**
 * An Activity that displays the disclaimer in a WebView.
 *
 */
public class DisclaimerActivity extends BaseActivity {

    private TextView mDisclaimerTitle;
    private WebView mDisclaimerWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        findViews();
        loadData();
    }

    /**
     * Identifies all views on this page.
     */
    private void findViews() {
        mDisclaimerTitle = (TextView) findViewById(R.id.disclaimerTitle);
        mDisclaimerWebView = (WebView) findViewById(R.id.disclaimerWebView);
    }

    /**
     * Displays the HTML data in a WebView
     */
    private void loadData() {
        // Loads the page bundled in the app's assets folder, not from the network.
        mDisclaimerWebView.loadUrl("file:///android_asset/disclaimer.html");
        // Transparent, so the activity's layout background shows behind the HTML instead of the
        // WebView's own.
        mDisclaimerWebView.setBackgroundColor(Color.TRANSPARENT);
    }
}
