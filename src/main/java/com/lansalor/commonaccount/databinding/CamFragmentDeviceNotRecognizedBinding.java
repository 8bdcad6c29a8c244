/*
 * Gives typed access to the not-recognized screen's views: two buttons, a bottom container and
 * three text views. inflate builds the tree and passes it to bind, which looks up each child and
 * only then calls the private constructor. bind throws instead of returning a partial object.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentDeviceNotRecognizedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionResendPushNotification;

  @NonNull
  public final Button actionTryAnotherMethod;

  @NonNull
  public final LinearLayout alwaysBottom;

  /**
   * camTvTimerTitle and txtTimer are separate TextViews; the binding only exposes them and sets no
   * text.
   */
  @NonNull
  public final TextView camTvTimerTitle;

  @NonNull
  public final TextView deviceNotRecognizedPara1;

  @NonNull
  public final TextView txtTimer;

  /**
   * Arguments follow the order of the lookups in bind. Swapping two same-typed arguments, such as
   * the two Buttons or any of the TextViews, would compile yet wire the wrong views.
   */
  private CamFragmentDeviceNotRecognizedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionResendPushNotification, @NonNull Button actionTryAnotherMethod,
      @NonNull LinearLayout alwaysBottom, @NonNull TextView camTvTimerTitle,
      @NonNull TextView deviceNotRecognizedPara1, @NonNull TextView txtTimer) {
    this.rootView = rootView;
    this.actionResendPushNotification = actionResendPushNotification;
    this.actionTryAnotherMethod = actionTryAnotherMethod;
    this.alwaysBottom = alwaysBottom;
    this.camTvTimerTitle = camTvTimerTitle;
    this.deviceNotRecognizedPara1 = deviceNotRecognizedPara1;
    this.txtTimer = txtTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentDeviceNotRecognizedBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the caller gets an unattached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentDeviceNotRecognizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false still lets the inflater build layout params for the root from
    // the parent while returning the root; a true attachToParent with a null parent ends in
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.cam_fragment_device_not_recognized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentDeviceNotRecognizedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Six ids are checked, and the first null stops the rest, so a layout missing both buttons
    // reports only action_resend_push_notification.
    missingId: {
      id = R.id.action_resend_push_notification;
      Button actionResendPushNotification = ViewBindings.findChildViewById(rootView, id);
      if (actionResendPushNotification == null) {
        break missingId;
      }

      id = R.id.action_try_another_method;
      Button actionTryAnotherMethod = ViewBindings.findChildViewById(rootView, id);
      if (actionTryAnotherMethod == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.cam_tv_timer_title;
      TextView camTvTimerTitle = ViewBindings.findChildViewById(rootView, id);
      if (camTvTimerTitle == null) {
        break missingId;
      }

      id = R.id.device_not_recognized_para1;
      TextView deviceNotRecognizedPara1 = ViewBindings.findChildViewById(rootView, id);
      if (deviceNotRecognizedPara1 == null) {
        break missingId;
      }

      id = R.id.txtTimer;
      TextView txtTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtTimer == null) {
        break missingId;
      }

      return new CamFragmentDeviceNotRecognizedBinding((RelativeLayout) rootView,
          actionResendPushNotification, actionTryAnotherMethod, alwaysBottom, camTvTimerTitle,
          deviceNotRecognizedPara1, txtTimer);
    }
    // A missing view surfaces as a NullPointerException carrying the resource name, never as a
    // null binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
