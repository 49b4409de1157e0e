/* Stand-in for Google Maps' BitmapDescriptor (not served here): remembers the drawable it was made from. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /**
     * Holds only the resource id; no bitmap is loaded.
     */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
