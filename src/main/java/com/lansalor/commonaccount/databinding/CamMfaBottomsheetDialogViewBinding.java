/*
 * Binds the cam_mfa_bottomsheet_dialog_view layout, exposing its three TextView children as
 * fields. Inflation passes the root to bind, which checks btn_add_email, btn_add_sms and
 * btn_trust_device in that order and throws on the first one absent. The root itself is reached
 * only through getRoot.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamMfaBottomsheetDialogViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAddEmail;

  @NonNull
  public final TextView btnAddSms;

  @NonNull
  public final TextView btnTrustDevice;

  /**
   * Private, so instances come only from bind once all three views are found.
   */
  private CamMfaBottomsheetDialogViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnAddEmail, @NonNull TextView btnAddSms,
      @NonNull TextView btnTrustDevice) {
    this.rootView = rootView;
    this.btnAddEmail = btnAddEmail;
    this.btnAddSms = btnAddSms;
    this.btnTrustDevice = btnTrustDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamMfaBottomsheetDialogViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamMfaBottomsheetDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. A non-null parent only lends layout parameters unless attachToParent asks
    // for addView.
    View root = inflater.inflate(R.layout.cam_mfa_bottomsheet_dialog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamMfaBottomsheetDialogViewBinding bind(@NonNull View rootView) {
    // Tracks the id being searched, so the error path can name it.
    int id;
    missingId: {
      id = R.id.btn_add_email;
      TextView btnAddEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnAddEmail == null) {
        break missingId;
      }

      id = R.id.btn_add_sms;
      TextView btnAddSms = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSms == null) {
        break missingId;
      }

      // Last lookup; a missing view here means the two earlier buttons were already found.
      id = R.id.btn_trust_device;
      TextView btnTrustDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnTrustDevice == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only at this point, after all lookups have succeeded.
      return new CamMfaBottomsheetDialogViewBinding((LinearLayout) rootView, btnAddEmail,
          btnAddSms, btnTrustDevice);
    }
    // If btn_add_sms is absent, btn_add_email has already been found and id holds btn_add_sms, so
    // the message names that id. btn_trust_device is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
