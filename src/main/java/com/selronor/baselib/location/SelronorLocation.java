package com.selronor.baselib.location;

/**
 * One answer of {@link LocationManager}: a position with its accuracy and city, or a failure.
 */
public class SelronorLocation {

    public enum LocationStatus {
        STATUS_SUCCESS,
        STATUS_FAILED
    }

    private final LocationStatus status;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;

    SelronorLocation(LocationStatus status, double latitude, double longitude, float radius, String city) {
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
    }

    public LocationStatus getStatus() {
        return status;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The accuracy in meters. */
    public float getRadius() {
        return radius;
    }

    /** The city of the position, or null when the geocoder knows none. */
    public String getCity() {
        return city;
    }
}
