/*
 * Binds the cam_fragment_two_step_info layout, exposing its RelativeLayout root and six required
 * children, including a WebView, a ScrollView and a ProgressBar, through final fields. inflate
 * inflates the layout and passes its root to bind. bind resolves the six children in declaration
 * order, then constructs the binding, and throws a NullPointerException naming the first absent id
 * otherwise. The fields are set once and never reassigned, so a binding stays tied to the view
 * tree it was made from.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentTwoStepInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionIAgree;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final WebView mTwoStepVerificationInfoWeb;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout registrationForm;

  @NonNull
  public final ScrollView webviewSv;

  private CamFragmentTwoStepInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionIAgree, @NonNull LinearLayout alwaysBottom,
      @NonNull WebView mTwoStepVerificationInfoWeb, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout registrationForm, @NonNull ScrollView webviewSv) {
    this.rootView = rootView;
    this.actionIAgree = actionIAgree;
    this.alwaysBottom = alwaysBottom;
    this.mTwoStepVerificationInfoWeb = mTwoStepVerificationInfoWeb;
    this.progressBar = progressBar;
    this.registrationForm = registrationForm;
    this.webviewSv = webviewSv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the exact view bind received; every child field was found beneath it.
    return rootView;
  }

  @NonNull
  public static CamFragmentTwoStepInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentTwoStepInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so the returned root is always the layout's
    // RelativeLayout and bind can cast it. When attachToParent is true, the root is added as the
    // parent's last child.
    View root = inflater.inflate(R.layout.cam_fragment_two_step_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentTwoStepInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Six checks run in field order. A missing webview_sv is found only after the five before it
    // succeed, and then id holds R.id.webview_sv when the block is left.
    missingId: {
      id = R.id.action_i_agree;
      Button actionIAgree = ViewBindings.findChildViewById(rootView, id);
      if (actionIAgree == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.mTwoStepVerificationInfoWeb;
      WebView mTwoStepVerificationInfoWeb = ViewBindings.findChildViewById(rootView, id);
      if (mTwoStepVerificationInfoWeb == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.registration_form;
      LinearLayout registrationForm = ViewBindings.findChildViewById(rootView, id);
      if (registrationForm == null) {
        break missingId;
      }

      id = R.id.webview_sv;
      ScrollView webviewSv = ViewBindings.findChildViewById(rootView, id);
      if (webviewSv == null) {
        break missingId;
      }

      return new CamFragmentTwoStepInfoBinding((RelativeLayout) rootView, actionIAgree, alwaysBottom,
          mTwoStepVerificationInfoWeb, progressBar, registrationForm, webviewSv);
    }
    // Turns the int id into its resource name so the message names the view rather than a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
