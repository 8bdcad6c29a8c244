/*
 * Holds typed references to the seven child views of the fragment_set_notifications layout,
 * including its RecyclerView and button. inflate builds the view tree and delegates to bind, which
 * resolves each id in turn and stops with a NullPointerException at the first absent child.
 * Otherwise bind passes all the references, along with the root cast to ConstraintLayout, to the
 * private constructor. Once built, the object only exposes these views and keeps no other state.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * Every field is non-null because the private constructor is called only after all lookups have
 * succeeded.
 */
public final class FragmentSetNotificationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView setNotificationsBack;

  @NonNull
  public final AppCompatButton setNotificationsButton;

  @NonNull
  public final TextView setNotificationsGetNotified;

  @NonNull
  public final RecyclerView setNotificationsList;

  @NonNull
  public final TextView setNotificationsRemove;

  /**
   * Typed as plain View, so whatever view class the layout places under this id is accepted.
   */
  @NonNull
  public final View setNotificationsSeparator;

  @NonNull
  public final TextView setNotificationsTitle;

  private FragmentSetNotificationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView setNotificationsBack, @NonNull AppCompatButton setNotificationsButton,
      @NonNull TextView setNotificationsGetNotified, @NonNull RecyclerView setNotificationsList,
      @NonNull TextView setNotificationsRemove, @NonNull View setNotificationsSeparator,
      @NonNull TextView setNotificationsTitle) {
    this.rootView = rootView;
    this.setNotificationsBack = setNotificationsBack;
    this.setNotificationsButton = setNotificationsButton;
    this.setNotificationsGetNotified = setNotificationsGetNotified;
    this.setNotificationsList = setNotificationsList;
    this.setNotificationsRemove = setNotificationsRemove;
    this.setNotificationsSeparator = setNotificationsSeparator;
    this.setNotificationsTitle = setNotificationsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: no parent is used for layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so inflate returns the new root itself. Attaching, when
    // requested, happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_set_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetNotificationsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child view can be named in the exception.
    int id;
    // Lookups follow field order, so when several children are absent the id of
    // setNotificationsBack, checked first, is the one reported.
    missingId: {
      id = R.id.set_notifications_back;
      ImageView setNotificationsBack = ViewBindings.findChildViewById(rootView, id);
      if (setNotificationsBack == null) {
        break missingId;
      }

      id = R.id.set_notifications_button;
      // findChildViewById is generic, so the result is cast to AppCompatButton here. A different
      // view class under this id fails with ClassCastException rather than breaking out of the
      // block.
      AppCompatButton setNotificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (setNotificationsButton == null) {
        break missingId;
      }

      id = R.id.set_notifications_get_notified;
      TextView setNotificationsGetNotified = ViewBindings.findChildViewById(rootView, id);
      if (setNotificationsGetNotified == null) {
        break missingId;
      }

      id = R.id.set_notifications_list;
      RecyclerView setNotificationsList = ViewBindings.findChildViewById(rootView, id);
      if (setNotificationsList == null) {
        break missingId;
      }

      id = R.id.set_notifications_remove;
      TextView setNotificationsRemove = ViewBindings.findChildViewById(rootView, id);
      if (setNotificationsRemove == null) {
        break missingId;
      }

      id = R.id.set_notifications_separator;
      View setNotificationsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (setNotificationsSeparator == null) {
        break missingId;
      }

      id = R.id.set_notifications_title;
      TextView setNotificationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (setNotificationsTitle == null) {
        break missingId;
      }

      return new FragmentSetNotificationsBinding((ConstraintLayout) rootView,
          setNotificationsBack, setNotificationsButton, setNotificationsGetNotified,
          setNotificationsList, setNotificationsRemove, setNotificationsSeparator,
          setNotificationsTitle);
    }
    // Only a break reaches this point, so id names the first missing child, for example a name
    // ending in id/set_notifications_list if only the list was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
