/*
 * Binds the cam_fragment_private_policy layout to an agree button, two LinearLayouts, a WebView, a
 * ProgressBar and a ScrollView. A caller gets an instance by inflating through inflate or by
 * passing an existing view to bind. bind finds each of the six child views in a fixed order and,
 * if any is absent, throws a NullPointerException naming it. Otherwise every public field is set
 * once and never changes.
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

public final class CamFragmentPrivatePolicyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionIAgree;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final WebView mPrivacyPolicyWeb;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout registrationForm;

  @NonNull
  public final ScrollView webviewSv;

  /**
   * Only bind constructs an instance, and it does so only after all six lookups succeeded.
   */
  private CamFragmentPrivatePolicyBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionIAgree, @NonNull LinearLayout alwaysBottom,
      @NonNull WebView mPrivacyPolicyWeb, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout registrationForm, @NonNull ScrollView webviewSv) {
    this.rootView = rootView;
    this.actionIAgree = actionIAgree;
    this.alwaysBottom = alwaysBottom;
    this.mPrivacyPolicyWeb = mPrivacyPolicyWeb;
    this.progressBar = progressBar;
    this.registrationForm = registrationForm;
    this.webviewSv = webviewSv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentPrivatePolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentPrivatePolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but false gives the root layout params suited to parent while keeping
    // root as the returned view. Attachment happens below only on request, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.cam_fragment_private_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentPrivatePolicyBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break, it names the view that was not found.
    // Lookups stop at the first miss, so later views are not checked. For example, if progressBar
    // and webview_sv are both absent, only progressBar appears in the message.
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

      id = R.id.mPrivacyPolicyWeb;
      WebView mPrivacyPolicyWeb = ViewBindings.findChildViewById(rootView, id);
      if (mPrivacyPolicyWeb == null) {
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

      // The cast requires the inflated root element to be a RelativeLayout; otherwise it throws
      // ClassCastException.
      return new CamFragmentPrivatePolicyBinding((RelativeLayout) rootView, actionIAgree,
          alwaysBottom, mPrivacyPolicyWeb, progressBar, registrationForm, webviewSv);
    }
    // Converts the failing int id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
