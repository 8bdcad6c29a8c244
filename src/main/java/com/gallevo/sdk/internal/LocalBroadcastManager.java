package com.gallevo.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

/**
 * Registers receivers for, and delivers, broadcasts of Intents to local objects
 * within the process. Delivery happens asynchronously on the handler's looper.
 */
public final class LocalBroadcastManager {

  /**
   * One registration of a receiver with one filter; queued marks it as already picked for the
   * broadcast being matched.
   */
  private static final class ReceiverRecord {
    final IntentFilter filter;
    final BroadcastReceiver receiver;
    boolean queued;
    volatile boolean dead;

    ReceiverRecord(IntentFilter _filter, BroadcastReceiver _receiver) {
      filter = _filter;
      receiver = _receiver;
    }

    @Override
    public String toString() {
      final StringBuilder builder = new StringBuilder(128);
      builder.append("Receiver{");
      builder.append(receiver);
      builder.append(" filter=");
      builder.append(filter);
      builder.append("}");
      return builder.toString();
    }
  }

  private static final class PendingBroadcast {
    final Intent intent;
    final ArrayList<ReceiverRecord> receivers;

    PendingBroadcast(Intent _intent, ArrayList<ReceiverRecord> _receivers) {
      intent = _intent;
      receivers = _receivers;
    }
  }

  private static LocalBroadcastManager instance;

  private static final Object lock = new Object();

  private final Context context;

  /**
   * Maps each receiver to all filters it registered, so unregistering can find every action entry;
   * this map's monitor also guards the other maps and the pending queue.
   */
  private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiversByFilter =
      new HashMap<>();

  /**
   * Maps an action to every registration listening for it; lists are dropped once they become
   * empty.
   */
  private final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction =
      new HashMap<>();

  private final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<>();

  private final Handler handler;

  private static final int MSG_EXEC_PENDING_BROADCASTS = 1;

  /**
   * Retrieve the singleton instance of the LocalBroadcastManager, create a new
   * instance if one doesn't already exist.
   *
   * @param context The context whose Application instance holds the receivers.
   */
  public static LocalBroadcastManager getInstance(Context context) {
    // The application context is kept so the singleton does not hold on to an activity.
    synchronized (lock) {
      if (instance == null) {
        instance = new LocalBroadcastManager(context.getApplicationContext());
      }
      return instance;
    }
  }

