/*
 * Gives typed access to the views of the member_details_motion_layout resource, whose root is a
 * MotionLayout. Callers either inflate the layout through one of the inflate overloads or pass an
 * already inflated root to bind. Both paths end in bind, which looks up every required child by id
 * and hands them all to the private constructor. The resulting object only holds references, so
 * its fields point at the same views that live in the hierarchy returned by getRoot. If any
 * required child is absent, no object is built and bind throws with the resource name of the first
 * missing id.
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Holds one final reference per required view. None of them can be null once construction
 * succeeds, because bind rejects any null lookup before it calls the constructor.
 */
public final class MemberDetailsMotionLayoutBinding implements ViewBinding {
  /**
   * The inflated root, kept private and exposed through getRoot; it is the same object as
   * memberDetailsHistoryParent.
   */
  @NonNull
  private final MotionLayout rootView;

  /**
   * Every public field is final and set once in the constructor, so replacing a view in the
   * hierarchy later leaves the field pointing at the old view.
   */
  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final LinearLayout checkInBatteryContainer;

  @NonNull
  public final ImageView checkInBatteryIcon;

  @NonNull
  public final TextView checkInBatteryPercentage;

  @NonNull
  public final AppCompatButton checkInButton;

  @NonNull
  public final LinearLayout checkInButtonCheckIn;

  @NonNull
  public final ConstraintLayout checkInCallContainer;

  @NonNull
  public final ImageView checkInCallIcon;

  @NonNull
  public final LinearLayout checkInDayDetailContainer;

  @NonNull
  public final ConstraintLayout checkInDirectionsContainer;

  @NonNull
  public final ImageView checkInDirectionsIcon;

  @NonNull
  public final TextView checkInDirectionsText;

  @NonNull
  public final TextView checkInHistory;

  @NonNull
  public final ImageView checkInImage;

  @NonNull
  public final ImageView checkInImagePulsing;

  @NonNull
  public final RecyclerView checkInList;

  @NonNull
  public final TextView checkInName;

  @NonNull
  public final ConstraintLayout checkInSendHelpContainer;

  @NonNull
  public final ImageView checkInSendRequestIcon;

  @NonNull
  public final TextView checkInSendRequestText;

  @NonNull
  public final TextView checkInStatus;

  @NonNull
  public final TextView checkInStatusLatestAddress;

  @NonNull
  public final ImageView checkInStatusOff;

  @NonNull
  public final ImageView checkInStatusPending;

  @NonNull
  public final ConstraintLayout checkInTextContainer;

  @NonNull
  public final ImageView checkInTextIcon;

  /**
   * Not looked up by id: bind casts the root itself into this field, so this field and getRoot
   * return the same MotionLayout.
   */
  @NonNull
  public final MotionLayout memberDetailsHistoryParent;

  /**
   * Typed as plain View, so bind accepts any view class that carries the nudge id without a
   * narrower type.
   */
  @NonNull
  public final View nudge;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  @NonNull
  public final View progressOverlay;

