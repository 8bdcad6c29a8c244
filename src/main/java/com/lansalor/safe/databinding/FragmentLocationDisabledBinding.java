/*
 * Binds the fragment_location_disabled layout to final references for its two AppCompatButtons and
 * two TextViews. inflate creates the view tree and delegates to bind, which resolves each child by
 * id in declaration order. A holder is returned only when all four children are present; otherwise
 * a NullPointerException names the first absent one. getRoot returns the ConstraintLayout that
 * bind received.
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

public final class FragmentLocationDisabledBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton locationDisabledClose;

  @NonNull
  public final TextView locationDisabledDescription;

  @NonNull
  public final AppCompatButton locationDisabledText;

  @NonNull
  public final TextView locationDisabledTitle;

  /**
   * Private, so its only caller is bind, and bind calls it only after every lookup has succeeded,
   * which is why no field can be null.
   */
  private FragmentLocationDisabledBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton locationDisabledClose,
      @NonNull TextView locationDisabledDescription,
      @NonNull AppCompatButton locationDisabledText, @NonNull TextView locationDisabledTitle) {
    this.rootView = rootView;
    this.locationDisabledClose = locationDisabledClose;
    this.locationDisabledDescription = locationDisabledDescription;
    this.locationDisabledText = locationDisabledText;
    this.locationDisabledTitle = locationDisabledTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes have no parent to build layout
    // params from, and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_location_disabled, parent, false);
    // Attaching is done here rather than by the inflater, which was told not to attach, so parent
    // must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationDisabledBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // A break leaves id at the lookup that failed, so the error names exactly that view. If both
    // close and description are missing, only close is reported, because the search stops at the
    // first gap.
    missingId: {
      id = R.id.location_disabled_close;
      AppCompatButton locationDisabledClose = ViewBindings.findChildViewById(rootView, id);
      if (locationDisabledClose == null) {
        break missingId;
      }

      id = R.id.location_disabled_description;
      TextView locationDisabledDescription = ViewBindings.findChildViewById(rootView, id);
      if (locationDisabledDescription == null) {
        break missingId;
      }

      id = R.id.location_disabled_text;
      AppCompatButton locationDisabledText = ViewBindings.findChildViewById(rootView, id);
      if (locationDisabledText == null) {
        break missingId;
      }

      id = R.id.location_disabled_title;
      TextView locationDisabledTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationDisabledTitle == null) {
        break missingId;
      }

      return new FragmentLocationDisabledBinding((ConstraintLayout) rootView, locationDisabledClose,
          locationDisabledDescription, locationDisabledText, locationDisabledTitle);
    }
    // getResourceName turns the integer id back into its full package:type/entry resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
