/*
 * Binds the cam_fragment_set_up_pin layout to a button, a LinearLayout, an error TextView and a
 * PinEntryEditText. The inflate overloads build the view tree and hand it to bind. bind resolves
 * the four views in a fixed order and constructs the instance only when all are present. A missing
 * view ends in a NullPointerException naming its resource.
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
import com.lansalor.commonaccount.pinentry.PinEntryEditText;

public final class CamFragmentSetUpPinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionAddVoicePin;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final TextView pinviewError;

  @NonNull
  public final PinEntryEditText setUpPinPinView;

  /**
   * Private constructor; bind supplies arguments already checked for null.
   */
  private CamFragmentSetUpPinBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionAddVoicePin, @NonNull LinearLayout alwaysBottom,
      @NonNull TextView pinviewError, @NonNull PinEntryEditText setUpPinPinView) {
    this.rootView = rootView;
    this.actionAddVoicePin = actionAddVoicePin;
    this.alwaysBottom = alwaysBottom;
    this.pinviewError = pinviewError;
    this.setUpPinPinView = setUpPinPinView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentSetUpPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentSetUpPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false sizes the root for parent without attaching it. The addView below
    // handles attachment, so attachToParent true with a null parent cannot work.
    View root = inflater.inflate(R.layout.cam_fragment_set_up_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentSetUpPinBinding bind(@NonNull View rootView) {
    int id;
    // The order is action_add_voice_pin, always_bottom, pinview_error, setUpPinPinView. id is
    // reassigned before each lookup so the exception after the block names exactly the first view
    // that returned null.
    missingId: {
      id = R.id.action_add_voice_pin;
      Button actionAddVoicePin = ViewBindings.findChildViewById(rootView, id);
      if (actionAddVoicePin == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.pinview_error;
      TextView pinviewError = ViewBindings.findChildViewById(rootView, id);
      if (pinviewError == null) {
        break missingId;
      }

      id = R.id.setUpPinPinView;
      PinEntryEditText setUpPinPinView = ViewBindings.findChildViewById(rootView, id);
      if (setUpPinPinView == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root view is not a RelativeLayout.
      return new CamFragmentSetUpPinBinding((RelativeLayout) rootView, actionAddVoicePin,
          alwaysBottom, pinviewError, setUpPinPinView);
    }
    // id is the last one assigned before the break, so the message identifies the first view that
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
