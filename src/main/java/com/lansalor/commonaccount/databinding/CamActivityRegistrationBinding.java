/*
 * Holds typed references to the registration form's views: the name, email, confirm-email,
 * password and confirm-password fields with their TextInputLayout wrappers, plus checkboxes, a
 * phone number input, a scroll view and buttons. inflate builds the root view and passes it to
 * bind. bind looks up each child by id in a fixed order and throws a NullPointerException naming
 * the first id it cannot find. The instance is built through the private constructor only after
 * every lookup succeeds.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.phonenumber.PhoneNumberInputView;
import com.google.android.material.textfield.TextInputLayout;

public final class CamActivityRegistrationBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind requires it to be a RelativeLayout and stores the same object
   * in fragmentContainer.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView actionTermsCondition;

  @NonNull
  public final AppCompatCheckBox checkBoxReceiveCommunication;

  @NonNull
  public final AppCompatCheckBox checkBoxTermsCondition;

  @NonNull
  public final EditText confirmEmail;

  @NonNull
  public final TextInputLayout confirmEmailInputLayout;

  @NonNull
  public final EditText confirmPassword;

  @NonNull
  public final TextInputLayout confirmPasswordInputLayout;

  @NonNull
  public final Button createAccountNextButton;

  /**
   * Declared as LinearLayout, unlike createAccountNextButton, which is a Button; bind finds them
   * under two separate ids and requires both.
   */
  @NonNull
  public final LinearLayout createAccountNextButton1;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final TextInputLayout firstNameInputLayout;

  /**
   * Not looked up by id: bind assigns the root view itself here.
   */
  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final TextView gdprPrivacyPolicyTv;

  @NonNull
  public final ImageView imgNavBar;

  @NonNull
  public final EditText lastName;

  @NonNull
  public final TextInputLayout lastNameInputLayout;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  /**
   * Project view type from the util.phonenumber package; if the view found under
   * phone_number_input has another type, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PhoneNumberInputView phoneNumberInput;

  @NonNull
  public final ScrollView svRegistration;

  /**
   * Private, so every instance comes from bind with all views already checked for null; the
   * constructor only stores them.
   */
  private CamActivityRegistrationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView actionTermsCondition,
      @NonNull AppCompatCheckBox checkBoxReceiveCommunication,
      @NonNull AppCompatCheckBox checkBoxTermsCondition, @NonNull EditText confirmEmail,
      @NonNull TextInputLayout confirmEmailInputLayout, @NonNull EditText confirmPassword,
      @NonNull TextInputLayout confirmPasswordInputLayout, @NonNull Button createAccountNextButton,
      @NonNull LinearLayout createAccountNextButton1, @NonNull EditText email,
      @NonNull TextInputLayout emailInputLayout, @NonNull EditText firstName,
      @NonNull TextInputLayout firstNameInputLayout, @NonNull RelativeLayout fragmentContainer,
      @NonNull TextView gdprPrivacyPolicyTv, @NonNull ImageView imgNavBar,
      @NonNull EditText lastName, @NonNull TextInputLayout lastNameInputLayout,
      @NonNull EditText password, @NonNull TextInputLayout passwordInputLayout,
      @NonNull PhoneNumberInputView phoneNumberInput, @NonNull ScrollView svRegistration) {
    this.rootView = rootView;
    this.actionTermsCondition = actionTermsCondition;
    this.checkBoxReceiveCommunication = checkBoxReceiveCommunication;
    this.checkBoxTermsCondition = checkBoxTermsCondition;
    this.confirmEmail = confirmEmail;
    this.confirmEmailInputLayout = confirmEmailInputLayout;
    this.confirmPassword = confirmPassword;
    this.confirmPasswordInputLayout = confirmPasswordInputLayout;
    this.createAccountNextButton = createAccountNextButton;
    this.createAccountNextButton1 = createAccountNextButton1;
    this.email = email;
    this.emailInputLayout = emailInputLayout;
    this.firstName = firstName;
    this.firstNameInputLayout = firstNameInputLayout;
    this.fragmentContainer = fragmentContainer;
    this.gdprPrivacyPolicyTv = gdprPrivacyPolicyTv;
    this.imgNavBar = imgNavBar;
    this.lastName = lastName;
    this.lastNameInputLayout = lastNameInputLayout;
    this.password = password;
    this.passwordInputLayout = passwordInputLayout;
    this.phoneNumberInput = phoneNumberInput;
    this.svRegistration = svRegistration;
  }

  /**
   * Covariant override returning the RelativeLayout root, so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root is neither attached nor given layout parameters from a container.
   */
  @NonNull
  public static CamActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here so that it can be done explicitly below; parent still
    // supplies layout parameters when present.
    View root = inflater.inflate(R.layout.cam_activity_registration, parent, false);
    // A true flag with a null parent fails at addView, so callers asking to attach must supply a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing child throws even though the root is already in
    // parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these ids; the root must be a RelativeLayout for the
   * casts below.
   */
  @NonNull
  public static CamActivityRegistrationBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      // Order matters for the error: with several views missing, id keeps only the first failed
      // lookup, so fixing one may reveal the next on the following run.
      id = R.id.action_terms_condition;
      TextView actionTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (actionTermsCondition == null) {
        break missingId;
      }

      id = R.id.checkBox_receive_communication;
      AppCompatCheckBox checkBoxReceiveCommunication = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxReceiveCommunication == null) {
        break missingId;
      }

      id = R.id.checkBox_terms_condition;
      AppCompatCheckBox checkBoxTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTermsCondition == null) {
        break missingId;
      }

      id = R.id.confirm_email;
      EditText confirmEmail = ViewBindings.findChildViewById(rootView, id);
      if (confirmEmail == null) {
        break missingId;
      }

      id = R.id.confirm_email_input_layout;
      // Each EditText and its TextInputLayout use separate ids and are checked separately; having
      // the field without its wrapper still fails.
      TextInputLayout confirmEmailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmEmailInputLayout == null) {
        break missingId;
      }

      id = R.id.confirm_password;
      EditText confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.confirm_password_input_layout;
      TextInputLayout confirmPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.create_account_next_button;
      Button createAccountNextButton = ViewBindings.findChildViewById(rootView, id);
      if (createAccountNextButton == null) {
        break missingId;
      }

      id = R.id.create_account_next_button1;
      LinearLayout createAccountNextButton1 = ViewBindings.findChildViewById(rootView, id);
      if (createAccountNextButton1 == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_input_layout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.first_name;
      EditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.first_name_input_layout;
      TextInputLayout firstNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInputLayout == null) {
        break missingId;
      }

      // Root reused as fragmentContainer with no lookup, so id keeps first_name_input_layout's
      // value through this step without effect.
      RelativeLayout fragmentContainer = (RelativeLayout) rootView;

      id = R.id.gdpr_privacy_policy_tv;
      TextView gdprPrivacyPolicyTv = ViewBindings.findChildViewById(rootView, id);
      if (gdprPrivacyPolicyTv == null) {
        break missingId;
      }

      id = R.id.img_nav_bar;
      ImageView imgNavBar = ViewBindings.findChildViewById(rootView, id);
      if (imgNavBar == null) {
        break missingId;
      }

      id = R.id.last_name;
      EditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.last_name_input_layout;
      TextInputLayout lastNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInputLayout == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.phone_number_input;
      // findChildViewById returns the view typed by the assignment, so a type mismatch fails here,
      // not as a missing id.
      PhoneNumberInputView phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      id = R.id.sv_registration;
      ScrollView svRegistration = ViewBindings.findChildViewById(rootView, id);
      if (svRegistration == null) {
        break missingId;
      }

      // Reached only after all lookups succeed; the root is cast again for rootView and is the
      // same object as fragmentContainer.
      return new CamActivityRegistrationBinding((RelativeLayout) rootView, actionTermsCondition,
          checkBoxReceiveCommunication, checkBoxTermsCondition, confirmEmail,
          confirmEmailInputLayout, confirmPassword, confirmPasswordInputLayout,
          createAccountNextButton, createAccountNextButton1, email, emailInputLayout, firstName,
          firstNameInputLayout, fragmentContainer, gdprPrivacyPolicyTv, imgNavBar, lastName,
          lastNameInputLayout, password, passwordInputLayout, phoneNumberInput, svRegistration);
    }
    // Turns the numeric id of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException naming the id, not a resource exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
