package app.speedtest;

/**
 * Pairs a host name with a score; the score may be null, and compareByTime unboxes it.
 */
public class HostTime {
    public String host;
    public Double time;

    public HostTime(String host, Double time) {
        this.host = host;
        this.time = time;
    }
}
