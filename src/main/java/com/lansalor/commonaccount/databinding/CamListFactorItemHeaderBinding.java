/*
 * Binds the cam_list_factor_item_header layout, exposing its LinearLayout root and a single text
 * child as typed fields. Either inflate method builds the layout and passes its root to bind. bind
 * looks up the text child and throws with its resource name if it is absent.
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

public final class CamListFactorItemHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root view; bind casts the root into this field instead of searching for it.
   */
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView itemHeader;

  private CamListFactorItemHeaderBinding(@NonNull LinearLayout rootView,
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
  public static CamListFactorItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamListFactorItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout parameters. If attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.cam_list_factor_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamListFactorItemHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById looks only below the root, so the root is cast here instead. A root that
      // is not a LinearLayout throws ClassCastException before any lookup runs.
      LinearLayout headerLayout = (LinearLayout) rootView;

      id = R.id.item_header;
      TextView itemHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemHeader == null) {
        break missingId;
      }

      return new CamListFactorItemHeaderBinding((LinearLayout) rootView, headerLayout, itemHeader);
    }
    // Reached only when item_header is missing, since that is the one lookup that can break out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
