/*
 * Gives typed access to the views of the fragment_pair_device layout, so callers use fields
 * instead of repeated id lookups. Both inflate overloads turn the layout resource into a view tree
 * and pass its root to bind. bind checks that the root is a ConstraintLayout, then finds 22
 * required children by id in a fixed order and stops at the first one that is absent. Only when
 * every lookup succeeds does it call the private constructor. Each field is final and set once, so
 * a binding always describes exactly one inflated tree.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * The field names form prefix groups (connecting device, device found, looking for device, name
 * device, press button, video), and most groups have a FrameLayout container. The binding only
 * holds the references; it never changes visibility or content.
 */
public final class FragmentPairDeviceBinding implements ViewBinding {
  /**
   * The top of the tree that bind received. It is private and exposed only through getRoot, and it
   * is the same object as activityMain.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up like the others: bind casts rootView itself to fill this field, so it always
   * refers to the root.
   */
  @NonNull
  public final ConstraintLayout activityMain;

  @NonNull
  public final FrameLayout connectingDeviceLayout;

  @NonNull
  public final TextView connectingDeviceStatus;

  @NonNull
  public final TextView connectingDeviceSubtitle;

  @NonNull
  public final TextView connectingDeviceTitle;

  @NonNull
  public final FrameLayout deviceFoundLayout;

  @NonNull
  public final TextView deviceFoundTitle;

  @NonNull
  public final ImageView lookingForDeviceClose;

  @NonNull
  public final FrameLayout lookingForDeviceLayout;

  @NonNull
  public final TextView lookingForDeviceSubtitle;

  @NonNull
  public final TextView lookingForDeviceTitle;

  @NonNull
  public final AppCompatButton nameDeviceContinue;

  @NonNull
  public final EditText nameDeviceField;

  @NonNull
  public final FrameLayout nameDeviceLayout;

  @NonNull
  public final TextView nameDeviceTitle;

  /**
   * A StyledPlayerView found like any other child; the binding attaches no player to it, so
   * playback setup is up to the caller.
   */
  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final ImageView pressButtonClose;

  @NonNull
  public final AppCompatButton pressButtonContinue;

  @NonNull
  public final FrameLayout pressButtonLayout;

  @NonNull
  public final TextView pressButtonNeedHelp;

  @NonNull
  public final TextView pressButtonSubtitle;

  @NonNull
  public final TextView pressButtonTitle;

  @NonNull
  public final FrameLayout videoLayout;

