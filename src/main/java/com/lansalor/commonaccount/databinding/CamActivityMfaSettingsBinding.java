/*
 * Connects the multi-factor settings layout to nineteen typed fields: eighteen views found by id,
 * plus fragmentContainer, which is the root itself. inflate builds the tree and calls bind. bind
 * tries the ids in a fixed order, breaks out at the first one not found and throws with its name,
 * and otherwise passes all views to the private constructor. The instance holds no other state,
 * and the same views stay in its final fields.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamActivityMfaSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionAddSmsVerification;

  @NonNull
  public final Button actionContinue1;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final RadioButton checkBoxPush;

  @NonNull
  public final RadioButton checkBoxSms;

  @NonNull
  public final SwitchCompat disableMfa;

  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final ListView listFactors;

  @NonNull
  public final TextView noVerificationMethodAvailable;

  @NonNull
  public final RelativeLayout pushLayout;

  @NonNull
  public final TextView pushNotEnable;

  @NonNull
  public final TextView pushNotificationSubtitle;

  @NonNull
  public final TextView pushNotificationTitle;

  @NonNull
  public final RelativeLayout rlEnableMfa;

  @NonNull
  public final RelativeLayout rlMultiFactorAuth;

  @NonNull
  public final RelativeLayout smsLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final View switchDivider;

  @NonNull
  public final TextView textLocalVerificationLimit;

  /**
   * Private and reached only from bind after every lookup succeeded, so none of the nineteen
   * arguments is null when it runs.
   */
  private CamActivityMfaSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionAddSmsVerification, @NonNull Button actionContinue1,
      @NonNull LinearLayout alwaysBottom, @NonNull RadioButton checkBoxPush,
      @NonNull RadioButton checkBoxSms, @NonNull SwitchCompat disableMfa,
      @NonNull RelativeLayout fragmentContainer, @NonNull ListView listFactors,
      @NonNull TextView noVerificationMethodAvailable, @NonNull RelativeLayout pushLayout,
      @NonNull TextView pushNotEnable, @NonNull TextView pushNotificationSubtitle,
      @NonNull TextView pushNotificationTitle, @NonNull RelativeLayout rlEnableMfa,
      @NonNull RelativeLayout rlMultiFactorAuth, @NonNull RelativeLayout smsLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull View switchDivider,
      @NonNull TextView textLocalVerificationLimit) {
    this.rootView = rootView;
    this.actionAddSmsVerification = actionAddSmsVerification;
    this.actionContinue1 = actionContinue1;
    this.alwaysBottom = alwaysBottom;
    this.checkBoxPush = checkBoxPush;
    this.checkBoxSms = checkBoxSms;
    this.disableMfa = disableMfa;
    this.fragmentContainer = fragmentContainer;
    this.listFactors = listFactors;
    this.noVerificationMethodAvailable = noVerificationMethodAvailable;
    this.pushLayout = pushLayout;
    this.pushNotEnable = pushNotEnable;
    this.pushNotificationSubtitle = pushNotificationSubtitle;
    this.pushNotificationTitle = pushNotificationTitle;
    this.rlEnableMfa = rlEnableMfa;
    this.rlMultiFactorAuth = rlMultiFactorAuth;
    this.smsLayout = smsLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.switchDivider = switchDivider;
    this.textLocalVerificationLimit = textLocalVerificationLimit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Same object as fragmentContainer, since bind passes the cast root for both.
    return rootView;
  }

  @NonNull
  public static CamActivityMfaSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityMfaSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here. The inflated root is what bind gets, and it is
    // added to parent afterwards only when attachToParent is true, which then requires parent to
    // be non-null.
    View root = inflater.inflate(R.layout.cam_activity_mfa_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityMfaSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Every check sets id first, then breaks on a null result, so only the first missing id in
    // this sequence is reported. Example: with checkBox_push and sms_layout both absent, the
    // fourth check breaks, id is R.id.checkBox_push, and sms_layout is never tried.
    missingId: {
      id = R.id.action_add_sms_verification;
      Button actionAddSmsVerification = ViewBindings.findChildViewById(rootView, id);
      if (actionAddSmsVerification == null) {
        break missingId;
      }

      id = R.id.action_continue1;
      Button actionContinue1 = ViewBindings.findChildViewById(rootView, id);
      if (actionContinue1 == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.checkBox_push;
      // The lookup result is cast to the variable's type, so a different widget class under
      // checkBox_push fails with ClassCastException rather than a break.
      RadioButton checkBoxPush = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPush == null) {
        break missingId;
      }

      id = R.id.checkBox_sms;
      RadioButton checkBoxSms = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSms == null) {
        break missingId;
      }

      id = R.id.disable_mfa;
      SwitchCompat disableMfa = ViewBindings.findChildViewById(rootView, id);
      if (disableMfa == null) {
        break missingId;
      }

      // Comes from the root by cast, not by lookup, so it has no null check and no id of its own;
      // it therefore never appears in the missing-view message.
      RelativeLayout fragmentContainer = (RelativeLayout) rootView;

      id = R.id.listFactors;
      ListView listFactors = ViewBindings.findChildViewById(rootView, id);
      if (listFactors == null) {
        break missingId;
      }

      id = R.id.no_verification_method_available;
      TextView noVerificationMethodAvailable = ViewBindings.findChildViewById(rootView, id);
      if (noVerificationMethodAvailable == null) {
        break missingId;
      }

      id = R.id.push_layout;
      RelativeLayout pushLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushLayout == null) {
        break missingId;
      }

      id = R.id.push_not_enable;
      TextView pushNotEnable = ViewBindings.findChildViewById(rootView, id);
      if (pushNotEnable == null) {
        break missingId;
      }

      id = R.id.push_notification_subtitle;
      TextView pushNotificationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationSubtitle == null) {
        break missingId;
      }

      id = R.id.push_notification_title;
      TextView pushNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationTitle == null) {
        break missingId;
      }

      id = R.id.rl_enable_mfa;
      RelativeLayout rlEnableMfa = ViewBindings.findChildViewById(rootView, id);
      if (rlEnableMfa == null) {
        break missingId;
      }

      id = R.id.rl_multi_factor_auth;
      RelativeLayout rlMultiFactorAuth = ViewBindings.findChildViewById(rootView, id);
      if (rlMultiFactorAuth == null) {
        break missingId;
      }

      id = R.id.sms_layout;
      RelativeLayout smsLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsLayout == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.switch_divider;
      // Plain View type, so any view class with this id passes; only its absence breaks out.
      View switchDivider = ViewBindings.findChildViewById(rootView, id);
      if (switchDivider == null) {
        break missingId;
      }

      id = R.id.text_local_verification_limit;
      TextView textLocalVerificationLimit = ViewBindings.findChildViewById(rootView, id);
      if (textLocalVerificationLimit == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found their views; both rootView and
      // fragmentContainer receive the same cast root.
      return new CamActivityMfaSettingsBinding((RelativeLayout) rootView, actionAddSmsVerification,
          actionContinue1, alwaysBottom, checkBoxPush, checkBoxSms, disableMfa, fragmentContainer,
          listFactors, noVerificationMethodAvailable, pushLayout, pushNotEnable,
          pushNotificationSubtitle, pushNotificationTitle, rlEnableMfa, rlMultiFactorAuth,
          smsLayout, swipeRefreshLayout, switchDivider, textLocalVerificationLimit);
    }
    // getResourceName yields the full package:type/entry name, so in the example above the
    // NullPointerException message ends in id/checkBox_push.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
