/*
 * Exposes the cam_fragment_verification_selection layout through final fields: its RelativeLayout
 * root, a ButtonWithCircularProgress, the always_bottom container, two RadioButtons and an
 * ImageView. inflate builds the tree and forwards to bind, which finds the five children by id in
 * declaration order. Only when all are present does it construct the binding; otherwise it throws
 * a NullPointerException naming the first missing id.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.ButtonWithCircularProgress;

public final class CamFragmentVerificationSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ButtonWithCircularProgress actionContinue;

  @NonNull
  public final LinearLayout alwaysBottom;

  /**
   * The two RadioButtons are bound as separate fields; nothing in this class links their checked
   * states.
   */
  @NonNull
  public final RadioButton checkBoxPush;

  @NonNull
  public final RadioButton checkBoxSms;

  @NonNull
  public final ImageView imgNavBar;

  private CamFragmentVerificationSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull ButtonWithCircularProgress actionContinue, @NonNull LinearLayout alwaysBottom,
      @NonNull RadioButton checkBoxPush, @NonNull RadioButton checkBoxSms,
      @NonNull ImageView imgNavBar) {
    this.rootView = rootView;
    this.actionContinue = actionContinue;
    this.alwaysBottom = alwaysBottom;
    this.checkBoxPush = checkBoxPush;
    this.checkBoxSms = checkBoxSms;
    this.imgNavBar = imgNavBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentVerificationSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentVerificationSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the root without attaching. bind then works on the
    // unattached root, and attachToParent adds it afterwards, requiring a non-null parent.
    View root = inflater.inflate(R.layout.cam_fragment_verification_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentVerificationSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.action_continue;
      // Assigned without a cast: the generic lookup takes its type from this variable, so a plain
      // Button under this id would fail here with ClassCastException.
      ButtonWithCircularProgress actionContinue = ViewBindings.findChildViewById(rootView, id);
      if (actionContinue == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.checkBox_push;
      RadioButton checkBoxPush = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPush == null) {
        break missingId;
      }

      id = R.id.checkBox_sms;
      RadioButton checkBoxSms = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSms == null) {
        break missingId;
      }

      id = R.id.img_nav_bar;
      ImageView imgNavBar = ViewBindings.findChildViewById(rootView, id);
      if (imgNavBar == null) {
        break missingId;
      }

      return new CamFragmentVerificationSelectionBinding((RelativeLayout) rootView, actionContinue,
          alwaysBottom, checkBoxPush, checkBoxSms, imgNavBar);
    }
    // Reached only after a break, when id holds the failing lookup. For example, with
    // action_continue and always_bottom found but checkBox_push absent, the message names
    // checkBox_push.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