  private LocalBroadcastManager(Context context) {
    this.context = context;
    // Broadcasts are delivered on the looper given by ZdHandlers, not on the sending thread.
    handler = new Handler(ZdHandlers.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_EXEC_PENDING_BROADCASTS:
            flushPendingBroadcasts(LocalBroadcastManager.this);
            break;
          default:
            super.handleMessage(msg);
        }
      }
    };
  }

  /**
   * Register a receive for any local broadcasts that match the given IntentFilter.
   *
   * @param receiver The GatedBroadcastReceiver to handle the broadcast.
   * @param filter   Selects the Intent broadcasts to be received.
   */
  final void registerReceiver(GatedBroadcastReceiver receiver, IntentFilter filter) {
    synchronized (receiversByFilter) {
      // One record is shared by every action of this filter, so a receiver matched through several
      // actions is still queued once per broadcast.
      final ReceiverRecord entry = new ReceiverRecord(filter, receiver);
      ArrayList<IntentFilter> filters = receiversByFilter.get(receiver);
      if (filters == null) {
        filters = new ArrayList<>(1);
        receiversByFilter.put(receiver, filters);
      }
      filters.add(filter);
      for (int i = 0; i < filter.countActions(); i++) {
        final String action = filter.getAction(i);
        ArrayList<ReceiverRecord> entries = receiversByAction.get(action);
        if (entries == null) {
          entries = new ArrayList<>(1);
          receiversByAction.put(action, entries);
        }
        entries.add(entry);
      }
    }
  }

  /**
   * Unregister a previously registered GatedBroadcastReceiver.  <em>All</em>
   * filters that have been registered for this GatedBroadcastReceiver will be
   * removed.
   *
   * @param receiver The GatedBroadcastReceiver to unregister.
   * @see #registerReceiver
   */
  final void unregisterReceiver(GatedBroadcastReceiver receiver) {
    synchronized (receiversByFilter) {
      final ArrayList<IntentFilter> filters = receiversByFilter.remove(receiver);
      if (filters == null) {
        return;
      }
      for (int i = 0; i < filters.size(); i++) {
        final IntentFilter filter = filters.get(i);
        for (int j = 0; j < filter.countActions(); j++) {
          final String action = filter.getAction(j);
          final ArrayList<ReceiverRecord> entries = receiversByAction.get(action);
          if (entries != null) {
            // k is stepped back after a removal so the element shifted into slot k is checked too.
            for (int k = 0; k < entries.size(); k++) {
              if (entries.get(k).receiver == receiver) {
                entries.remove(k).dead = true;
                k--;
              }
            }
            if (entries.size() <= 0) {
              receiversByAction.remove(action);
            }
          }
        }
      }
    }
  }

  /**
   * Broadcast the given intent to all interested BroadcastReceivers.  This
   * call is asynchronous; it returns immediately, and you will continue
   * executing while the receivers are run.
   *
   * @param intent The Intent to broadcast; all receivers matching this
   *               Intent will receive the broadcast.
   * @return true if the broadcast was sent to at least one receiver
   * @see #registerReceiver
   */
  public final boolean sendBroadcast(Intent intent) {
    synchronized (receiversByFilter) {
      // Matching uses the intent's action, resolved type, scheme, data and categories, the same
      // inputs IntentFilter.match takes.
      final String action = intent.getAction();
      final String type = intent.resolveTypeIfNeeded(
          context.getContentResolver());
      final Uri data = intent.getData();
      final String scheme = intent.getScheme();
      final Set<String> categories = intent.getCategories();
      final boolean debug = ((intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0);
      if (debug) {
        intent.toString();
      }
      // Only receivers registered under the exact action are considered; an intent without an
      // action finds entries only if one was registered under a null key.
      final ArrayList<ReceiverRecord> entries = receiversByAction.get(intent.getAction());
      if (entries != null) {
        if (debug) {
          entries.toString();
        }
        ArrayList<ReceiverRecord> receivers = null;
        for (int i = 0; i < entries.size(); i++) {
          final ReceiverRecord receiver = entries.get(i);
          if (debug) {
            Objects.toString(receiver.filter);
          }
          // Skips a record already picked earlier in this pass so it is not added twice.
          if (receiver.queued) {
            continue;
          }
          final int match = receiver.filter.match(action, type, scheme, data, categories,
              "LocalBroadcastManager");
          // A negative match result is a non-match reason code; zero or more means a match.
          if (match >= 0) {
            if (debug) {
              Integer.toHexString(match);
            }
            if (receivers == null) {
              receivers = new ArrayList<>();
            }
            receivers.add(receiver);
            receiver.queued = true;
          }
        }
        if (receivers != null) {
          // The queued flags are cleared right away, since they only deduplicate within this one
          // call.
          for (int i = 0; i < receivers.size(); i++) {
            receivers.get(i).queued = false;
          }
          pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
          // One message drains the whole queue, so another is sent only if none is waiting.
          if (!handler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
            handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
          }
          // True means at least one receiver was queued, not that any has run yet.
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Loops until the queue is empty, so broadcasts sent from inside onReceive are delivered in the
   * same drain.
   */
  static void flushPendingBroadcasts(final LocalBroadcastManager localBroadcastManager) {
    while (true) {
      int size;
      PendingBroadcast[] broadcastArray = null;

      // Take a snapshot of the pending queue and clear it under the lock.
      synchronized (localBroadcastManager.receiversByFilter) {
        size = localBroadcastManager.pendingBroadcasts.size();
        if (size <= 0) {
          break;
        }
        broadcastArray = new PendingBroadcast[size];
        localBroadcastManager.pendingBroadcasts.toArray(broadcastArray);
        localBroadcastManager.pendingBroadcasts.clear();
      }
      // Receivers run outside the lock, so they may register, unregister or send without deadlock.
      for (int i = 0; i < size; i++) {
        final PendingBroadcast pendingBroadcast = broadcastArray[i];
        for (int j = 0; j < pendingBroadcast.receivers.size(); j++) {
          final ReceiverRecord receiverRecord = pendingBroadcast.receivers.get(j);
          if (!receiverRecord.dead) {
            receiverRecord.receiver.onReceive(localBroadcastManager.context, pendingBroadcast.intent);
          }
        }
      }
    }
  }
}
