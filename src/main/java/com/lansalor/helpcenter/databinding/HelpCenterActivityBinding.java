package com.lansalor.helpcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.helpcenter.R;
import com.lansalor.webextension.ExtensionWebView;

/**
 * Binds the views of layout help_center_activity.
 */
public final class HelpCenterActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView previewGarnolixPhoto;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ExtensionWebView webView;

  private HelpCenterActivityBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView previewGarnolixPhoto, @NonNull ProgressBar progressBar,
      @NonNull ExtensionWebView webView) {
    this.rootView = rootView;
    this.previewGarnolixPhoto = previewGarnolixPhoto;
    this.progressBar = progressBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpCenterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpCenterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.help_center_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpCenterActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.previewGarnolixPhoto;
      ImageView previewGarnolixPhoto = ViewBindings.findChildViewById(rootView, id);
      if (previewGarnolixPhoto == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webView;
      ExtensionWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new HelpCenterActivityBinding((FrameLayout) rootView, previewGarnolixPhoto,
          progressBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
