package com.gallevo.sdk;

import android.app.Notification;

/**
 * A notification together with the id it is shown under.
 */
public class GallevoNotificationContainer {
    /**
     * Reusing an id replaces the notification already shown under it.
     */
    private final int id;
    private final Notification notification;

    public GallevoNotificationContainer(int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }

    public int getId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }
}
