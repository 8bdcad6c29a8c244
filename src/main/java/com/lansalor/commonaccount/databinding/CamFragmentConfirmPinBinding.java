/*
 * Wraps the confirm-PIN layout's views so callers use typed fields instead of repeated id lookups.
 * Either inflate overload builds the view tree and passes it to bind, which finds each required
 * child and then hands them all to the private constructor, so an instance exists only when every
 * view was found.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.pinentry.PinEntryEditText;

public final class CamFragmentConfirmPinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionVerifyPin;

  @NonNull
  public final TextView pinviewError;

  @NonNull
  public final PinEntryEditText verifyPinView;

  /**
   * Private, so bind is the only way in, and every field set here has already passed a null check
   * there.
   */
  private CamFragmentConfirmPinBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionVerifyPin, @NonNull TextView pinviewError,
      @NonNull PinEntryEditText verifyPinView) {
    this.rootView = rootView;
    this.actionVerifyPin = actionVerifyPin;
    this.pinviewError = pinviewError;
    this.verifyPinView = verifyPinView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentConfirmPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentConfirmPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against the parent without attaching, so the parent can supply layout
    // params while the root itself, not the parent, is returned; attaching is then done by hand.
    // If attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.cam_fragment_confirm_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentConfirmPinBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.action_verify_pin;
      Button actionVerifyPin = ViewBindings.findChildViewById(rootView, id);
      if (actionVerifyPin == null) {
        break missingId;
      }

      id = R.id.pinview_error;
      TextView pinviewError = ViewBindings.findChildViewById(rootView, id);
      if (pinviewError == null) {
        break missingId;
      }

      id = R.id.verifyPinView;
      PinEntryEditText verifyPinView = ViewBindings.findChildViewById(rootView, id);
      if (verifyPinView == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new CamFragmentConfirmPinBinding((RelativeLayout) rootView, actionVerifyPin,
          pinviewError, verifyPinView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
