/*
 * Binds the voice-verification PIN layout. inflate builds the root view, and bind finds four
 * required children by id. bind then wraps them, together with the root, in a binding whose fields
 * never change, or throws naming the first id that is absent.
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

public final class CamFragmentVoiceVerificationPinBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the root to that class after its four lookups;
   * getRoot returns this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView actionChangePin;

  @NonNull
  public final Button actionDeletePin;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final RelativeLayout rlUserPin;

  private CamFragmentVoiceVerificationPinBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView actionChangePin, @NonNull Button actionDeletePin,
      @NonNull LinearLayout alwaysBottom, @NonNull RelativeLayout rlUserPin) {
    this.rootView = rootView;
    this.actionChangePin = actionChangePin;
    this.actionDeletePin = actionDeletePin;
    this.alwaysBottom = alwaysBottom;
    this.rlUserPin = rlUserPin;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentVoiceVerificationPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentVoiceVerificationPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the layout's own root. A parent, when
    // given, still provides the root's layout params.
    View root = inflater.inflate(R.layout.cam_fragment_voice_verification_pin, parent, false);
    // A true flag needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the order action_change_pin, action_delete_pin, always_bottom, rl_user_pin.
   * If only the last two are absent, the message names always_bottom, because id is reassigned
   * before each search and the block exits at the first null.
   */
  @NonNull
  public static CamFragmentVoiceVerificationPinBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.action_change_pin;
      TextView actionChangePin = ViewBindings.findChildViewById(rootView, id);
      if (actionChangePin == null) {
        break missingId;
      }

      id = R.id.action_delete_pin;
      Button actionDeletePin = ViewBindings.findChildViewById(rootView, id);
      if (actionDeletePin == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.rl_user_pin;
      RelativeLayout rlUserPin = ViewBindings.findChildViewById(rootView, id);
      if (rlUserPin == null) {
        break missingId;
      }

      // Reached only when all four children were found.
      return new CamFragmentVoiceVerificationPinBinding((RelativeLayout) rootView, actionChangePin,
          actionDeletePin, alwaysBottom, rlUserPin);
    }
    // Only a break gets here, so id is the missing child's id, and getResourceName gives its
    // readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
