/*
 * Static screen that only inflates the partners layout on top of the shared BaseActivity setup,
 * with no logic of its own.
 */
package nl.bratabex.ladidaar.screens.partners;

import android.os.Bundle;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;

/**
 * The partners page.
 */
public class PartnersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners);
    }
}
