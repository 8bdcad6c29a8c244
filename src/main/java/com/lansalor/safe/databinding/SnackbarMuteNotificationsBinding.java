/*
 * Binds the snackbar_mute_notifications layout to five public fields: a title and four text views
 * for cancel, mute an hour, mute three hours and mute a day, all under a ConstraintLayout root.
 * Both inflate overloads lead to bind, which looks up the five ids in a fixed order. It builds the
 * binding only when every one is found. The fields are final, so after construction they keep
 * pointing at the views of the tree that getRoot returns.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class SnackbarMuteNotificationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView snackbarMuteNotificationsCancel;

  @NonNull
  public final TextView snackbarMuteNotificationsMuteADay;

  @NonNull
  public final TextView snackbarMuteNotificationsMuteAnHour;

  @NonNull
  public final TextView snackbarMuteNotificationsMuteThreeHours;

  @NonNull
  public final TextView snackbarMuteNotificationsTitle;

  /**
   * Private, so bind is the only way in, which guarantees that every argument was found in the
   * tree.
   */
  private SnackbarMuteNotificationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView snackbarMuteNotificationsCancel,
      @NonNull TextView snackbarMuteNotificationsMuteADay,
      @NonNull TextView snackbarMuteNotificationsMuteAnHour,
      @NonNull TextView snackbarMuteNotificationsMuteThreeHours,
      @NonNull TextView snackbarMuteNotificationsTitle) {
    this.rootView = rootView;
    this.snackbarMuteNotificationsCancel = snackbarMuteNotificationsCancel;
    this.snackbarMuteNotificationsMuteADay = snackbarMuteNotificationsMuteADay;
    this.snackbarMuteNotificationsMuteAnHour = snackbarMuteNotificationsMuteAnHour;
    this.snackbarMuteNotificationsMuteThreeHours = snackbarMuteNotificationsMuteThreeHours;
    this.snackbarMuteNotificationsTitle = snackbarMuteNotificationsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarMuteNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the caller to place the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarMuteNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Setting attach to false makes inflate return the layout root. The parent, if given, only
    // supplies layout params before the optional addView below.
    View root = inflater.inflate(R.layout.snackbar_mute_notifications, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarMuteNotificationsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run cancel, a day, an hour, three hours, then title. This order decides which id
      // the error reports when several views are missing.
      id = R.id.snackbar_mute_notifications_cancel;
      TextView snackbarMuteNotificationsCancel = ViewBindings.findChildViewById(rootView, id);
      if (snackbarMuteNotificationsCancel == null) {
        break missingId;
      }

      id = R.id.snackbar_mute_notifications_mute_a_day;
      TextView snackbarMuteNotificationsMuteADay = ViewBindings.findChildViewById(rootView, id);
      if (snackbarMuteNotificationsMuteADay == null) {
        break missingId;
      }

      id = R.id.snackbar_mute_notifications_mute_an_hour;
      TextView snackbarMuteNotificationsMuteAnHour = ViewBindings.findChildViewById(rootView, id);
      if (snackbarMuteNotificationsMuteAnHour == null) {
        break missingId;
      }

      id = R.id.snackbar_mute_notifications_mute_three_hours;
      TextView snackbarMuteNotificationsMuteThreeHours = ViewBindings.findChildViewById(rootView, id);
      if (snackbarMuteNotificationsMuteThreeHours == null) {
        break missingId;
      }

      id = R.id.snackbar_mute_notifications_title;
      TextView snackbarMuteNotificationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (snackbarMuteNotificationsTitle == null) {
        break missingId;
      }

      return new SnackbarMuteNotificationsBinding((ConstraintLayout) rootView,
          snackbarMuteNotificationsCancel, snackbarMuteNotificationsMuteADay,
          snackbarMuteNotificationsMuteAnHour, snackbarMuteNotificationsMuteThreeHours,
          snackbarMuteNotificationsTitle);
    }
    // For example, if the mute_an_hour and title views are both absent, the first two lookups
    // succeed and the third breaks. The message then names
    // snackbar_mute_notifications_mute_an_hour.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
