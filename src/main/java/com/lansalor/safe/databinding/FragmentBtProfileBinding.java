/*
 * Holds typed references to the views of the fragment_bt_profile layout, filled in one pass by
 * bind after inflate has built the tree. Eleven child views are looked up by id: eight text views,
 * two images and a nested ConstraintLayout. bind passes them in a fixed order to the private
 * constructor. The instance keeps no other state, and bind either returns a complete binding or
 * throws naming the first absent id.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentBtProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addADevice;

  /**
   * The logo image shares its id constant with the alert info layout. Each lookup is confined to
   * this binding's own root, so the shared id only matches the view in this tree.
   */
  @NonNull
  public final ImageView arloLogo;

  @NonNull
  public final TextView userProfileAbout;

  @NonNull
  public final TextView userProfileArloDevice;

  @NonNull
  public final ImageView userProfileClose;

  /**
   * Found below the root by id, so it is a separate container from rootView.
   */
  @NonNull
  public final ConstraintLayout userProfileDetailsContainer;

  @NonNull
  public final TextView userProfileInitial;

  @NonNull
  public final TextView userProfileName;

  @NonNull
  public final TextView userProfileSafetyContacts;

  @NonNull
  public final TextView userProfileSubscription;

  @NonNull
  public final TextView userProfileSupport;

  /**
   * Argument order must match the call at the end of bind. Several neighbouring arguments share
   * the TextView type, so swapping two would still compile and bind the wrong views.
   */
  private FragmentBtProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addADevice, @NonNull ImageView arloLogo, @NonNull TextView userProfileAbout,
      @NonNull TextView userProfileArloDevice, @NonNull ImageView userProfileClose,
      @NonNull ConstraintLayout userProfileDetailsContainer, @NonNull TextView userProfileInitial,
      @NonNull TextView userProfileName, @NonNull TextView userProfileSafetyContacts,
      @NonNull TextView userProfileSubscription, @NonNull TextView userProfileSupport) {
    this.rootView = rootView;
    this.addADevice = addADevice;
    this.arloLogo = arloLogo;
    this.userProfileAbout = userProfileAbout;
    this.userProfileArloDevice = userProfileArloDevice;
    this.userProfileClose = userProfileClose;
    this.userProfileDetailsContainer = userProfileDetailsContainer;
    this.userProfileInitial = userProfileInitial;
    this.userProfileName = userProfileName;
    this.userProfileSafetyContacts = userProfileSafetyContacts;
    this.userProfileSubscription = userProfileSubscription;
    this.userProfileSupport = userProfileSupport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that bind received, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentBtProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBtProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView afterwards means the root is attached only after
    // inflation completes, while parent is still used to build its layout parameters.
    View root = inflater.inflate(R.layout.fragment_bt_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Tries the eleven ids in declaration order and leaves the labelled block at the first null,
   * with id still set to that view's id.
   */
  @NonNull
  public static FragmentBtProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.add_a_device;
      TextView addADevice = ViewBindings.findChildViewById(rootView, id);
      if (addADevice == null) {
        break missingId;
      }

      id = R.id.arlo_logo;
      ImageView arloLogo = ViewBindings.findChildViewById(rootView, id);
      if (arloLogo == null) {
        break missingId;
      }

      id = R.id.user_profile_about;
      TextView userProfileAbout = ViewBindings.findChildViewById(rootView, id);
      if (userProfileAbout == null) {
        break missingId;
      }

      id = R.id.user_profile_arlo_device;
      TextView userProfileArloDevice = ViewBindings.findChildViewById(rootView, id);
      if (userProfileArloDevice == null) {
        break missingId;
      }

      id = R.id.user_profile_close;
      ImageView userProfileClose = ViewBindings.findChildViewById(rootView, id);
      if (userProfileClose == null) {
        break missingId;
      }

      id = R.id.user_profile_details_container;
      // Requires a ConstraintLayout under this id; another view class with the id throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout userProfileDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (userProfileDetailsContainer == null) {
        break missingId;
      }

      id = R.id.user_profile_initial;
      TextView userProfileInitial = ViewBindings.findChildViewById(rootView, id);
      if (userProfileInitial == null) {
        break missingId;
      }

      id = R.id.user_profile_name;
      TextView userProfileName = ViewBindings.findChildViewById(rootView, id);
      if (userProfileName == null) {
        break missingId;
      }

      id = R.id.user_profile_safety_contacts;
      TextView userProfileSafetyContacts = ViewBindings.findChildViewById(rootView, id);
      if (userProfileSafetyContacts == null) {
        break missingId;
      }

      id = R.id.user_profile_subscription;
      TextView userProfileSubscription = ViewBindings.findChildViewById(rootView, id);
      if (userProfileSubscription == null) {
        break missingId;
      }

      id = R.id.user_profile_support;
      TextView userProfileSupport = ViewBindings.findChildViewById(rootView, id);
      if (userProfileSupport == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast of rootView throws
      // ClassCastException if the root is some other layout.
      return new FragmentBtProfileBinding((ConstraintLayout) rootView, addADevice, arloLogo,
          userProfileAbout, userProfileArloDevice, userProfileClose, userProfileDetailsContainer,
          userProfileInitial, userProfileName, userProfileSafetyContacts, userProfileSubscription,
          userProfileSupport);
    }
    // Example: if user_profile_name is absent, seven lookups succeed, id holds
    // R.id.user_profile_name, and the exception message ends with its qualified resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
