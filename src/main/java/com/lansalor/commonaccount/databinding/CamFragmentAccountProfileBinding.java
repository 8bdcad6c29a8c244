/*
 * Wraps the cam_fragment_account_profile layout. Its RelativeLayout root holds a logout button and
 * its FrameLayout, a text, a loading FrameLayout, a ScrollView, three EntryItemView entries, a
 * UserProfileHeaderView and an included banner. inflate builds the tree from the layout resource
 * and calls bind, which looks up every child by id in a fixed order and stops at the first missing
 * one with a NullPointerException naming it. The banner is not stored as a view: its root is
 * handed to CamVoicePinSuccessBannerBinding.bind, and the resulting binding is stored instead.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.presentation.view.EntryItemView;
import com.lansalor.commonaccount.presentation.view.UserProfileHeaderView;

public final class CamFragmentAccountProfileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionLogout;

  @NonNull
  public final FrameLayout actionLogoutLayout;

  @NonNull
  public final TextView assistantPinText;

  @NonNull
  public final FrameLayout loadingBackground;

  @NonNull
  public final ScrollView scrollView;

  /**
   * EntryItemView and UserProfileHeaderView are custom view classes from the presentation.view
   * package. The views under their ids must be of those classes, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final EntryItemView toLoginSettings;

  @NonNull
  public final EntryItemView toNameEmailItem;

  @NonNull
  public final EntryItemView toVoiceVerificationPin;

  @NonNull
  public final UserProfileHeaderView userProfileHeader;

  /**
   * Holds a binding object, not a View, built from the view found under
   * voice_pin_banner_container.
   */
  @NonNull
  public final CamVoicePinSuccessBannerBinding voicePinBannerContainer;

  private CamFragmentAccountProfileBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionLogout, @NonNull FrameLayout actionLogoutLayout,
      @NonNull TextView assistantPinText, @NonNull FrameLayout loadingBackground,
      @NonNull ScrollView scrollView, @NonNull EntryItemView toLoginSettings,
      @NonNull EntryItemView toNameEmailItem, @NonNull EntryItemView toVoiceVerificationPin,
      @NonNull UserProfileHeaderView userProfileHeader,
      @NonNull CamVoicePinSuccessBannerBinding voicePinBannerContainer) {
    this.rootView = rootView;
    this.actionLogout = actionLogout;
    this.actionLogoutLayout = actionLogoutLayout;
    this.assistantPinText = assistantPinText;
    this.loadingBackground = loadingBackground;
    this.scrollView = scrollView;
    this.toLoginSettings = toLoginSettings;
    this.toNameEmailItem = toNameEmailItem;
    this.toVoiceVerificationPin = toVoiceVerificationPin;
    this.userProfileHeader = userProfileHeader;
    this.voicePinBannerContainer = voicePinBannerContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentAccountProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentAccountProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true; otherwise it serves only to give the
    // root layout params.
    View root = inflater.inflate(R.layout.cam_fragment_account_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentAccountProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Suppose only scrollView is absent. The first four lookups pass, id holds scrollView's id
      // at the break, and the message names it.
      id = R.id.action_logout;
      Button actionLogout = ViewBindings.findChildViewById(rootView, id);
      if (actionLogout == null) {
        break missingId;
      }

      id = R.id.action_logout_layout;
      FrameLayout actionLogoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLogoutLayout == null) {
        break missingId;
      }

      id = R.id.assistantPinText;
      TextView assistantPinText = ViewBindings.findChildViewById(rootView, id);
      if (assistantPinText == null) {
        break missingId;
      }

      id = R.id.loadingBackground;
      FrameLayout loadingBackground = ViewBindings.findChildViewById(rootView, id);
      if (loadingBackground == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The three EntryItemView lookups use separate ids and each must be present, so removing any
      // entry from the layout makes every bind of it throw.
      id = R.id.to_login_settings;
      EntryItemView toLoginSettings = ViewBindings.findChildViewById(rootView, id);
      if (toLoginSettings == null) {
        break missingId;
      }

      id = R.id.to_name_email_item;
      EntryItemView toNameEmailItem = ViewBindings.findChildViewById(rootView, id);
      if (toNameEmailItem == null) {
        break missingId;
      }

      id = R.id.to_voice_verification_pin;
      EntryItemView toVoiceVerificationPin = ViewBindings.findChildViewById(rootView, id);
      if (toVoiceVerificationPin == null) {
        break missingId;
      }

      id = R.id.user_profile_header;
      UserProfileHeaderView userProfileHeader = ViewBindings.findChildViewById(rootView, id);
      if (userProfileHeader == null) {
        break missingId;
      }

      id = R.id.voice_pin_banner_container;
      // Read as a plain View because only its id is checked here; its type is left to the nested
      // binding.
      View voicePinBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (voicePinBannerContainer == null) {
        break missingId;
      }
      // Runs only after every earlier lookup has passed. If this nested bind throws, the exception
      // leaves this method directly instead of reaching the missing-id message below, which
      // reports only ids checked in this block.
      CamVoicePinSuccessBannerBinding binding_voicePinBannerContainer = CamVoicePinSuccessBannerBinding.bind(voicePinBannerContainer);

      // The RelativeLayout cast runs last, after all ten children and the nested binding are in
      // hand.
      return new CamFragmentAccountProfileBinding((RelativeLayout) rootView, actionLogout,
          actionLogoutLayout, assistantPinText, loadingBackground, scrollView, toLoginSettings,
          toNameEmailItem, toVoiceVerificationPin, userProfileHeader, binding_voicePinBannerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
