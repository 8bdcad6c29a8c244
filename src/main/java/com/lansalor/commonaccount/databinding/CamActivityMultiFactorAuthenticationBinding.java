/*
 * Holds typed references to the views of the multi-factor authentication layout, so callers reach
 * them without repeated id lookups. Either inflate overload builds the root view and hands it to
 * bind. bind looks up each required child by id in a fixed order and builds the instance through
 * the private constructor. It stops at the first child it cannot find and throws a
 * NullPointerException naming that id, so a binding exists only when every view field is non-null.
 * The fields are final and set once, and getRoot returns the layout's root RelativeLayout.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamActivityMultiFactorAuthenticationBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it receives to
   * RelativeLayout, so any other root type fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionContinue;

  @NonNull
  public final Button actionMaybeLater;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final RadioButton checkBoxPush;

  @NonNull
  public final RadioButton checkBoxSms;

  @NonNull
  public final View dividerPush;

  @NonNull
  public final View dividerSms;

  /**
   * Same object as rootView: bind assigns the root view itself here instead of looking up a child
   * by id.
   */
  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final LinearLayout lnrPush;

  @NonNull
  public final LinearLayout lnrSms;

  @NonNull
  public final RelativeLayout pushLayout;

  @NonNull
  public final TextView pushNotEnable;

  @NonNull
  public final TextView pushNotificationSubtitle;

  @NonNull
  public final TextView pushNotificationTitle;

  @NonNull
  public final ImageView registrationStep;

  @NonNull
  public final RelativeLayout smsLayout;

  @NonNull
  public final TextView tvSecureArloAccountDesc;

  @NonNull
  public final TextView tvSecureArloAccountTitle;

  /**
   * Private, so instances come only from bind, which passes views already checked for null; the
   * constructor only stores them.
   */
  private CamActivityMultiFactorAuthenticationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionContinue, @NonNull Button actionMaybeLater,
      @NonNull LinearLayout alwaysBottom, @NonNull RadioButton checkBoxPush,
      @NonNull RadioButton checkBoxSms, @NonNull View dividerPush, @NonNull View dividerSms,
      @NonNull RelativeLayout fragmentContainer, @NonNull LinearLayout lnrPush,
      @NonNull LinearLayout lnrSms, @NonNull RelativeLayout pushLayout,
      @NonNull TextView pushNotEnable, @NonNull TextView pushNotificationSubtitle,
      @NonNull TextView pushNotificationTitle, @NonNull ImageView registrationStep,
      @NonNull RelativeLayout smsLayout, @NonNull TextView tvSecureArloAccountDesc,
      @NonNull TextView tvSecureArloAccountTitle) {
    this.rootView = rootView;
    this.actionContinue = actionContinue;
    this.actionMaybeLater = actionMaybeLater;
    this.alwaysBottom = alwaysBottom;
    this.checkBoxPush = checkBoxPush;
    this.checkBoxSms = checkBoxSms;
    this.dividerPush = dividerPush;
    this.dividerSms = dividerSms;
    this.fragmentContainer = fragmentContainer;
    this.lnrPush = lnrPush;
    this.lnrSms = lnrSms;
    this.pushLayout = pushLayout;
    this.pushNotEnable = pushNotEnable;
    this.pushNotificationSubtitle = pushNotificationSubtitle;
    this.pushNotificationTitle = pushNotificationTitle;
    this.registrationStep = registrationStep;
    this.smsLayout = smsLayout;
    this.tvSecureArloAccountDesc = tvSecureArloAccountDesc;
    this.tvSecureArloAccountTitle = tvSecureArloAccountTitle;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, the same view bind received and also
   * stored in fragmentContainer.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is left
   * unattached for the caller to place.
   */
  @NonNull
  public static CamActivityMultiFactorAuthenticationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityMultiFactorAuthenticationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from parent without
    // adding the view; attaching happens separately below.
    View root = inflater.inflate(R.layout.cam_activity_multi_factor_authentication, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a layout missing a child still throws even though the view
    // is already in parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required ids, not only one from inflate; its root
   * must be a RelativeLayout.
   */
  @NonNull
  public static CamActivityMultiFactorAuthenticationBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      // Lookups run in this order, so with several children missing the error names the earliest
      // one; if both action_maybe_later and checkBox_sms are absent, the message names
      // action_maybe_later.
      id = R.id.action_continue;
      Button actionContinue = ViewBindings.findChildViewById(rootView, id);
      if (actionContinue == null) {
        break missingId;
      }

      id = R.id.action_maybe_later;
      Button actionMaybeLater = ViewBindings.findChildViewById(rootView, id);
      if (actionMaybeLater == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.checkBox_push;
      RadioButton checkBoxPush = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPush == null) {
        break missingId;
      }

      id = R.id.checkBox_sms;
      RadioButton checkBoxSms = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSms == null) {
        break missingId;
      }

      id = R.id.divider_push;
      View dividerPush = ViewBindings.findChildViewById(rootView, id);
      if (dividerPush == null) {
        break missingId;
      }

      id = R.id.divider_sms;
      View dividerSms = ViewBindings.findChildViewById(rootView, id);
      if (dividerSms == null) {
        break missingId;
      }

      // No lookup here, so id still holds divider_sms's value; that does no harm because nothing
      // can break out at this step.
      RelativeLayout fragmentContainer = (RelativeLayout) rootView;

      id = R.id.lnr_push;
      LinearLayout lnrPush = ViewBindings.findChildViewById(rootView, id);
      if (lnrPush == null) {
        break missingId;
      }

      id = R.id.lnr_sms;
      LinearLayout lnrSms = ViewBindings.findChildViewById(rootView, id);
      if (lnrSms == null) {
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

      id = R.id.registration_step;
      ImageView registrationStep = ViewBindings.findChildViewById(rootView, id);
      if (registrationStep == null) {
        break missingId;
      }

      id = R.id.sms_layout;
      RelativeLayout smsLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsLayout == null) {
        break missingId;
      }

      id = R.id.tv_secure_arlo_account_desc;
      TextView tvSecureArloAccountDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSecureArloAccountDesc == null) {
        break missingId;
      }

      id = R.id.tv_secure_arlo_account_title;
      TextView tvSecureArloAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSecureArloAccountTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the root is cast again for rootView,
      // giving the same object as fragmentContainer.
      return new CamActivityMultiFactorAuthenticationBinding((RelativeLayout) rootView,
          actionContinue, actionMaybeLater, alwaysBottom, checkBoxPush, checkBoxSms, dividerPush,
          dividerSms, fragmentContainer, lnrPush, lnrSms, pushLayout, pushNotEnable,
          pushNotificationSubtitle, pushNotificationTitle, registrationStep, smsLayout,
          tvSecureArloAccountDesc, tvSecureArloAccountTitle);
    }
    // Turns the numeric id kept in id into its full resource name for the message; an id unknown
    // to these resources would make getResourceName throw its own exception instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so code that handles layout mismatches must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
