/*
 * Binds the email-changed layout's three views, a button, a LinearLayout and a paragraph TextView,
 * to final fields. Both inflate overloads lead into bind, which resolves each id and throws on the
 * first one it cannot find.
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

public final class CamFragmentEmailChangedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionDone;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final TextView emailChangedPara1;

  /**
   * Only bind calls this, after all three lookups have returned non-null views.
   */
  private CamFragmentEmailChangedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionDone, @NonNull LinearLayout alwaysBottom,
      @NonNull TextView emailChangedPara1) {
    this.rootView = rootView;
    this.actionDone = actionDone;
    this.alwaysBottom = alwaysBottom;
    this.emailChangedPara1 = emailChangedPara1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentEmailChangedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root comes back detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentEmailChangedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent; the root is added after inflation so the
    // method still returns the root.
    View root = inflater.inflate(R.layout.cam_fragment_email_changed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentEmailChangedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Three ids are checked in field order. If only email_changed_para1 is missing, the first two
    // succeed and the exception reports email_changed_para1.
    missingId: {
      id = R.id.action_done;
      Button actionDone = ViewBindings.findChildViewById(rootView, id);
      if (actionDone == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.email_changed_para1;
      TextView emailChangedPara1 = ViewBindings.findChildViewById(rootView, id);
      if (emailChangedPara1 == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new CamFragmentEmailChangedBinding((RelativeLayout) rootView, actionDone, alwaysBottom,
          emailChangedPara1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
