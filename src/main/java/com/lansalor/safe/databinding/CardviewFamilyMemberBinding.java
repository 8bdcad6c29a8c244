/*
 * Inflates the cardview_family_member layout and binds seven of its child views, including a
 * LinearLayout group and three ImageViews, to final fields beside the ConstraintLayout root.
 * Control flows from inflate to bind to the private constructor, and bind builds the object only
 * when every id resolves. Any absent id cuts the sequence short and is reported by name in a
 * NullPointerException.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class CardviewFamilyMemberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as LinearLayout, the only ViewGroup among the bound children; the view at this id must
   * be a LinearLayout for the cast in bind to succeed.
   */
  @NonNull
  public final LinearLayout familyMemberBatteryContainer;

  @NonNull
  public final ImageView familyMemberBatteryIcon;

  @NonNull
  public final TextView familyMemberBatteryPercentage;

  @NonNull
  public final ImageView familyMemberImage;

  @NonNull
  public final ImageView familyMemberImagePulsing;

  @NonNull
  public final TextView familyMemberName;

  @NonNull
  public final TextView familyMemberStatus;

  /**
   * Only bind calls this, after all seven lookups have succeeded.
   */
  private CardviewFamilyMemberBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout familyMemberBatteryContainer,
      @NonNull ImageView familyMemberBatteryIcon,
      @NonNull TextView familyMemberBatteryPercentage, @NonNull ImageView familyMemberImage,
      @NonNull ImageView familyMemberImagePulsing, @NonNull TextView familyMemberName,
      @NonNull TextView familyMemberStatus) {
    this.rootView = rootView;
    this.familyMemberBatteryContainer = familyMemberBatteryContainer;
    this.familyMemberBatteryIcon = familyMemberBatteryIcon;
    this.familyMemberBatteryPercentage = familyMemberBatteryPercentage;
    this.familyMemberImage = familyMemberImage;
    this.familyMemberImagePulsing = familyMemberImagePulsing;
    this.familyMemberName = familyMemberName;
    this.familyMemberStatus = familyMemberStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is detached and its layout params are not built from
   * any container.
   */
  @NonNull
  public static CardviewFamilyMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewFamilyMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root; the optional attach below requires parent to
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.cardview_family_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewFamilyMemberBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed check breaks here past the return. Example: if only family_member_status is
    // missing, six lookups succeed, id ends as R.id.family_member_status, and the throw below
    // names it; with several missing, only the earliest in this order is named.
    missingId: {
      id = R.id.family_member_battery_container;
      LinearLayout familyMemberBatteryContainer = ViewBindings.findChildViewById(rootView, id);
      if (familyMemberBatteryContainer == null) {
        break missingId;
      }

      id = R.id.family_member_battery_icon;
      ImageView familyMemberBatteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (familyMemberBatteryIcon == null) {
        break missingId;
      }

      id = R.id.family_member_battery_percentage;
      TextView familyMemberBatteryPercentage = ViewBindings.findChildViewById(rootView, id);
      if (familyMemberBatteryPercentage == null) {
        break missingId;
      }

      id = R.id.family_member_image;
      ImageView familyMemberImage = ViewBindings.findChildViewById(rootView, id);
      if (familyMemberImage == null) {
        break missingId;
      }

      id = R.id.family_member_image_pulsing;
      ImageView familyMemberImagePulsing = ViewBindings.findChildViewById(rootView, id);
      if (familyMemberImagePulsing == null) {
        break missingId;
      }

      id = R.id.family_member_name;
      TextView familyMemberName = ViewBindings.findChildViewById(rootView, id);
      if (familyMemberName == null) {
        break missingId;
      }

      id = R.id.family_member_status;
      TextView familyMemberStatus = ViewBindings.findChildViewById(rootView, id);
      if (familyMemberStatus == null) {
        break missingId;
      }

      return new CardviewFamilyMemberBinding((ConstraintLayout) rootView,
          familyMemberBatteryContainer, familyMemberBatteryIcon, familyMemberBatteryPercentage,
          familyMemberImage, familyMemberImagePulsing, familyMemberName, familyMemberStatus);
    }
    // Runs only after a break, so id always holds the id whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
