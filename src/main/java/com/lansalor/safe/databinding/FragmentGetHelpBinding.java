/*
 * Binds the views of the fragment_get_help layout to typed fields. Either inflate overload builds
 * the view tree and hands its root to bind. bind looks up twenty-eight child views by id in a
 * fixed order, then passes them, with the root cast to ConstraintLayout, to the private
 * constructor. A lookup that finds nothing stops bind at once and throws with that view's resource
 * name, so a returned binding always holds every field non-null. The fields are final and set
 * once, so each instance refers to exactly one view tree.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * The references are fixed at construction, so a new view tree, such as one built after the view
 * is recreated, needs a new binding from inflate or bind; an old instance would still point at the
 * old views.
 */
public final class FragmentGetHelpBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot as the top of the tree in which all the public fields
   * are found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ConstraintLayout buttonTextContainer;

  @NonNull
  public final ImageView cameraBack;

  @NonNull
  public final TextView cameraDuration;

  @NonNull
  public final TextView cameraOptionVideo;

  @NonNull
  public final ImageView cameraRecordingButton;

  @NonNull
  public final ImageView cameraRecordingButtonClose;

  @NonNull
  public final TextView cameraRecordingStatus;

  @NonNull
  public final PreviewView cameraView;

  @NonNull
  public final View cancelRequestOverlay;

  @NonNull
  public final AppCompatButton getHelpButton;

  @NonNull
  public final ImageView getHelpCallIcon;

  @NonNull
  public final TextView getHelpCallText;

  @NonNull
  public final ConstraintLayout getHelpContainer;

  @NonNull
  public final Guideline getHelpGuideline;

  @NonNull
  public final RecyclerView getHelpList;

  @NonNull
  public final TextView getHelpTapRecordText;

  @NonNull
  public final TextView getHelpTitle;

  /**
   * Typed as plain View, unlike getHelpGuideline, so only View methods are available on it without
   * a cast.
   */
  @NonNull
  public final View guideline;

  @NonNull
  public final ConstraintLayout helpOnWayContainer;

  @NonNull
  public final TextView noSubscriptionDescription;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  @NonNull
  public final ConstraintLayout recordCameraContainer;

  @NonNull
  public final ImageView recordCameraIcon;

  @NonNull
  public final LinearLayout swipeDispatchLocationContainer;

  @NonNull
  public final TextView swipeDispatchLocationStreet;

  @NonNull
  public final TextView swipeDispatchLocationTitle;

  @NonNull
  public final TextView tapToViewText;

  /**
   * Private, so instances come only from bind, which calls it only after every lookup has returned
   * non-null; the argument order must match the call there exactly.
   */
  private FragmentGetHelpBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ConstraintLayout buttonTextContainer, @NonNull ImageView cameraBack,
      @NonNull TextView cameraDuration, @NonNull TextView cameraOptionVideo,
      @NonNull ImageView cameraRecordingButton, @NonNull ImageView cameraRecordingButtonClose,
      @NonNull TextView cameraRecordingStatus, @NonNull PreviewView cameraView,
      @NonNull View cancelRequestOverlay, @NonNull AppCompatButton getHelpButton,
      @NonNull ImageView getHelpCallIcon, @NonNull TextView getHelpCallText,
      @NonNull ConstraintLayout getHelpContainer, @NonNull Guideline getHelpGuideline,
      @NonNull RecyclerView getHelpList, @NonNull TextView getHelpTapRecordText,
      @NonNull TextView getHelpTitle, @NonNull View guideline,
      @NonNull ConstraintLayout helpOnWayContainer, @NonNull TextView noSubscriptionDescription,
      @NonNull CircularProgressIndicator progressCircular,
      @NonNull ConstraintLayout recordCameraContainer, @NonNull ImageView recordCameraIcon,
      @NonNull LinearLayout swipeDispatchLocationContainer,
      @NonNull TextView swipeDispatchLocationStreet,
      @NonNull TextView swipeDispatchLocationTitle, @NonNull TextView tapToViewText) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.buttonTextContainer = buttonTextContainer;
    this.cameraBack = cameraBack;
    this.cameraDuration = cameraDuration;
    this.cameraOptionVideo = cameraOptionVideo;
    this.cameraRecordingButton = cameraRecordingButton;
    this.cameraRecordingButtonClose = cameraRecordingButtonClose;
    this.cameraRecordingStatus = cameraRecordingStatus;
    this.cameraView = cameraView;
    this.cancelRequestOverlay = cancelRequestOverlay;
    this.getHelpButton = getHelpButton;
    this.getHelpCallIcon = getHelpCallIcon;
    this.getHelpCallText = getHelpCallText;
    this.getHelpContainer = getHelpContainer;
    this.getHelpGuideline = getHelpGuideline;
    this.getHelpList = getHelpList;
    this.getHelpTapRecordText = getHelpTapRecordText;
    this.getHelpTitle = getHelpTitle;
    this.guideline = guideline;
    this.helpOnWayContainer = helpOnWayContainer;
    this.noSubscriptionDescription = noSubscriptionDescription;
    this.progressCircular = progressCircular;
    this.recordCameraContainer = recordCameraContainer;
    this.recordCameraIcon = recordCameraIcon;
    this.swipeDispatchLocationContainer = swipeDispatchLocationContainer;
    this.swipeDispatchLocationStreet = swipeDispatchLocationStreet;
    this.swipeDispatchLocationTitle = swipeDispatchLocationTitle;
    this.tapToViewText = tapToViewText;
  }

  /**
   * Returns the very ConstraintLayout that bind received, not a wrapper around it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached for the caller to place.
   */
  @NonNull
  public static FragmentGetHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGetHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning this layout's own top view; with true it would
    // return parent, and bind would then search and cast parent instead. A given parent still
    // supplies layout params for the root.
    View root = inflater.inflate(R.layout.fragment_get_help, parent, false);
    // Attaching requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child under rootView in field order, then builds the binding; rootView
   * must be a ConstraintLayout for the final cast to succeed.
   */
  @NonNull
  public static FragmentGetHelpBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported in the exception.
    int id;
    // Every failed lookup breaks out of this labeled block and skips the return, so reaching the
    // code after the block always means a child is missing.
    missingId: {
      // Each id is stored before its lookup so that, after a break, id still names the view that
      // was not found; only the first missing view in this order is reported.
      id = R.id.barrier;
      // findChildViewById infers its return type from the variable, so a view with this id but a
      // different class throws ClassCastException here instead of breaking out.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.button_text_container;
      ConstraintLayout buttonTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextContainer == null) {
        break missingId;
      }

      id = R.id.camera_back;
      ImageView cameraBack = ViewBindings.findChildViewById(rootView, id);
      if (cameraBack == null) {
        break missingId;
      }

      id = R.id.camera_duration;
      TextView cameraDuration = ViewBindings.findChildViewById(rootView, id);
      if (cameraDuration == null) {
        break missingId;
      }

      id = R.id.camera_option_video;
      TextView cameraOptionVideo = ViewBindings.findChildViewById(rootView, id);
      if (cameraOptionVideo == null) {
        break missingId;
      }

      id = R.id.camera_recording_button;
      ImageView cameraRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecordingButton == null) {
        break missingId;
      }

      id = R.id.camera_recording_button_close;
      ImageView cameraRecordingButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecordingButtonClose == null) {
        break missingId;
      }

      id = R.id.camera_recording_status;
      TextView cameraRecordingStatus = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecordingStatus == null) {
        break missingId;
      }

      id = R.id.camera_view;
      PreviewView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.cancel_request_overlay;
      View cancelRequestOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cancelRequestOverlay == null) {
        break missingId;
      }

      id = R.id.get_help_button;
      AppCompatButton getHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (getHelpButton == null) {
        break missingId;
      }

      id = R.id.get_help_call_icon;
      ImageView getHelpCallIcon = ViewBindings.findChildViewById(rootView, id);
      if (getHelpCallIcon == null) {
        break missingId;
      }

      id = R.id.get_help_call_text;
      TextView getHelpCallText = ViewBindings.findChildViewById(rootView, id);
      if (getHelpCallText == null) {
        break missingId;
      }

      id = R.id.get_help_container;
      ConstraintLayout getHelpContainer = ViewBindings.findChildViewById(rootView, id);
      if (getHelpContainer == null) {
        break missingId;
      }

      id = R.id.get_help_guideline;
      Guideline getHelpGuideline = ViewBindings.findChildViewById(rootView, id);
      if (getHelpGuideline == null) {
        break missingId;
      }

      id = R.id.get_help_list;
      RecyclerView getHelpList = ViewBindings.findChildViewById(rootView, id);
      if (getHelpList == null) {
        break missingId;
      }

      id = R.id.get_help_tap_record_text;
      TextView getHelpTapRecordText = ViewBindings.findChildViewById(rootView, id);
      if (getHelpTapRecordText == null) {
        break missingId;
      }

      id = R.id.get_help_title;
      TextView getHelpTitle = ViewBindings.findChildViewById(rootView, id);
      if (getHelpTitle == null) {
        break missingId;
      }

      // Declared as View, so whatever view class the layout uses for this id is accepted without a
      // cast failure.
      id = R.id.guideline;
      View guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.help_on_way_container;
      ConstraintLayout helpOnWayContainer = ViewBindings.findChildViewById(rootView, id);
      if (helpOnWayContainer == null) {
        break missingId;
      }

      id = R.id.no_subscription_description;
      TextView noSubscriptionDescription = ViewBindings.findChildViewById(rootView, id);
      if (noSubscriptionDescription == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      // This lookup uses the id recordCameraContainer exactly as written, not the underscore form
      // of the other ids, so the layout must keep that exact id.
      id = R.id.recordCameraContainer;
      ConstraintLayout recordCameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordCameraContainer == null) {
        break missingId;
      }

      id = R.id.record_camera_icon;
      ImageView recordCameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (recordCameraIcon == null) {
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

      id = R.id.tap_to_view_text;
      TextView tapToViewText = ViewBindings.findChildViewById(rootView, id);
      if (tapToViewText == null) {
        break missingId;
      }

      // The root cast runs only after all twenty-eight lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-view
      // error.
      return new FragmentGetHelpBinding((ConstraintLayout) rootView, barrier, buttonTextContainer,
          cameraBack, cameraDuration, cameraOptionVideo, cameraRecordingButton,
          cameraRecordingButtonClose, cameraRecordingStatus, cameraView, cancelRequestOverlay,
          getHelpButton, getHelpCallIcon, getHelpCallText, getHelpContainer, getHelpGuideline,
          getHelpList, getHelpTapRecordText, getHelpTitle, guideline, helpOnWayContainer,
          noSubscriptionDescription, progressCircular, recordCameraContainer, recordCameraIcon,
          swipeDispatchLocationContainer, swipeDispatchLocationStreet, swipeDispatchLocationTitle,
          tapToViewText);
    }
    // Turns the numeric id into its full resource name, of the form package:id/entry. A missing
    // barrier, for example, shows up as id/barrier in the message rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException to match the non-null fields; no partially filled binding is
    // ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
