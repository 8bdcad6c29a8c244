/*
 * Wraps the cam_fingerprint_dialog_container layout: a LinearLayout root with a close text, an
 * enter-password text, an icon, status and title texts, and an inner LinearLayout. inflate creates
 * the tree from the layout resource and passes its root to bind. bind resolves the six children by
 * id one after another. It either builds the holder with all of them or throws a
 * NullPointerException naming the first absent id, so a partial binding is never returned.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFingerprintDialogContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionClose;

  @NonNull
  public final TextView enterPasswordButton;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final TextView fingerprintStatus;

  @NonNull
  public final TextView fingerprintTitle;

  /**
   * An inner LinearLayout found by its own id, separate from the LinearLayout root returned by
   * getRoot.
   */
  @NonNull
  public final LinearLayout mainLayout;

  private CamFingerprintDialogContainerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionClose, @NonNull TextView enterPasswordButton,
      @NonNull ImageView fingerprintIcon, @NonNull TextView fingerprintStatus,
      @NonNull TextView fingerprintTitle, @NonNull LinearLayout mainLayout) {
    this.rootView = rootView;
    this.actionClose = actionClose;
    this.enterPasswordButton = enterPasswordButton;
    this.fingerprintIcon = fingerprintIcon;
    this.fingerprintStatus = fingerprintStatus;
    this.fingerprintTitle = fingerprintTitle;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFingerprintDialogContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFingerprintDialogContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends only layout params here. When attachToParent is true it must be non-null,
    // because the root is added to it in the next step.
    View root = inflater.inflate(R.layout.cam_fingerprint_dialog_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFingerprintDialogContainerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.actionClose;
      // Each result is cast to the declared field type on assignment. A view with the right id but
      // the wrong class throws ClassCastException rather than taking the missing-id path.
      TextView actionClose = ViewBindings.findChildViewById(rootView, id);
      if (actionClose == null) {
        break missingId;
      }

      id = R.id.enter_password_button;
      TextView enterPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (enterPasswordButton == null) {
        break missingId;
      }

      id = R.id.fingerprint_icon;
      ImageView fingerprintIcon = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintIcon == null) {
        break missingId;
      }

      id = R.id.fingerprint_status;
      TextView fingerprintStatus = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintStatus == null) {
        break missingId;
      }

      id = R.id.fingerprint_title;
      TextView fingerprintTitle = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintTitle == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // All six lookups have succeeded at this point; the root must itself be a LinearLayout for
      // the cast to pass.
      return new CamFingerprintDialogContainerBinding((LinearLayout) rootView, actionClose,
          enterPasswordButton, fingerprintIcon, fingerprintStatus, fingerprintTitle, mainLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
