package in.alnovo.volvocustomer.model;

/**
 * One distance matrix element: the road distance in km and the driving time in hours from origin
 * to destination, with timeStamp holding the service's own text for the time (e.g. "1 hour 5 mins").
 */
public class Distance {

    private String origin;

    private String destination;

    private float duration;

    private float distance;

    private String timeStamp;

    public Distance(String origin, String destination, float duration, float distance, String timeStamp) {
        this.origin = origin;
        this.destination = destination;
        this.duration = duration;
        this.distance = distance;
        this.timeStamp = timeStamp;
    }

    public float getDuration() {
        return duration;
    }

    public float getDistance() {
        return distance;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
