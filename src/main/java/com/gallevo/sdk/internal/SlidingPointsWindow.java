/*
 * Keeps the most recent points up to a fixed count, dropping the oldest first when a new point
 * makes the window too large; add and getPoints synchronize on the window.
 */
package com.gallevo.sdk.internal;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class SlidingPointsWindow<T> {
    private int maxSize;
    private LinkedList<T> points;
    private final Class<T> elementClass;

    public SlidingPointsWindow(int maxSize, Class<T> cls) {
        this.maxSize = maxSize;
        this.elementClass = cls;
        this.points = new LinkedList<>();
    }

    public final synchronized void add(T t) {
        if (t == null) {
            new IllegalStateException(
                    Strings.startBuilder("Null datapoint: ")
                            .append(this.elementClass.getName())
                            .toString());
        } else {
            this.points.add(t);
            try {
                // Removes points from the head, where the oldest point sits. With maxSize 3,
                // adding a fourth point drops the first; with maxSize 0, every added point is
                // removed at once.
                while (this.points.size() > this.maxSize) {
                    this.points.poll();
                }
            } catch (NoSuchElementException e) {
                GallevoLogger.debugTagged("SlidingPointsWindow", "add", Strings.startBuilder("Illegal state: ").append(e.getMessage()).toString(), new Object[0]);
            }
        }
    }

    /**
     * Returns the internal list itself, so later add calls change the list the caller holds.
     */
    public final synchronized LinkedList<T> getPoints() { return this.points; }
}
