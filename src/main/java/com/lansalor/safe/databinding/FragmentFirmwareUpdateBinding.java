/*
 * Holds typed references to the views of the firmware update layout. inflate builds the layout and
 * passes its root to bind, which finds each required child by id and throws, naming the first
 * missing one, before the private constructor can see a null. The root view is used twice: as the
 * private rootView behind getRoot and as the public activityMain field, which are the same object.
 * No state beyond these final references is kept.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class FragmentFirmwareUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView. bind fills it by casting the root instead of by lookup, since
   * findChildViewById only searches below the root.
   */
  @NonNull
  public final ConstraintLayout activityMain;

  @NonNull
  public final FrameLayout checkForUpdatesLayout;

  @NonNull
  public final TextView checkingForUpdatesDescription;

  @NonNull
  public final TextView checkingForUpdatesTitle;

  @NonNull
  public final TextView deviceUpdatingDescription;

  @NonNull
  public final FrameLayout deviceUpdatingLayout;

  @NonNull
  public final TextView deviceUpdatingTitle;

  @NonNull
  public final TextView firmwareUpdateStatus;

  @NonNull
  public final TextView firmwareUpdateUnitType;

  /**
   * The binding only locates this player view. Attaching a player to it is left to whoever uses
   * the binding.
   */
  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final AppCompatButton upToDateContinue;

  @NonNull
  public final FrameLayout upToDateLayout;

  @NonNull
  public final TextView upToDateTitle;

  @NonNull
  public final FrameLayout videoLayout;

  /**
   * Takes the root and activityMain as two arguments, even though bind passes the same view for
   * both.
   */
  private FragmentFirmwareUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityMain, @NonNull FrameLayout checkForUpdatesLayout,
      @NonNull TextView checkingForUpdatesDescription, @NonNull TextView checkingForUpdatesTitle,
      @NonNull TextView deviceUpdatingDescription, @NonNull FrameLayout deviceUpdatingLayout,
      @NonNull TextView deviceUpdatingTitle, @NonNull TextView firmwareUpdateStatus,
      @NonNull TextView firmwareUpdateUnitType, @NonNull StyledPlayerView playerView,
      @NonNull AppCompatButton upToDateContinue, @NonNull FrameLayout upToDateLayout,
      @NonNull TextView upToDateTitle, @NonNull FrameLayout videoLayout) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.checkForUpdatesLayout = checkForUpdatesLayout;
    this.checkingForUpdatesDescription = checkingForUpdatesDescription;
    this.checkingForUpdatesTitle = checkingForUpdatesTitle;
    this.deviceUpdatingDescription = deviceUpdatingDescription;
    this.deviceUpdatingLayout = deviceUpdatingLayout;
    this.deviceUpdatingTitle = deviceUpdatingTitle;
    this.firmwareUpdateStatus = firmwareUpdateStatus;
    this.firmwareUpdateUnitType = firmwareUpdateUnitType;
    this.playerView = playerView;
    this.upToDateContinue = upToDateContinue;
    this.upToDateLayout = upToDateLayout;
    this.upToDateTitle = upToDateTitle;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes in the XML are not applied to the
   * result.
   */
  @NonNull
  public static FragmentFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation itself never attaches. Attaching is done afterwards with addView, so the returned
   * root is the layout itself. A true attachToParent with a null parent fails at addView.
   */
  @NonNull
  public static FragmentFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_firmware_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If the root is not a ConstraintLayout, the cast at the top of the block throws
   * ClassCastException before any child is searched.
   */
  @NonNull
  public static FragmentFirmwareUpdateBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Each break follows an assignment to id, so the throw below always gets the id of the lookup
    // that failed. The root cast sets no id because it cannot produce null.
    missingId: {
      ConstraintLayout activityMain = (ConstraintLayout) rootView;

      id = R.id.check_for_updates_layout;
      FrameLayout checkForUpdatesLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkForUpdatesLayout == null) {
        break missingId;
      }

      id = R.id.checking_for_updates_description;
      TextView checkingForUpdatesDescription = ViewBindings.findChildViewById(rootView, id);
      if (checkingForUpdatesDescription == null) {
        break missingId;
      }

      id = R.id.checking_for_updates_title;
      TextView checkingForUpdatesTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkingForUpdatesTitle == null) {
        break missingId;
      }

      id = R.id.device_updating_description;
      TextView deviceUpdatingDescription = ViewBindings.findChildViewById(rootView, id);
      if (deviceUpdatingDescription == null) {
        break missingId;
      }

      id = R.id.device_updating_layout;
      FrameLayout deviceUpdatingLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceUpdatingLayout == null) {
        break missingId;
      }

      id = R.id.device_updating_title;
      TextView deviceUpdatingTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceUpdatingTitle == null) {
        break missingId;
      }

      id = R.id.firmware_update_status;
      TextView firmwareUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdateStatus == null) {
        break missingId;
      }

      id = R.id.firmware_update_unit_type;
      TextView firmwareUpdateUnitType = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdateUnitType == null) {
        break missingId;
      }

      // Example: with the player view absent, the eight lookups above pass, id becomes
      // R.id.player_view, the check breaks, and the message ends in id/player_view.
      id = R.id.player_view;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.up_to_date_continue;
      AppCompatButton upToDateContinue = ViewBindings.findChildViewById(rootView, id);
      if (upToDateContinue == null) {
        break missingId;
      }

      id = R.id.up_to_date_layout;
      FrameLayout upToDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (upToDateLayout == null) {
        break missingId;
      }

      id = R.id.up_to_date_title;
      TextView upToDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (upToDateTitle == null) {
        break missingId;
      }

      id = R.id.video_layout;
      FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      // The root is cast again here. It is the same view already held in activityMain.
      return new FragmentFirmwareUpdateBinding((ConstraintLayout) rootView, activityMain,
          checkForUpdatesLayout, checkingForUpdatesDescription, checkingForUpdatesTitle,
          deviceUpdatingDescription, deviceUpdatingLayout, deviceUpdatingTitle,
          firmwareUpdateStatus, firmwareUpdateUnitType, playerView, upToDateContinue,
          upToDateLayout, upToDateTitle, videoLayout);
    }
    // Turns the failed id into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
