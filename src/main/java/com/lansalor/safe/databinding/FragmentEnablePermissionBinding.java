/*
 * Inflates or wraps the enable-permission layout, whose ids all carry an enable_location prefix,
 * and holds typed references to its root and four child views. Both inflate overloads finish in
 * bind. bind either returns a fully populated binding or throws naming the first id it could not
 * find.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentEnablePermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton enableLocationCloseButton;

  @NonNull
  public final TextView enableLocationDescription;

  @NonNull
  public final AppCompatButton enableLocationSettingsButton;

  @NonNull
  public final TextView enableLocationTitle;

  /**
   * Reached only from bind, after all four views were found, so no field is ever null.
   */
  private FragmentEnablePermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton enableLocationCloseButton,
      @NonNull TextView enableLocationDescription,
      @NonNull AppCompatButton enableLocationSettingsButton, @NonNull TextView enableLocationTitle) {
    this.rootView = rootView;
    this.enableLocationCloseButton = enableLocationCloseButton;
    this.enableLocationDescription = enableLocationDescription;
    this.enableLocationSettingsButton = enableLocationSettingsButton;
    this.enableLocationTitle = enableLocationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnablePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the root is returned detached and without layout parameters taken
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnablePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call. When attachToParent is true, addView below attaches the
    // root, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_enable_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnablePermissionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in declaration order and stop at the first null; id then names that view for the
    // message after the block.
    missingId: {
      id = R.id.enable_location_close_button;
      AppCompatButton enableLocationCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (enableLocationCloseButton == null) {
        break missingId;
      }

      id = R.id.enable_location_description;
      TextView enableLocationDescription = ViewBindings.findChildViewById(rootView, id);
      if (enableLocationDescription == null) {
        break missingId;
      }

      id = R.id.enable_location_settings_button;
      AppCompatButton enableLocationSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (enableLocationSettingsButton == null) {
        break missingId;
      }

      id = R.id.enable_location_title;
      TextView enableLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (enableLocationTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast still throws ClassCastException for a
      // root that is not a ConstraintLayout.
      return new FragmentEnablePermissionBinding((ConstraintLayout) rootView,
          enableLocationCloseButton, enableLocationDescription, enableLocationSettingsButton,
          enableLocationTitle);
    }
    // Example: with enable_location_title missing, the three earlier lookups pass, id ends as that
    // title's id, and the message gives its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
