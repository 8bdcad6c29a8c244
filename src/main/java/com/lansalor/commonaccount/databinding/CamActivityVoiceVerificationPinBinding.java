/*
 * Wraps the voice verification PIN layout: a LinearLayout root holding one FrameLayout container
 * found by id. inflate builds the root and hands it to bind. bind fails with a
 * NullPointerException naming fragment_container if that child is absent.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamActivityVoiceVerificationPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Child FrameLayout found under fragment_container; unlike the other screens here, it is
   * distinct from the root view.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  private CamActivityVoiceVerificationPinBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActivityVoiceVerificationPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityVoiceVerificationPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here and done explicitly below; a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.cam_activity_voice_verification_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityVoiceVerificationPinBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.fragment_container;
      // The only lookup, so a failure always reports fragment_container.
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException after the child was
      // found.
      return new CamActivityVoiceVerificationPinBinding((LinearLayout) rootView, fragmentContainer);
    }
    // Builds the resource name for the message from the id that failed to resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
