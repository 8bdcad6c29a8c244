/*
 * Wraps the fragment_swipe_dispatch layout in a holder with one typed field per required view:
 * eleven children plus the root. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks each child up by id in a fixed order, then either hands all of them to the
 * private constructor or throws NullPointerException naming the first id that is absent. Every
 * field is final and set only by that constructor, so a built binding never holds a null view.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentSwipeDispatchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar alarmCreationProgress;

  @NonNull
  public final TextView backText;

  @NonNull
  public final ImageView swipeDispatchCloseIcon;

  @NonNull
  public final TextView swipeDispatchConfirmRequest;

  @NonNull
  public final ConstraintLayout swipeDispatchContainer;

  @NonNull
  public final ImageView swipeDispatchIcon;

  @NonNull
  public final LinearLayout swipeDispatchLocationContainer;

  @NonNull
  public final TextView swipeDispatchLocationStreet;

  @NonNull
  public final TextView swipeDispatchLocationTitle;

  @NonNull
  public final TextView swipeDispatchSwipeArea;

  @NonNull
  public final TextView swipeDispatchTitle;

  /**
   * Private, so bind is the only way in, and bind passes each argument only after checking that it
   * is non-null.
   */
  private FragmentSwipeDispatchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar alarmCreationProgress, @NonNull TextView backText,
      @NonNull ImageView swipeDispatchCloseIcon, @NonNull TextView swipeDispatchConfirmRequest,
      @NonNull ConstraintLayout swipeDispatchContainer, @NonNull ImageView swipeDispatchIcon,
      @NonNull LinearLayout swipeDispatchLocationContainer,
      @NonNull TextView swipeDispatchLocationStreet,
      @NonNull TextView swipeDispatchLocationTitle, @NonNull TextView swipeDispatchSwipeArea,
      @NonNull TextView swipeDispatchTitle) {
    this.rootView = rootView;
    this.alarmCreationProgress = alarmCreationProgress;
    this.backText = backText;
    this.swipeDispatchCloseIcon = swipeDispatchCloseIcon;
    this.swipeDispatchConfirmRequest = swipeDispatchConfirmRequest;
    this.swipeDispatchContainer = swipeDispatchContainer;
    this.swipeDispatchIcon = swipeDispatchIcon;
    this.swipeDispatchLocationContainer = swipeDispatchLocationContainer;
    this.swipeDispatchLocationStreet = swipeDispatchLocationStreet;
    this.swipeDispatchLocationTitle = swipeDispatchLocationTitle;
    this.swipeDispatchSwipeArea = swipeDispatchSwipeArea;
    this.swipeDispatchTitle = swipeDispatchTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSwipeDispatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSwipeDispatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the new root rather than the parent; the parent,
    // when given, only supplies layout params for it.
    View root = inflater.inflate(R.layout.fragment_swipe_dispatch, parent, false);
    // Attaching by hand keeps the returned binding rooted at the inflated view; a true flag with a
    // null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSwipeDispatchBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it names the missing view. When several are
    // absent, the message reports the earliest one in this order, starting with
    // alarm_creation_progress.
    int id;
    missingId: {
      id = R.id.alarm_creation_progress;
      // The result is cast to ProgressBar on assignment, so a view with this id of another class
      // throws ClassCastException instead of being treated as missing.
      ProgressBar alarmCreationProgress = ViewBindings.findChildViewById(rootView, id);
      if (alarmCreationProgress == null) {
        break missingId;
      }

      id = R.id.back_text;
      TextView backText = ViewBindings.findChildViewById(rootView, id);
      if (backText == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_close_icon;
      ImageView swipeDispatchCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchCloseIcon == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_confirm_request;
      TextView swipeDispatchConfirmRequest = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchConfirmRequest == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_container;
      // A nested ConstraintLayout found by id, separate from the root, which is never looked up by
      // id here.
      ConstraintLayout swipeDispatchContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchContainer == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_icon;
      ImageView swipeDispatchIcon = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchIcon == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_location_container;
      LinearLayout swipeDispatchLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchLocationContainer == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_location_street;
      TextView swipeDispatchLocationStreet = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchLocationStreet == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_location_title;
      TextView swipeDispatchLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchLocationTitle == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_swipe_area;
      TextView swipeDispatchSwipeArea = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchSwipeArea == null) {
        break missingId;
      }

      id = R.id.swipe_dispatch_title;
      TextView swipeDispatchTitle = ViewBindings.findChildViewById(rootView, id);
      if (swipeDispatchTitle == null) {
        break missingId;
      }

      // The root is cast only now, after all eleven lookups, so a root that is not a
      // ConstraintLayout fails with ClassCastException only when every child was found.
      return new FragmentSwipeDispatchBinding((ConstraintLayout) rootView, alarmCreationProgress,
          backText, swipeDispatchCloseIcon, swipeDispatchConfirmRequest, swipeDispatchContainer,
          swipeDispatchIcon, swipeDispatchLocationContainer, swipeDispatchLocationStreet,
          swipeDispatchLocationTitle, swipeDispatchSwipeArea, swipeDispatchTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // the block is left only through a break, so id is always set here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
