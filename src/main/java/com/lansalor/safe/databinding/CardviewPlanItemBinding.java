/*
 * Inflates the cardview_plan_item layout and binds three ImageViews and a TextView from it, beside
 * the ConstraintLayout root, into final fields. Both inflate overloads end in bind, which resolves
 * the four ids in order and calls the private constructor only if every one is found; the first
 * missing id is reported by name in a NullPointerException.
 */
package com.lansalor.safe.databinding;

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

import com.lansalor.safe.R;

public final class CardviewPlanItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgPlanCrashExplosion;

  @NonNull
  public final ImageView imgPlanIcon;

  @NonNull
  public final ImageView imgPlanSafeBell;

  @NonNull
  public final TextView txtPlanItem;

  private CardviewPlanItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgPlanCrashExplosion, @NonNull ImageView imgPlanIcon,
      @NonNull ImageView imgPlanSafeBell, @NonNull TextView txtPlanItem) {
    this.rootView = rootView;
    this.imgPlanCrashExplosion = imgPlanCrashExplosion;
    this.imgPlanIcon = imgPlanIcon;
    this.imgPlanSafeBell = imgPlanSafeBell;
    this.txtPlanItem = txtPlanItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false: the root is left detached for the caller to add.
   */
  @NonNull
  public static CardviewPlanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewPlanItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout root as the result; attachToParent true needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.cardview_plan_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewPlanItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.img_plan_crash_explosion;
      // The generic result is cast to ImageView on assignment, so a view of another class at this
      // id throws ClassCastException instead of reaching the null check.
      ImageView imgPlanCrashExplosion = ViewBindings.findChildViewById(rootView, id);
      if (imgPlanCrashExplosion == null) {
        break missingId;
      }

      id = R.id.img_plan_icon;
      ImageView imgPlanIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgPlanIcon == null) {
        break missingId;
      }

      id = R.id.img_plan_safe_bell;
      ImageView imgPlanSafeBell = ViewBindings.findChildViewById(rootView, id);
      if (imgPlanSafeBell == null) {
        break missingId;
      }

      id = R.id.txt_plan_item;
      TextView txtPlanItem = ViewBindings.findChildViewById(rootView, id);
      if (txtPlanItem == null) {
        break missingId;
      }

      return new CardviewPlanItemBinding((ConstraintLayout) rootView, imgPlanCrashExplosion,
          imgPlanIcon, imgPlanSafeBell, txtPlanItem);
    }
    // Reached only through a break, with id holding the first id that did not resolve, such as
    // R.id.img_plan_safe_bell if the first two were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
