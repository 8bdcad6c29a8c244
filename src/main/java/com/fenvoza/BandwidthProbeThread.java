/*
 * Background thread that estimates upload bandwidth to one address while Wi-Fi is connected. It
 * sends fixed-size UDP packets to port 19000 and divides the bytes sent by the elapsed time. The
 * run loop stores each (start offset in ms, Mbps) pair in rateSample under lock, and getRate reads
 * the pair under the same lock. getRate also sets sleepPending, so the loop sleeps 1300 ms and
 * restarts its counters before it sends again. The loop reads paused and stopped each pass, so it
 * idles while paused and exits once stopped.
 */
package com.fenvoza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Measure bandwidth by gentle probing when you're given an `address`
 */
public class BandwidthProbeThread extends Thread {

  public InetAddress address;

  public Context context;

  public boolean stopped = false;

  /**
   * Starts as (-1, 0.0); the first value is how long after the thread started the sample's window
   * began.
   */
  public Pair<Long, Double> rateSample; // Elapsed time (ms) and bandwidth (Mbps)

  public final Lock lock;

  /**
   * sleepPending is set by getRate and cleared by the run loop after its sleep; volatile lets the
   * loop see writes from other threads without taking the lock to read.
   */
  public volatile Boolean sleepPending, paused;

  public BandwidthProbeThread(InetAddress address, Context context) {
    this.address = address;
    this.context = context;
    this.rateSample = new Pair<>(-1L, 0.0);
    this.lock = new ReentrantLock();
    this.sleepPending = true;
    this.paused = false;
  }

  public static int getCpuCount() {
    return Runtime.getRuntime().availableProcessors();
  }

  /**
   * Returns the last Mbps value only when elapsedMs is below the sample's start offset, otherwise
   * -1. With the initial offset of -1, every non-negative elapsedMs gives -1. A sample at offset
   * 5000 is returned for elapsedMs 4000 but gives -1 for 6000.
   */
  public double getRate(long elapsedMs) {
    this.lock.lock();
    try {
      // Set it when we get sent a request. Trigger reset.
      this.sleepPending = true;
      if (elapsedMs >= this.rateSample.first) {
        return -1;
      }
      return this.rateSample.second;
    } finally {
      this.lock.unlock();
    }
  }

  public void setAddress(InetAddress address) {
    if (address == null) {
      return;
    }
    // Addresses are compared by their string form, so a new object for the same host keeps the
    // current one; a null argument changes nothing.
    if (this.address == null || !address.toString().equals(this.address.toString())) {
      this.address = address;
    }
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }


  public final boolean isWifiConnected() {
    ConnectivityManager connMan =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connMan
        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    boolean isWifi = info
        .isConnected();
    return isWifi;
  }

  @Override
  public void run() {
    // Each datagram carries PACKET_SIZE bytes, and a sample is taken once more than SAMPLE_WINDOW
    // ms have passed since the window began.
    final int ECHO_PORT = 19000;
    final int PACKET_SIZE = 2944;
    final int SAMPLE_WINDOW = 200;
    final int MS_PER_SAMPLE = 1300;

    DatagramSocket socket = null;
    try {
      socket = new DatagramSocket();
    } catch (SocketException e) {
      e.printStackTrace();
    }

    byte[] byteBuffer = new byte[PACKET_SIZE];
    long bytesOverPeriod = 0;

    long beginning = System.currentTimeMillis();
    long lastSent = System.currentTimeMillis();

    while (!stopped) {
      // sleepPending starts true and is set again by getRate, so the first pass and each pass
      // after a read pause first. The count and window then restart, so the next sample covers
      // only traffic after the pause.
      if (this.sleepPending) {
        try {
          Thread.sleep(MS_PER_SAMPLE);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        bytesOverPeriod = 0;
        lastSent = System.currentTimeMillis();
        this.lock.lock();
        try {
          this.sleepPending = false;
        } finally {
          this.lock.unlock();
        }
      }

      // While paused the window keeps restarting, so bytes sent before a pause never count toward
      // a later sample.
      if (paused) {
        bytesOverPeriod = 0;
        lastSent = System.currentTimeMillis();
        continue;
      }

      // Without an address or a Wi-Fi connection nothing is sent, and the window restarts at the
      // bottom of the loop.
      if (address != null && isWifiConnected()) {

        try {
          socket.send(new DatagramPacket(byteBuffer, 0, PACKET_SIZE, this.address, ECHO_PORT));
        } catch (IOException e) {
          e.printStackTrace();
          // A failed send is not counted and the current window is kept.
          continue;
        }

        bytesOverPeriod += PACKET_SIZE;

        long elapsed = System.currentTimeMillis() - lastSent; // In milliseconds.
        // Bytes per second times 8, divided by 1e6, gives Mbps. For example, 100 packets (294400
        // bytes) over 250 ms is 1,177,600 B/s, or 9,420,800 bit/s, which is about 9.42 Mbps.
        if (elapsed > SAMPLE_WINDOW) {
          // Calculate Mbps.
          double bandwidth = (bytesOverPeriod / (elapsed / 1e3)) * 8 / 1e3 / 1e3;

          this.lock.lock();
          try {
            this.rateSample = new Pair<>(lastSent - beginning, bandwidth);
          } finally {
            this.lock.unlock();
          }
        } else {
          // Below the window length the loop keeps adding bytes to the same window.
          continue;
        }
      }
      // Reached after a sample is stored or when nothing could be sent, so each sample starts from
      // a fresh window.
      bytesOverPeriod = 0;
      lastSent = System.currentTimeMillis();
    }

    socket.close();
  }
}
