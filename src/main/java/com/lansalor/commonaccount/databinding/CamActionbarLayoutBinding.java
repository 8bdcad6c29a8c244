/*
 * Binds cam_actionbar_layout, an action bar row with a ConstraintLayout root holding a title text,
 * add and help icons, and an edit text view. inflate produces the view tree and hands it to bind.
 * bind finds the four children in field order and constructs the binding only after every one is
 * present. Callers then read the views from public final fields that stay fixed for the binding's
 * life.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamActionbarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView camActionbarTitle;

  @NonNull
  public final ImageView camTwoStepAdd;

  @NonNull
  public final TextView camTwoStepEdit;

  @NonNull
  public final ImageView camTwoStepHelp;

  private CamActionbarLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView camActionbarTitle, @NonNull ImageView camTwoStepAdd,
      @NonNull TextView camTwoStepEdit, @NonNull ImageView camTwoStepHelp) {
    this.rootView = rootView;
    this.camActionbarTitle = camActionbarTitle;
    this.camTwoStepAdd = camTwoStepAdd;
    this.camTwoStepEdit = camTwoStepEdit;
    this.camTwoStepHelp = camTwoStepHelp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_actionbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActionbarLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with the id that was not found.
    int id;
    // Four lookups guard the return; if cam_two_step_add and cam_two_step_help were both absent,
    // the add check breaks first and the message names cam_two_step_add.
    missingId: {
      id = R.id.cam_actionbar_title;
      TextView camActionbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (camActionbarTitle == null) {
        break missingId;
      }

      id = R.id.cam_two_step_add;
      ImageView camTwoStepAdd = ViewBindings.findChildViewById(rootView, id);
      if (camTwoStepAdd == null) {
        break missingId;
      }

      id = R.id.cam_two_step_edit;
      // The generic lookup's result is cast to TextView on assignment, so if the layout's
      // cam_two_step_edit is another widget type, bind throws ClassCastException rather than the
      // missing-view error.
      TextView camTwoStepEdit = ViewBindings.findChildViewById(rootView, id);
      if (camTwoStepEdit == null) {
        break missingId;
      }

      id = R.id.cam_two_step_help;
      ImageView camTwoStepHelp = ViewBindings.findChildViewById(rootView, id);
      if (camTwoStepHelp == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, which matches getRoot's return type.
      return new CamActionbarLayoutBinding((ConstraintLayout) rootView, camActionbarTitle,
          camTwoStepAdd, camTwoStepEdit, camTwoStepHelp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
