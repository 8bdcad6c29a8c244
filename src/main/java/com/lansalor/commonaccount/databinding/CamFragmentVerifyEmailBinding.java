/*
 * Binds the cam_fragment_verify_email layout, keeping its RelativeLayout root, a resend button, an
 * ImageView and a TextView in final fields. inflate inflates and delegates to bind, which looks up
 * the three children in order and constructs the binding only if all exist. The first missing one
 * makes it throw a NullPointerException with that id's resource name.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentVerifyEmailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionResendEmail;

  @NonNull
  public final ImageView camNavBarStep;

  @NonNull
  public final TextView verifyEmailPara1;

  private CamFragmentVerifyEmailBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionResendEmail, @NonNull ImageView camNavBarStep,
      @NonNull TextView verifyEmailPara1) {
    this.rootView = rootView;
    this.actionResendEmail = actionResendEmail;
    this.camNavBarStep = camNavBarStep;
    this.verifyEmailPara1 = verifyEmailPara1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentVerifyEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentVerifyEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by the inflater itself, so bind always sees the RelativeLayout
    // root; attaching is a separate addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.cam_fragment_verify_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentVerifyEmailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only the three ids below are required for this layout, and id keeps the one being tried when
    // a lookup returns null and the block is left.
    missingId: {
      id = R.id.action_resend_email;
      Button actionResendEmail = ViewBindings.findChildViewById(rootView, id);
      if (actionResendEmail == null) {
        break missingId;
      }

      id = R.id.cam_nav_bar_step;
      ImageView camNavBarStep = ViewBindings.findChildViewById(rootView, id);
      if (camNavBarStep == null) {
        break missingId;
      }

      id = R.id.verify_email_para1;
      TextView verifyEmailPara1 = ViewBindings.findChildViewById(rootView, id);
      if (verifyEmailPara1 == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all three lookups succeed, so a wrong root
      // type surfaces as ClassCastException rather than the missing-view message.
      return new CamFragmentVerifyEmailBinding((RelativeLayout) rootView, actionResendEmail,
          camNavBarStep, verifyEmailPara1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
