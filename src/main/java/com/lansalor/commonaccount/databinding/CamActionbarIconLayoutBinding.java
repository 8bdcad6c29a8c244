/*
 * Binds the cam_actionbar_icon_layout layout, whose LinearLayout root must contain one text view
 * with id cam_actionbar_title. inflate creates the tree and bind resolves that single child. The
 * binding then exposes the root through getRoot and the title through a field.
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

public final class CamActionbarIconLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView camActionbarTitle;

  private CamActionbarIconLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView camActionbarTitle) {
    this.rootView = rootView;
    this.camActionbarTitle = camActionbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout given to the constructor, typed more narrowly than the View
    // the interface declares.
    return rootView;
  }

  @NonNull
  public static CamActionbarIconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActionbarIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_actionbar_icon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActionbarIconLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with the id that was not found.
    int id;
    // With one lookup the labeled block has a single exit, so a missing title is the only way to
    // reach the throw.
    missingId: {
      id = R.id.cam_actionbar_title;
      TextView camActionbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (camActionbarTitle == null) {
        break missingId;
      }

      return new CamActionbarIconLayoutBinding((LinearLayout) rootView, camActionbarTitle);
    }
    // The thrown message is "Missing required view with ID: " followed by the full resource name
    // of cam_actionbar_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