  @NonNull
  public final ConstraintLayout topContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores each one in its field.
   */
  private MemberDetailsMotionLayoutBinding(@NonNull MotionLayout rootView,
      @NonNull ConstraintLayout bottomContainer, @NonNull LinearLayout checkInBatteryContainer,
      @NonNull ImageView checkInBatteryIcon, @NonNull TextView checkInBatteryPercentage,
      @NonNull AppCompatButton checkInButton, @NonNull LinearLayout checkInButtonCheckIn,
      @NonNull ConstraintLayout checkInCallContainer, @NonNull ImageView checkInCallIcon,
      @NonNull LinearLayout checkInDayDetailContainer,
      @NonNull ConstraintLayout checkInDirectionsContainer,
      @NonNull ImageView checkInDirectionsIcon, @NonNull TextView checkInDirectionsText,
      @NonNull TextView checkInHistory, @NonNull ImageView checkInImage,
      @NonNull ImageView checkInImagePulsing, @NonNull RecyclerView checkInList,
      @NonNull TextView checkInName, @NonNull ConstraintLayout checkInSendHelpContainer,
      @NonNull ImageView checkInSendRequestIcon, @NonNull TextView checkInSendRequestText,
      @NonNull TextView checkInStatus, @NonNull TextView checkInStatusLatestAddress,
      @NonNull ImageView checkInStatusOff, @NonNull ImageView checkInStatusPending,
      @NonNull ConstraintLayout checkInTextContainer, @NonNull ImageView checkInTextIcon,
      @NonNull MotionLayout memberDetailsHistoryParent, @NonNull View nudge,
      @NonNull CircularProgressIndicator progressCircular, @NonNull View progressOverlay,
      @NonNull ConstraintLayout topContainer) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.checkInBatteryContainer = checkInBatteryContainer;
    this.checkInBatteryIcon = checkInBatteryIcon;
    this.checkInBatteryPercentage = checkInBatteryPercentage;
    this.checkInButton = checkInButton;
    this.checkInButtonCheckIn = checkInButtonCheckIn;
    this.checkInCallContainer = checkInCallContainer;
    this.checkInCallIcon = checkInCallIcon;
    this.checkInDayDetailContainer = checkInDayDetailContainer;
    this.checkInDirectionsContainer = checkInDirectionsContainer;
    this.checkInDirectionsIcon = checkInDirectionsIcon;
    this.checkInDirectionsText = checkInDirectionsText;
    this.checkInHistory = checkInHistory;
    this.checkInImage = checkInImage;
    this.checkInImagePulsing = checkInImagePulsing;
    this.checkInList = checkInList;
    this.checkInName = checkInName;
    this.checkInSendHelpContainer = checkInSendHelpContainer;
    this.checkInSendRequestIcon = checkInSendRequestIcon;
    this.checkInSendRequestText = checkInSendRequestText;
    this.checkInStatus = checkInStatus;
    this.checkInStatusLatestAddress = checkInStatusLatestAddress;
    this.checkInStatusOff = checkInStatusOff;
    this.checkInStatusPending = checkInStatusPending;
    this.checkInTextContainer = checkInTextContainer;
    this.checkInTextIcon = checkInTextIcon;
    this.memberDetailsHistoryParent = memberDetailsHistoryParent;
    this.nudge = nudge;
    this.progressCircular = progressCircular;
    this.progressOverlay = progressOverlay;
    this.topContainer = topContainer;
  }

  /**
   * Returns the MotionLayout given to bind. After the one-argument inflate, the caller must add
   * this view to a container itself.
   */
  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container.
   */
  @NonNull
  public static MemberDetailsMotionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException after inflation.
   */
  @NonNull
  public static MemberDetailsMotionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. Parent is passed only so the root's layout params
    // are generated for that parent, and attaching, if requested, happens in the next step through
    // addView.
    View root = inflater.inflate(R.layout.member_details_motion_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a child is missing the exception is thrown while the root
    // is already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view, but the root must be a MotionLayout because it is cast below. A root of
   * another class fails with ClassCastException, but only once every lookup before the cast has
   * passed.
   */
  @NonNull
  public static MemberDetailsMotionLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run in declaration order, and the first null leaves the block, so only one missing
    // id is reported even when several are absent. For example, if bottom_container and
    // check_in_battery_container are found but check_in_battery_icon is not, id holds
    // R.id.check_in_battery_icon when control reaches the throw.
    missingId: {
      id = R.id.bottom_container;
      // findChildViewById searches the children of rootView, so each id must belong to a
      // descendant rather than to the root itself.
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.check_in_battery_container;
      LinearLayout checkInBatteryContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInBatteryContainer == null) {
        break missingId;
      }

      id = R.id.check_in_battery_icon;
      ImageView checkInBatteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkInBatteryIcon == null) {
        break missingId;
      }

      id = R.id.check_in_battery_percentage;
      TextView checkInBatteryPercentage = ViewBindings.findChildViewById(rootView, id);
      if (checkInBatteryPercentage == null) {
        break missingId;
      }

      id = R.id.check_in_button;
      AppCompatButton checkInButton = ViewBindings.findChildViewById(rootView, id);
      if (checkInButton == null) {
        break missingId;
      }

      id = R.id.check_in_button_check_in;
      LinearLayout checkInButtonCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (checkInButtonCheckIn == null) {
        break missingId;
      }

      id = R.id.check_in_call_container;
      ConstraintLayout checkInCallContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInCallContainer == null) {
        break missingId;
      }

      id = R.id.check_in_call_icon;
      ImageView checkInCallIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkInCallIcon == null) {
        break missingId;
      }

      id = R.id.check_in_day_detail_container;
      LinearLayout checkInDayDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInDayDetailContainer == null) {
        break missingId;
      }

      id = R.id.check_in_directions_container;
      ConstraintLayout checkInDirectionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInDirectionsContainer == null) {
        break missingId;
      }

      id = R.id.check_in_directions_icon;
      ImageView checkInDirectionsIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkInDirectionsIcon == null) {
        break missingId;
      }

      id = R.id.check_in_directions_text;
      TextView checkInDirectionsText = ViewBindings.findChildViewById(rootView, id);
      if (checkInDirectionsText == null) {
        break missingId;
      }

      id = R.id.check_in_history;
      TextView checkInHistory = ViewBindings.findChildViewById(rootView, id);
      if (checkInHistory == null) {
        break missingId;
      }

      id = R.id.check_in_image;
      ImageView checkInImage = ViewBindings.findChildViewById(rootView, id);
      if (checkInImage == null) {
        break missingId;
      }

      id = R.id.check_in_image_pulsing;
      ImageView checkInImagePulsing = ViewBindings.findChildViewById(rootView, id);
      if (checkInImagePulsing == null) {
        break missingId;
      }

      id = R.id.check_in_list;
      RecyclerView checkInList = ViewBindings.findChildViewById(rootView, id);
      if (checkInList == null) {
        break missingId;
      }

      id = R.id.check_in_name;
      TextView checkInName = ViewBindings.findChildViewById(rootView, id);
      if (checkInName == null) {
        break missingId;
      }

      id = R.id.check_in_send_help_container;
      ConstraintLayout checkInSendHelpContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInSendHelpContainer == null) {
        break missingId;
      }

      id = R.id.check_in_send_request_icon;
      ImageView checkInSendRequestIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkInSendRequestIcon == null) {
        break missingId;
      }

      id = R.id.check_in_send_request_text;
      TextView checkInSendRequestText = ViewBindings.findChildViewById(rootView, id);
      if (checkInSendRequestText == null) {
        break missingId;
      }

      id = R.id.check_in_status;
      TextView checkInStatus = ViewBindings.findChildViewById(rootView, id);
      if (checkInStatus == null) {
        break missingId;
      }

      id = R.id.check_in_status_latest_address;
      TextView checkInStatusLatestAddress = ViewBindings.findChildViewById(rootView, id);
      if (checkInStatusLatestAddress == null) {
        break missingId;
      }

      id = R.id.check_in_status_off;
      ImageView checkInStatusOff = ViewBindings.findChildViewById(rootView, id);
      if (checkInStatusOff == null) {
        break missingId;
      }

      id = R.id.check_in_status_pending;
      ImageView checkInStatusPending = ViewBindings.findChildViewById(rootView, id);
      if (checkInStatusPending == null) {
        break missingId;
      }

      id = R.id.check_in_text_container;
      ConstraintLayout checkInTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkInTextContainer == null) {
        break missingId;
      }

      id = R.id.check_in_text_icon;
      ImageView checkInTextIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkInTextIcon == null) {
        break missingId;
      }

      // Assigned from the root without a lookup or null check, so this field can never take the
      // missing-id path. The cast throws ClassCastException if the root is not a MotionLayout.
      MotionLayout memberDetailsHistoryParent = (MotionLayout) rootView;

      id = R.id.nudge;
      View nudge = ViewBindings.findChildViewById(rootView, id);
      if (nudge == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.progressOverlay;
      View progressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (progressOverlay == null) {
        break missingId;
      }

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The root is passed twice, once as rootView
      // and once as memberDetailsHistoryParent.
      return new MemberDetailsMotionLayoutBinding((MotionLayout) rootView, bottomContainer,
          checkInBatteryContainer, checkInBatteryIcon, checkInBatteryPercentage, checkInButton,
          checkInButtonCheckIn, checkInCallContainer, checkInCallIcon, checkInDayDetailContainer,
          checkInDirectionsContainer, checkInDirectionsIcon, checkInDirectionsText, checkInHistory,
          checkInImage, checkInImagePulsing, checkInList, checkInName, checkInSendHelpContainer,
          checkInSendRequestIcon, checkInSendRequestText, checkInStatus, checkInStatusLatestAddress,
          checkInStatusOff, checkInStatusPending, checkInTextContainer, checkInTextIcon,
          memberDetailsHistoryParent, nudge, progressCircular, progressOverlay, topContainer);
    }
    // getResourceName turns the saved id into a readable name of the form package:id/entry. It
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with that name. For example, a missing top_container
    // gives a message ending in id/top_container.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
