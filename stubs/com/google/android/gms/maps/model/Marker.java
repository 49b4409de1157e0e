/*
 * Stand-in for Google Maps' Marker (not served here): a pin added to a GoogleMap. getIconResourceId()
 * is stand-in only: the drawable of its icon (0 for the default icon), since nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public int getIconResourceId() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }
}
