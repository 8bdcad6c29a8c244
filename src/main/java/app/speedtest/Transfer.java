package app.speedtest;

/**
 * A thread-based transfer whose byte count can be asked for at a point on its own time scale.
 */
public abstract class Transfer extends Thread {
    public abstract long getStartBytes();
    public abstract long getBytesAt(long time);

    // Number of milliseconds a download / upload take
    public abstract long getDuration();
}
