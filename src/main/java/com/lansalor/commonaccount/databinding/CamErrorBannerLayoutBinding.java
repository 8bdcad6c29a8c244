/*
 * Wraps the cam_error_banner_layout layout, a LinearLayout root holding one TextView. inflate
 * builds the tree and calls bind, which fetches the banner by id and returns it together with the
 * root.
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

public final class CamErrorBannerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorBanner;

  private CamErrorBannerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView errorBanner) {
    this.rootView = rootView;
    this.errorBanner = errorBanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamErrorBannerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamErrorBannerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.cam_error_banner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamErrorBannerLayoutBinding bind(@NonNull View rootView) {
    // With a single view there is no labelled block: a failed lookup throws at once, with a
    // message ending in error_banner's full resource name.
    int id = R.id.error_banner;
    TextView errorBanner = ViewBindings.findChildViewById(rootView, id);
    if (errorBanner == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when the banner exists; the cast still requires the root itself to be a
    // LinearLayout.
    return new CamErrorBannerLayoutBinding((LinearLayout) rootView, errorBanner);
  }
}