  /**
   * Private, so bind is the only way in; by the time it runs, each argument has already passed a
   * null check or is the root itself. It stores the references as given, with no checks or
   * copying.
   */
  private FragmentPairDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityMain, @NonNull FrameLayout connectingDeviceLayout,
      @NonNull TextView connectingDeviceStatus, @NonNull TextView connectingDeviceSubtitle,
      @NonNull TextView connectingDeviceTitle, @NonNull FrameLayout deviceFoundLayout,
      @NonNull TextView deviceFoundTitle, @NonNull ImageView lookingForDeviceClose,
      @NonNull FrameLayout lookingForDeviceLayout, @NonNull TextView lookingForDeviceSubtitle,
      @NonNull TextView lookingForDeviceTitle, @NonNull AppCompatButton nameDeviceContinue,
      @NonNull EditText nameDeviceField, @NonNull FrameLayout nameDeviceLayout,
      @NonNull TextView nameDeviceTitle, @NonNull StyledPlayerView playerView,
      @NonNull ImageView pressButtonClose, @NonNull AppCompatButton pressButtonContinue,
      @NonNull FrameLayout pressButtonLayout, @NonNull TextView pressButtonNeedHelp,
      @NonNull TextView pressButtonSubtitle, @NonNull TextView pressButtonTitle,
      @NonNull FrameLayout videoLayout) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.connectingDeviceLayout = connectingDeviceLayout;
    this.connectingDeviceStatus = connectingDeviceStatus;
    this.connectingDeviceSubtitle = connectingDeviceSubtitle;
    this.connectingDeviceTitle = connectingDeviceTitle;
    this.deviceFoundLayout = deviceFoundLayout;
    this.deviceFoundTitle = deviceFoundTitle;
    this.lookingForDeviceClose = lookingForDeviceClose;
    this.lookingForDeviceLayout = lookingForDeviceLayout;
    this.lookingForDeviceSubtitle = lookingForDeviceSubtitle;
    this.lookingForDeviceTitle = lookingForDeviceTitle;
    this.nameDeviceContinue = nameDeviceContinue;
    this.nameDeviceField = nameDeviceField;
    this.nameDeviceLayout = nameDeviceLayout;
    this.nameDeviceTitle = nameDeviceTitle;
    this.playerView = playerView;
    this.pressButtonClose = pressButtonClose;
    this.pressButtonContinue = pressButtonContinue;
    this.pressButtonLayout = pressButtonLayout;
    this.pressButtonNeedHelp = pressButtonNeedHelp;
    this.pressButtonSubtitle = pressButtonSubtitle;
    this.pressButtonTitle = pressButtonTitle;
    this.videoLayout = videoLayout;
  }

  /**
   * Returns the root given to bind. After the one-argument inflate, this view has no parent until
   * the caller adds it somewhere.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and attach false, so the root gets no layout params from a parent and stays
   * detached.
   */
  @NonNull
  public static FragmentPairDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is used by the inflater only to build layout params for the root.
   * Attach is always false at the inflate call and addView is done separately, because with attach
   * true the inflater would return the parent instead of the layout's root. When attachToParent is
   * true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static FragmentPairDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pair_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws while the root is already inside
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view already inflated from this layout. The cast to ConstraintLayout is the first
   * step, so a root of another class fails with ClassCastException before any id is checked.
   */
  @NonNull
  public static FragmentPairDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id of the lookup in progress. A break leaves this block with that value,
    // so the code after it can name the exact view that was missing. Checks run in the order
    // below, so if both connecting_device_layout and video_layout were absent, only
    // connecting_device_layout would be reported.
    missingId: {
      // The root becomes activityMain directly; there is no lookup, so there is no null check.
      ConstraintLayout activityMain = (ConstraintLayout) rootView;

      id = R.id.connecting_device_layout;
      // findChildViewById searches the views below rootView for this id. The result type is taken
      // from the variable, so a view of another class with this id fails here with
      // ClassCastException rather than returning null.
      FrameLayout connectingDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectingDeviceLayout == null) {
        break missingId;
      }

      id = R.id.connecting_device_status;
      TextView connectingDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectingDeviceStatus == null) {
        break missingId;
      }

      id = R.id.connecting_device_subtitle;
      TextView connectingDeviceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (connectingDeviceSubtitle == null) {
        break missingId;
      }

      id = R.id.connecting_device_title;
      TextView connectingDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (connectingDeviceTitle == null) {
        break missingId;
      }

      id = R.id.device_found_layout;
      FrameLayout deviceFoundLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceFoundLayout == null) {
        break missingId;
      }

      id = R.id.device_found_title;
      TextView deviceFoundTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceFoundTitle == null) {
        break missingId;
      }

      id = R.id.looking_for_device_close;
      ImageView lookingForDeviceClose = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceClose == null) {
        break missingId;
      }

      id = R.id.looking_for_device_layout;
      FrameLayout lookingForDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceLayout == null) {
        break missingId;
      }

      id = R.id.looking_for_device_subtitle;
      TextView lookingForDeviceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceSubtitle == null) {
        break missingId;
      }

      id = R.id.looking_for_device_title;
      TextView lookingForDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (lookingForDeviceTitle == null) {
        break missingId;
      }

      id = R.id.name_device_continue;
      AppCompatButton nameDeviceContinue = ViewBindings.findChildViewById(rootView, id);
      if (nameDeviceContinue == null) {
        break missingId;
      }

      id = R.id.name_device_field;
      EditText nameDeviceField = ViewBindings.findChildViewById(rootView, id);
      if (nameDeviceField == null) {
        break missingId;
      }

      id = R.id.name_device_layout;
      FrameLayout nameDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameDeviceLayout == null) {
        break missingId;
      }

      id = R.id.name_device_title;
      TextView nameDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (nameDeviceTitle == null) {
        break missingId;
      }

      id = R.id.player_view;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.press_button_close;
      ImageView pressButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonClose == null) {
        break missingId;
      }

      id = R.id.press_button_continue;
      AppCompatButton pressButtonContinue = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonContinue == null) {
        break missingId;
      }

      id = R.id.press_button_layout;
      FrameLayout pressButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonLayout == null) {
        break missingId;
      }

      id = R.id.press_button_need_help;
      TextView pressButtonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonNeedHelp == null) {
        break missingId;
      }

      id = R.id.press_button_subtitle;
      TextView pressButtonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.press_button_title;
      TextView pressButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonTitle == null) {
        break missingId;
      }

      id = R.id.video_layout;
      FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      // Reached only when all 22 lookups returned non-null. The cast yields the same object
      // already held as activityMain.
      return new FragmentPairDeviceBinding((ConstraintLayout) rootView, activityMain,
          connectingDeviceLayout, connectingDeviceStatus, connectingDeviceSubtitle,
          connectingDeviceTitle, deviceFoundLayout, deviceFoundTitle, lookingForDeviceClose,
          lookingForDeviceLayout, lookingForDeviceSubtitle, lookingForDeviceTitle,
          nameDeviceContinue, nameDeviceField, nameDeviceLayout, nameDeviceTitle, playerView,
          pressButtonClose, pressButtonContinue, pressButtonLayout, pressButtonNeedHelp,
          pressButtonSubtitle, pressButtonTitle, videoLayout);
    }
    // getResourceName turns the int id into its package-qualified name, ending in
    // id/connecting_device_layout for the first check, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of bind and inflate need no throws clause; the inflated
    // tree is simply not wrapped.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
