/*
 * Drives the map screen under Robolectric and checks the charging-point pins it shows, their icon
 * colours, where the camera ends up and the details opened from a pin's info window. open() builds
 * the activity and takes its GoogleMap; the other helpers read that map, so open() must run first
 * in every test. Checks poll the map's markers until the expected set of titles is present and no
 * progress dialog is showing. The first test starts from a GPS fix; the second covers having no
 * fix and a search that finds nothing.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import nl.bratabex.ladidaar.screens.maps.MapsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends LadidaarTestCase {

    private MapsActivity maps;
    /**
     * Taken from the activity's map fragment in open(); pinsNow() and marker() read it and fail
     * with a NullPointerException before then.
     */
    private GoogleMap map;

    private void open() {
        // setup() takes the activity through create, start and resume, so its map fragment exists
        // before the lookup below.
        maps = Robolectric.buildActivity(MapsActivity.class, new Intent(app, MapsActivity.class)).setup().get();
        // The fragment keeps the GoogleMap it first made, so this is the same map the activity
        // adds its markers to.
        map = ((MapFragment) maps.getFragmentManager().findFragmentById(R.id.mapViewFragment)).getMap();
    }

    private Map<String, Integer> pins(final String... titles) {
        // Waits until the marker titles equal the given titles as a set, so order and duplicates
        // don't matter, and no loader is showing. For example, pins("A", "B") keeps waiting while
        // only A is on the map or while a progress dialog is still visible. It then returns a
        // fresh snapshot rather than the one the condition last saw.
        waitFor(() -> pinsNow().keySet().equals(new TreeSet<String>(Arrays.asList(titles))) && !loading());
        return pinsNow();
    }

    /**
     * Counts only progress dialogs that are still showing, so a loader that was shown and then
     * dismissed means loading has finished.
     */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Integer> pinsNow() {
        // Keyed by title in sorted order: two markers with the same title give one entry, and the
        // marker listed later wins.
        Map<String, Integer> pins = new TreeMap<String, Integer>();
        for (Marker marker : map.getMarkers()) {
            pins.put(marker.getTitle(), marker.getIconResourceId());
        }
        return pins;
    }

    /**
     * Gives the first marker with that title, or null when none has it; a marker without a title
     * throws a NullPointerException here.
     */
    private Marker marker(String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    private void search(String place) {
        type(maps, R.id.inputLocationEditText, place);
        click(maps, R.id.searchButton);
    }

    private void waitForToast(final String text) {
        // equals() on the expected text also copes with no toast having been shown yet, when the
        // latest text is null.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fixSearchAndDetails() {
        open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.3779);
        fix.setLongitude(4.8845);
        fix.setTime(System.currentTimeMillis());
        // Both the wall clock and the elapsed-realtime clock of the fix are set to now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The simulated fix reaches listeners registered with requestLocationUpdates for GPS, as
        // the map's location listener is; idling the main looper then runs the callbacks they
        // posted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Points near the fix: a red icon on one pin and a green icon on the other.
        Map<String, Integer> pins = pins("Laadpaal Westerstraat", "Laadplein Museumplein");
        assertEquals(Integer.valueOf(R.drawable.small_red_pin), pins.get("Laadpaal Westerstraat"));
        assertEquals(Integer.valueOf(R.drawable.small_green_pin), pins.get("Laadplein Museumplein"));

        search("Utrecht");
        pins("Laadstation Jaarbeurs", "Laadpaal Oudegracht");
        // The camera is expected to sit on the searched place, within a tolerance of one millionth
        // of a degree.
        assertEquals(52.0907, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(5.1214, map.getCameraPosition().target.longitude, 1e-6);

        map.clickInfoWindow(marker("Laadstation Jaarbeurs"));
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(details);
        assertEquals("Laadstation Jaarbeurs", shadowOf(details).getTitle().toString());
        String text = shadowOf(details).getMessage().toString();
        // Passing the text as the message prints the whole dialog body when one of the three parts
        // is missing.
        assertTrue(text, text.contains("Jaarbeursplein 6\n3521 AL Utrecht") && text.contains("Outlets free: 2 of 6")
                && text.contains("Distance: 35.7 km"));

        // A search without points keeps the old pins, whose details still open.
        search("Groningen");
        waitForToast(maps.getString(R.string.pins_no_results_message));
        pins("Laadstation Jaarbeurs", "Laadpaal Oudegracht");
        map.clickInfoWindow(marker("Laadpaal Oudegracht"));
        assertEquals("Laadpaal Oudegracht", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The location button takes the map back to the pins around the GPS fix.
        click(maps, R.id.myLocationButton);
        pins("Laadpaal Westerstraat", "Laadplein Museumplein");
    }

    @Test
    public void withoutFixOrPoints() {
        open();
        // No fix has been simulated yet, so the location button only gives a toast.
        click(maps, R.id.myLocationButton);
        assertEquals("Current location unavailable", ShadowToast.getTextOfLatestToast());

        search("Groningen");
        waitForToast(maps.getString(R.string.pins_no_results_message));
        // Nothing was shown before, so an empty search leaves the map with no pins at all.
        assertTrue(map.getMarkers().isEmpty());

        search("Utrecht");
        pins("Laadstation Jaarbeurs", "Laadpaal Oudegracht");
        map.clickInfoWindow(marker("Laadpaal Oudegracht"));
        // Without a fix, opening a pin's details is expected to give a toast about the missing
        // location.
        assertEquals("Your location not available", ShadowToast.getTextOfLatestToast());
    }
}
