/*
 * Binds the cam_list_factor_item_header_ux4 layout, which has the same shape as the plain header
 * binding: a LinearLayout root and one text child. Inflating hands the root to bind. bind fails
 * with the child's resource name when item_header is absent, and otherwise returns a binding with
 * fixed fields.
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

public final class CamListFactorItemHeaderUx4Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Points at the root view itself, so this field and getRoot() return one object.
   */
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView itemHeader;

  private CamListFactorItemHeaderUx4Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull TextView itemHeader) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.itemHeader = itemHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamListFactorItemHeaderUx4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamListFactorItemHeaderUx4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout parameters here. The step below attaches the view
    // only on request, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.cam_list_factor_item_header_ux4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamListFactorItemHeaderUx4Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast rather than searched for, because child lookups skip the root. A root of another type
      // fails with ClassCastException.
      LinearLayout headerLayout = (LinearLayout) rootView;

      id = R.id.item_header;
      TextView itemHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemHeader == null) {
        break missingId;
      }

      return new CamListFactorItemHeaderUx4Binding((LinearLayout) rootView, headerLayout,
          itemHeader);
    }
    // id still holds item_header here, since that is the only lookup that can break, so the
    // message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
