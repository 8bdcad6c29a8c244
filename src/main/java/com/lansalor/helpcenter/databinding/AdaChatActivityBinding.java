package com.lansalor.helpcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.helpcenter.R;

import support.ada.embed.widget.AdaEmbedView;

/**
 * Binds the views of layout ada_chat_activity.
 */
public final class AdaChatActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AdaEmbedView adaChatView;

  private AdaChatActivityBinding(@NonNull FrameLayout rootView, @NonNull AdaEmbedView adaChatView) {
    this.rootView = rootView;
    this.adaChatView = adaChatView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdaChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdaChatActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added by hand, so bind always receives the layout's
    // own root. attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.ada_chat_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdaChatActivityBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and reaches the error path with id still set to
    // the missing view.
    missingId: {
      id = R.id.adaChatView;
      AdaEmbedView adaChatView = ViewBindings.findChildViewById(rootView, id);
      if (adaChatView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout. Any other root throws
      // ClassCastException.
      return new AdaChatActivityBinding((FrameLayout) rootView, adaChatView);
    }
    // The message carries the full resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
