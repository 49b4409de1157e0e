/*
 * Forwards an item tap in a menu list to the listener stored on the tapped MenuItem, passing the
 * original arguments through unchanged.
 */
package nl.bratabex.ladidaar.domain.listeners;

import android.view.View;
import android.widget.AdapterView;

import nl.bratabex.ladidaar.domain.models.MenuItem;

/**
 * Runs the tapped side menu row's own click listener.
 */
public class MenuItemListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The cast expects the adapter to hold MenuItem objects. A null item, or an item without a
        // listener, is ignored.
        MenuItem item = (MenuItem) adapterView.getItemAtPosition(i);
        if (item != null && item.getClickListener() != null) {
            item.getClickListener().onItemClick(adapterView, view, i, l);
        }
    }
}
