/*
 * Holds one nearby van or dealer: its id, name, coordinates as text, connection flag and distance
 * figures. compareTo orders entries by distance alone, smallest first, so sorting a list of Van
 * puts the nearest entry at index 0. Several fields have setters but no getters here, so they are
 * written and never read back through this class.
 */
package in.alnovo.volvocustomer.model;

/**
 * A van or dealer near the breakdown (type "van" or "dealer"); distance (km), duration (hours)
 * and timeStamp (the time as text) come from the distance matrix.
 */
public class Van implements Comparable<Van> {

    private String dealerVanId;
    private String dealerVanName;
    /**
     * Kept as text. Callers must parse it, as the tests do with Double.parseDouble, and a
     * non-numeric value fails only there.
     */
    private String latitude;
    private String longitude;
    private String city;
    private String state;
    private String openTickets;
    private String type;
    private boolean isConnected;
    /**
     * This is the only sort key. A van whose distance was never set keeps 0 and so sorts ahead of
     * every real distance.
     */
    private float distance;
    private float duration;
    private String timeStamp;

    public String getDealerVanId() {
        return dealerVanId;
    }

    public void setDealerVanId(String dealerVanId) {
        this.dealerVanId = dealerVanId;
    }

    public String getDealerVanName() {
        return dealerVanName;
    }

    public void setDealerVanName(String dealerVanName) {
        this.dealerVanName = dealerVanName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setOpenTickets(String openTickets) {
        this.openTickets = openTickets;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * The setter is named setIsConnected while the getter is isConnected(), so bean-style tools
     * will not pair them.
     */
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Nearest first, by distance.
     */
    @Override
    public int compareTo(Van other) {
        // Float.compare is used instead of subtraction, so equal distances give 0 and NaN sorts
        // after every number. For example, 2.0 against 5.5 gives a negative result, which puts the
        // 2 km entry first.
        return Float.compare(distance, other.distance);
    }
}
