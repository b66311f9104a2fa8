// Stand-in for Google Play services' maps BitmapDescriptor: a marker's colour (hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
