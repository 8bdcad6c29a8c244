/*
 * Binds the cam_text_button_dialog layout, a LinearLayout root with a close Button and a message
 * TextView, to typed fields. Callers either call inflate, which inflates the layout and hands the
 * new root to bind, or pass a root they already hold straight to bind. bind looks up each child by
 * ID and throws as soon as one is missing, naming that ID.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamTextButtonDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionClose;

  @NonNull
  public final TextView msgText;

  private CamTextButtonDialogBinding(@NonNull LinearLayout rootView, @NonNull Button actionClose,
      @NonNull TextView msgText) {
    this.rootView = rootView;
    this.actionClose = actionClose;
    this.msgText = msgText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamTextButtonDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamTextButtonDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so parent only supplies layout params and the view is
    // added by hand below; attachToParent set to true with a null parent therefore fails on the
    // addView call.
    View root = inflater.inflate(R.layout.cam_text_button_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamTextButtonDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id on the view that was
    // not found; if actionClose exists but msgText does not, the message names msgText.
    missingId: {
      id = R.id.actionClose;
      Button actionClose = ViewBindings.findChildViewById(rootView, id);
      if (actionClose == null) {
        break missingId;
      }

      id = R.id.msgText;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new CamTextButtonDialogBinding((LinearLayout) rootView, actionClose, msgText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
