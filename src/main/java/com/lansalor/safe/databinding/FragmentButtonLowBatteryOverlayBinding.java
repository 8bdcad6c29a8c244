/*
 * Exposes the fragment_button_low_battery_overlay layout as typed fields. inflate builds the tree,
 * bind finds its four child views by id and reuses the root as lowBatteryOverlay, and the private
 * constructor stores them. bind throws on the first missing id, so a returned binding never has an
 * empty field.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentButtonLowBatteryOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton lowBatteryButton;

  @NonNull
  public final TextView lowBatteryDescription;

  @NonNull
  public final ImageView lowBatteryImage;

  /**
   * The same object as rootView and getRoot, because bind casts the root into it instead of
   * searching.
   */
  @NonNull
  public final ConstraintLayout lowBatteryOverlay;

  @NonNull
  public final TextView lowBatteryTitle;

  private FragmentButtonLowBatteryOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton lowBatteryButton, @NonNull TextView lowBatteryDescription,
      @NonNull ImageView lowBatteryImage, @NonNull ConstraintLayout lowBatteryOverlay,
      @NonNull TextView lowBatteryTitle) {
    this.rootView = rootView;
    this.lowBatteryButton = lowBatteryButton;
    this.lowBatteryDescription = lowBatteryDescription;
    this.lowBatteryImage = lowBatteryImage;
    this.lowBatteryOverlay = lowBatteryOverlay;
    this.lowBatteryTitle = lowBatteryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentButtonLowBatteryOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root's layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because the root is added with addView
   * after inflation rather than by the inflater.
   */
  @NonNull
  public static FragmentButtonLowBatteryOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_button_low_battery_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Three lookups, then the root cast, then the title lookup; this order decides which id is
   * reported when several are missing.
   */
  @NonNull
  public static FragmentButtonLowBatteryOverlayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.low_battery_button;
      AppCompatButton lowBatteryButton = ViewBindings.findChildViewById(rootView, id);
      if (lowBatteryButton == null) {
        break missingId;
      }

      id = R.id.low_battery_description;
      TextView lowBatteryDescription = ViewBindings.findChildViewById(rootView, id);
      if (lowBatteryDescription == null) {
        break missingId;
      }

      id = R.id.low_battery_image;
      ImageView lowBatteryImage = ViewBindings.findChildViewById(rootView, id);
      if (lowBatteryImage == null) {
        break missingId;
      }

      // findChildViewById searches only below the root and would not match the root's own id, so
      // the overlay is taken by casting rootView. A root of another class throws
      // ClassCastException here, before low_battery_title is checked.
      ConstraintLayout lowBatteryOverlay = (ConstraintLayout) rootView;

      id = R.id.low_battery_title;
      TextView lowBatteryTitle = ViewBindings.findChildViewById(rootView, id);
      if (lowBatteryTitle == null) {
        break missingId;
      }

      return new FragmentButtonLowBatteryOverlayBinding((ConstraintLayout) rootView,
          lowBatteryButton, lowBatteryDescription, lowBatteryImage, lowBatteryOverlay,
          lowBatteryTitle);
    }
    // Example: if low_battery_image is absent, two lookups succeed, and the message names
    // low_battery_image even if low_battery_title is missing as well.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
