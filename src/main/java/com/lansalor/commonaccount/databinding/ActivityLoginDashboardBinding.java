/*
 * Wraps the activity_login_dashboard layout so callers reach its views through final fields
 * instead of repeated lookups. Both inflate overloads build the view tree from the layout resource
 * and hand it to bind. bind finds the two buttons and the logo container under the root and passes
 * them to the private constructor. A layout that lacks any of the three ids fails at creation with
 * a NullPointerException naming that id.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class ActivityLoginDashboardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionCreateAccount;

  @NonNull
  public final Button actionLogIn;

  @NonNull
  public final LinearLayout layoutForLogo;

  private ActivityLoginDashboardBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionCreateAccount, @NonNull Button actionLogIn,
      @NonNull LinearLayout layoutForLogo) {
    this.rootView = rootView;
    this.actionCreateAccount = actionCreateAccount;
    this.actionLogIn = actionLogIn;
    this.layoutForLogo = layoutForLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false lets the parent supply layout params for
    // the root, while attaching is left to the addView below and happens only when asked.
    View root = inflater.inflate(R.layout.activity_login_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginDashboardBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with the id that was not found.
    int id;
    // Lookups run in a fixed order, so when several views are absent the message names the first
    // one checked; with both action_log_in and layout_for_logo missing, the break fires with id
    // still holding action_log_in.
    missingId: {
      id = R.id.action_create_account;
      Button actionCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (actionCreateAccount == null) {
        break missingId;
      }

      id = R.id.action_log_in;
      Button actionLogIn = ViewBindings.findChildViewById(rootView, id);
      if (actionLogIn == null) {
        break missingId;
      }

      id = R.id.layout_for_logo;
      LinearLayout layoutForLogo = ViewBindings.findChildViewById(rootView, id);
      if (layoutForLogo == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivityLoginDashboardBinding((RelativeLayout) rootView, actionCreateAccount,
          actionLogIn, layoutForLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
