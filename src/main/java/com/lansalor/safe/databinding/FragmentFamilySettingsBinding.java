/*
 * Binds the views of the family settings layout to typed fields, so callers can reach them without
 * their own lookups. A binding comes from inflate, which creates the layout and passes its root to
 * bind, or from bind directly when a view tree already exists. bind resolves each required child
 * by id and only then calls the private constructor, so a returned binding never holds a null
 * field. The root must be a ConstraintLayout and is kept privately behind getRoot. All fields are
 * final and set once, so the binding keeps pointing at the views found at bind time even if the
 * tree changes later.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentFamilySettingsBinding implements ViewBinding {
  /**
   * The root view itself. It is private and reached through getRoot, which returns it typed as
   * ConstraintLayout rather than as a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout adminRightsContainer;

  @NonNull
  public final TextView adminRightsDescription;

  @NonNull
  public final Group adminRightsGroup;

  @NonNull
  public final SwitchCompat adminRightsSwitch;

  @NonNull
  public final ImageView familySettingsBack;

  @NonNull
  public final TextView familySettingsGetNotified;

  @NonNull
  public final ConstraintLayout familySettingsGetNotifiedContainer;

  @NonNull
  public final TextView familySettingsInviteDescription;

  @NonNull
  public final ConstraintLayout familySettingsInviteSentContainer;

  @NonNull
  public final TextView familySettingsInviteTitle;

  /**
   * The binding does not attach an adapter, so whoever uses it must set one before the list can
   * show items.
   */
  @NonNull
  public final RecyclerView familySettingsList;

  @NonNull
  public final ConstraintLayout familySettingsOptionsContainer;

  @NonNull
  public final TextView familySettingsRemove;

  @NonNull
  public final AppCompatButton familySettingsResend;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View familySettingsSeparator;

  @NonNull
  public final TextView familySettingsTitle;

  @NonNull
  public final ImageView pinColorCircle;

  @NonNull
  public final ConstraintLayout pinColorContainer;

  @NonNull
  public final ImageView pinColorRightArrow;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  @NonNull
  public final ConstraintLayout trackingSettingsContainer;

  @NonNull
  public final ImageView trackingSettingsRightArrow;

  @NonNull
  public final TextView trackingSettingsStatus;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The constructor only stores references and does no checks of its own.
   */
  private FragmentFamilySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout adminRightsContainer, @NonNull TextView adminRightsDescription,
      @NonNull Group adminRightsGroup, @NonNull SwitchCompat adminRightsSwitch,
      @NonNull ImageView familySettingsBack, @NonNull TextView familySettingsGetNotified,
      @NonNull ConstraintLayout familySettingsGetNotifiedContainer,
      @NonNull TextView familySettingsInviteDescription,
      @NonNull ConstraintLayout familySettingsInviteSentContainer,
      @NonNull TextView familySettingsInviteTitle, @NonNull RecyclerView familySettingsList,
      @NonNull ConstraintLayout familySettingsOptionsContainer,
      @NonNull TextView familySettingsRemove, @NonNull AppCompatButton familySettingsResend,
      @NonNull View familySettingsSeparator, @NonNull TextView familySettingsTitle,
      @NonNull ImageView pinColorCircle, @NonNull ConstraintLayout pinColorContainer,
      @NonNull ImageView pinColorRightArrow, @NonNull CircularProgressIndicator progressCircular,
      @NonNull ConstraintLayout trackingSettingsContainer,
      @NonNull ImageView trackingSettingsRightArrow, @NonNull TextView trackingSettingsStatus) {
    this.rootView = rootView;
    this.adminRightsContainer = adminRightsContainer;
    this.adminRightsDescription = adminRightsDescription;
    this.adminRightsGroup = adminRightsGroup;
    this.adminRightsSwitch = adminRightsSwitch;
    this.familySettingsBack = familySettingsBack;
    this.familySettingsGetNotified = familySettingsGetNotified;
    this.familySettingsGetNotifiedContainer = familySettingsGetNotifiedContainer;
    this.familySettingsInviteDescription = familySettingsInviteDescription;
    this.familySettingsInviteSentContainer = familySettingsInviteSentContainer;
    this.familySettingsInviteTitle = familySettingsInviteTitle;
    this.familySettingsList = familySettingsList;
    this.familySettingsOptionsContainer = familySettingsOptionsContainer;
    this.familySettingsRemove = familySettingsRemove;
    this.familySettingsResend = familySettingsResend;
    this.familySettingsSeparator = familySettingsSeparator;
    this.familySettingsTitle = familySettingsTitle;
    this.pinColorCircle = pinColorCircle;
    this.pinColorContainer = pinColorContainer;
    this.pinColorRightArrow = pinColorRightArrow;
    this.progressCircular = progressCircular;
    this.trackingSettingsContainer = trackingSettingsContainer;
    this.trackingSettingsRightArrow = trackingSettingsRightArrow;
    this.trackingSettingsStatus = trackingSettingsStatus;
  }

  /**
   * Satisfies ViewBinding with a covariant ConstraintLayout return type, so callers get the root
   * without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent. The layout is inflated detached, so the root's layout_
   * attributes from the XML are not resolved against any parent.
   */
  @NonNull
  public static FragmentFamilySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and, when asked, adds the root to the parent by hand,
   * so bind receives the layout root itself and not the parent that an attaching inflate would
   * return. The parent is still passed to inflate so the root's layout params are built for it. A
   * true attachToParent needs a non-null parent, since addView is called on it.
   */
  @NonNull
  public static FragmentFamilySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_family_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is this layout, not only on one just inflated. Lookups run
   * in a fixed order and stop at the first absent id, so only that id is reported even if later
   * ones are missing too. If the root is not a ConstraintLayout, the cast when building the
   * binding throws ClassCastException, and that happens only after every lookup has succeeded.
   */
  @NonNull
  public static FragmentFamilySettingsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Every break out of this block comes right after id is set, which is what lets the code after
    // the block read id. A successful run returns from inside the block and never reaches the
    // throw.
    missingId: {
      id = R.id.admin_rights_container;
      // findChildViewById searches below the root and returns null when no view has the id. Its
      // generic result is cast to the variable's type, so a view of the wrong class fails here
      // with ClassCastException rather than with a null.
      ConstraintLayout adminRightsContainer = ViewBindings.findChildViewById(rootView, id);
      if (adminRightsContainer == null) {
        break missingId;
      }

      id = R.id.admin_rights_description;
      TextView adminRightsDescription = ViewBindings.findChildViewById(rootView, id);
      if (adminRightsDescription == null) {
        break missingId;
      }

      id = R.id.admin_rights_group;
      Group adminRightsGroup = ViewBindings.findChildViewById(rootView, id);
      if (adminRightsGroup == null) {
        break missingId;
      }

      id = R.id.admin_rights_switch;
      SwitchCompat adminRightsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (adminRightsSwitch == null) {
        break missingId;
      }

      id = R.id.family_settings_back;
      ImageView familySettingsBack = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsBack == null) {
        break missingId;
      }

      id = R.id.family_settings_get_notified;
      TextView familySettingsGetNotified = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsGetNotified == null) {
        break missingId;
      }

      id = R.id.family_settings_get_notified_container;
      ConstraintLayout familySettingsGetNotifiedContainer = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsGetNotifiedContainer == null) {
        break missingId;
      }

      id = R.id.family_settings_invite_description;
      TextView familySettingsInviteDescription = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsInviteDescription == null) {
        break missingId;
      }

      id = R.id.family_settings_invite_sent_container;
      ConstraintLayout familySettingsInviteSentContainer = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsInviteSentContainer == null) {
        break missingId;
      }

      id = R.id.family_settings_invite_title;
      TextView familySettingsInviteTitle = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsInviteTitle == null) {
        break missingId;
      }

      id = R.id.family_settings_list;
      RecyclerView familySettingsList = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsList == null) {
        break missingId;
      }

      id = R.id.family_settings_options_container;
      ConstraintLayout familySettingsOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsOptionsContainer == null) {
        break missingId;
      }

      id = R.id.family_settings_remove;
      TextView familySettingsRemove = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsRemove == null) {
        break missingId;
      }

      id = R.id.family_settings_resend;
      AppCompatButton familySettingsResend = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsResend == null) {
        break missingId;
      }

      id = R.id.family_settings_separator;
      View familySettingsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsSeparator == null) {
        break missingId;
      }

      // Example: if family_settings_title alone were absent, the fifteen lookups above succeed, id
      // becomes R.id.family_settings_title, the null check breaks out, and the exception names
      // that id.
      id = R.id.family_settings_title;
      TextView familySettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (familySettingsTitle == null) {
        break missingId;
      }

      id = R.id.pin_color_circle;
      ImageView pinColorCircle = ViewBindings.findChildViewById(rootView, id);
      if (pinColorCircle == null) {
        break missingId;
      }

      id = R.id.pin_color_container;
      ConstraintLayout pinColorContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinColorContainer == null) {
        break missingId;
      }

      id = R.id.pin_color_right_arrow;
      ImageView pinColorRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (pinColorRightArrow == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.tracking_settings_container;
      ConstraintLayout trackingSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (trackingSettingsContainer == null) {
        break missingId;
      }

      id = R.id.tracking_settings_right_arrow;
      ImageView trackingSettingsRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (trackingSettingsRightArrow == null) {
        break missingId;
      }

      id = R.id.tracking_settings_status;
      TextView trackingSettingsStatus = ViewBindings.findChildViewById(rootView, id);
      if (trackingSettingsStatus == null) {
        break missingId;
      }

      // Reached only when every lookup found its view. The root cast here is the one step that can
      // still fail.
      return new FragmentFamilySettingsBinding((ConstraintLayout) rootView, adminRightsContainer,
          adminRightsDescription, adminRightsGroup, adminRightsSwitch, familySettingsBack,
          familySettingsGetNotified, familySettingsGetNotifiedContainer,
          familySettingsInviteDescription, familySettingsInviteSentContainer,
          familySettingsInviteTitle, familySettingsList, familySettingsOptionsContainer,
          familySettingsRemove, familySettingsResend, familySettingsSeparator, familySettingsTitle,
          pinColorCircle, pinColorContainer, pinColorRightArrow, progressCircular,
          trackingSettingsContainer, trackingSettingsRightArrow, trackingSettingsStatus);
    }
    // getResourceName turns the numeric id into a package:type/entry string, so the message ends
    // in something like id/family_settings_title rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
