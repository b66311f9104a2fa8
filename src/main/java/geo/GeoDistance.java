/*
 * Computes the great-circle distance in meters between an origin and a destination held as state.
 * Each point is set from numbers or from a "lat,lon" string. Each setter first clears that point's
 * ready flag, so a failed call leaves the point unset. distanceInMeters returns -1.0 until both
 * points have been set successfully.
 */
package geo;

public class GeoDistance {
    private double lat1, lon1, lat2, lon2;
    private boolean hasOrigin = false;
    private boolean hasDestination = false;

    public GeoDistance() {
    }

    public double distanceInMeters() {
        if (!hasOrigin || !hasDestination)
            return -1.0;

        double dist;
        double theta = lon1 - lon2;
        // Spherical law of cosines: this is the cosine of the central angle between the two
        // points, and acos then recovers the angle. Rounding can push it just above 1 when the
        // two points are the same, so it is held at 1.
        dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
        dist = Math.acos(Math.min(dist, 1.0));
        dist = toDegrees(dist);
        // The angle in degrees is scaled into meters; two equator points one degree of longitude
        // apart give 1 times 60 times 1.1515 = 69.09, then times 1609.344, about 111190 meters.
        dist = dist * 60 * 1.1515;
        dist = dist * 1609.344;
        return dist;
    }

    public boolean setOrigin(double lat, double lon) {
        hasOrigin = false;
        if (lat < -90.0 || lat > 90.0 || lon < -180.0 || lon > 180.0)
            return false;

        this.lat1 = lat;
        this.lon1 = lon;
        hasOrigin = true;
        return true;
    }

    public boolean parseOrigin(String parameter) {
        hasOrigin = false;
        if (parameter == null || parameter.length() == 0) {
            return false;
        }

        // The text must split on commas into exactly two parts, latitude then longitude, e.g.
        // "48.1,11.5"; any parse failure returns false with the origin still cleared.
        String[] coords = parameter.split(",");
        if (coords.length != 2) {
            return false;
        }

        double lat, lon;
        try {
            lat = Double.parseDouble(coords[0]);
            lon = Double.parseDouble(coords[1]);
        } catch (Exception ex) {
            return false;
        }

        return setOrigin(lat, lon);
    }

    public boolean setDestination(double lat, double lon) {
        hasDestination = false;
        if (lat < -90.0 || lat > 90.0 || lon < -180.0 || lon > 180.0)
            return false;

        this.lat2 = lat;
        this.lon2 = lon;
        hasDestination = true;
        return true;
    }

    public boolean parseDestination(String parameter) {
        hasDestination = false;
        if (parameter == null || parameter.length() == 0) {
            return false;
        }

        // Same rules as parseOrigin, applied to the destination.
        String[] coords = parameter.split(",");
        if (coords.length != 2) {
            return false;
        }

        double lat, lon;
        try {
            lat = Double.parseDouble(coords[0]);
            lon = Double.parseDouble(coords[1]);
        } catch (Exception ex) {
            return false;
        }

        return setDestination(lat, lon);
    }

    private double toRadians(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double toDegrees(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
