/*
 * Holds typed references to the views of the fragment_registration_verification layout. These are
 * six EditText fields named one to six, their LinearLayout container, a back image, the logo, a
 * continue button, and text views for resend, title, description and remaining time. inflate
 * builds the tree detached from any parent, adds it by hand when asked, and passes the root to
 * bind. bind resolves all fourteen ids beneath that root, throwing with the resource name of the
 * first missing one, and only then calls the private constructor. As a result, no binding exists
 * with a null field.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * A view binding for Arlo Safe "/fragment_registration_verification.xml" layout.
 */
public final class FragmentRegistrationVerificationBinding implements ViewBinding {

    /**
     * The root view of R.layout.fragment_registration_verification.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The R.id.arlo_logo image.
     */
    @NonNull
    public final ImageView arloLogo;

    /**
     * The R.id.button_continue button.
     */
    @NonNull
    public final AppCompatButton buttonContinue;

    /**
     * The R.id.field_input_five text box.
     */
    @NonNull
    public final EditText fieldInputFive;

    /**
     * The R.id.field_input_four text box.
     */
    @NonNull
    public final EditText fieldInputFour;

    /**
     * The R.id.field_input_one text box.
     */
    @NonNull
    public final EditText fieldInputOne;

    /**
     * The R.id.field_input_six text box.
     */
    @NonNull
    public final EditText fieldInputSix;

    /**
     * The R.id.field_input_three text box.
     */
    @NonNull
    public final EditText fieldInputThree;

    /**
     * The R.id.field_input_two text box.
     */
    @NonNull
    public final EditText fieldInputTwo;

    /**
     * The R.id.pin_entry_container for all field inputs.
     */
    @NonNull
    public final LinearLayout pinEntryContainer;

    /**
     * The R.id.registration_verification_back back button.
     */
    @NonNull
    public final ImageView registrationVerificationBack;

    /**
     * The R.id.resend_code text button.
     */
    @NonNull
    public final TextView resendCode;

    /**
     * The R.id.text_description string.
     */
    @NonNull
    public final TextView textDescription;

    /**
     * The R.id.text_title string.
     */
    @NonNull
    public final TextView textTitle;

    /**
     * The R.id.time_remaining string.
     */
    @NonNull
    public final TextView timeRemaining;

    /**
     * The six EditText arguments come in alphabetical order of their names (five, four, one, six,
     * three, two), not numeric order. Because they share a type, passing them in numeric order
     * would compile and store each box in the wrong field. The four TextView arguments and the two
     * ImageView arguments carry the same risk.
     */
    private FragmentRegistrationVerificationBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arloLogo, @NonNull AppCompatButton buttonContinue,
                                                    @NonNull EditText fieldInputFive, @NonNull EditText fieldInputFour, @NonNull EditText fieldInputOne,
                                                    @NonNull EditText fieldInputSix, @NonNull EditText fieldInputThree, @NonNull EditText fieldInputTwo,
                                                    @NonNull LinearLayout pinEntryContainer, @NonNull ImageView registrationVerificationBack,
                                                    @NonNull TextView resendCode, @NonNull TextView textDescription, @NonNull TextView textTitle,
                                                    @NonNull TextView timeRemaining) {
        this.rootView = rootView;
        this.arloLogo = arloLogo;
        this.buttonContinue = buttonContinue;
        // Assignments follow the same alphabetical order, so fieldInputFive is stored before
        // fieldInputOne, but each field still receives the argument of its own name.
        this.fieldInputFive = fieldInputFive;
        this.fieldInputFour = fieldInputFour;
        this.fieldInputOne = fieldInputOne;
        this.fieldInputSix = fieldInputSix;
        this.fieldInputThree = fieldInputThree;
        this.fieldInputTwo = fieldInputTwo;
        this.pinEntryContainer = pinEntryContainer;
        this.registrationVerificationBack = registrationVerificationBack;
        this.resendCode = resendCode;
        this.textDescription = textDescription;
        this.textTitle = textTitle;
        this.timeRemaining = timeRemaining;
    }

    /**
     * Returns the exact view given to bind, typed as ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegistrationVerificationBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is left unattached and without container LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRegistrationVerificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                                  boolean attachToParent) {
        // attachToRoot stays false because an attaching inflate returns the parent, and bind must
        // receive the layout's own root.
        View root = inflater.inflate(R.layout.fragment_registration_verification, parent, false);
        // If attachToParent is true, parent must be non-null, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRegistrationVerificationBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // A null result from any of the fourteen lookups breaks out of this block with id naming
        // the failed resource, so the constructor call is skipped.
        missingId:
        {
            // Lookups run in alphabetical order of the id names. If field_input_one and
            // field_input_two were both absent, field_input_one is reported; if field_input_five
            // were also absent, five would be reported instead, because it sorts first.
            id = R.id.arlo_logo;
            ImageView arloLogo = ViewBindings.findChildViewById(rootView, id);
            if (arloLogo == null) {
                break missingId;
            }

            id = R.id.button_continue;
            AppCompatButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
            if (buttonContinue == null) {
                break missingId;
            }

            id = R.id.field_input_five;
            // The result is cast to EditText. A view of another class under this id throws
            // ClassCastException rather than returning null.
            EditText fieldInputFive = ViewBindings.findChildViewById(rootView, id);
            if (fieldInputFive == null) {
                break missingId;
            }

            id = R.id.field_input_four;
            EditText fieldInputFour = ViewBindings.findChildViewById(rootView, id);
            if (fieldInputFour == null) {
                break missingId;
            }

            id = R.id.field_input_one;
            EditText fieldInputOne = ViewBindings.findChildViewById(rootView, id);
            if (fieldInputOne == null) {
                break missingId;
            }

            id = R.id.field_input_six;
            EditText fieldInputSix = ViewBindings.findChildViewById(rootView, id);
            if (fieldInputSix == null) {
                break missingId;
            }

            id = R.id.field_input_three;
            EditText fieldInputThree = ViewBindings.findChildViewById(rootView, id);
            if (fieldInputThree == null) {
                break missingId;
            }

            id = R.id.field_input_two;
            EditText fieldInputTwo = ViewBindings.findChildViewById(rootView, id);
            if (fieldInputTwo == null) {
                break missingId;
            }

            id = R.id.pin_entry_container;
            // The container is required in addition to the six boxes. Removing its id makes bind
            // throw even when every box is present.
            LinearLayout pinEntryContainer = ViewBindings.findChildViewById(rootView, id);
            if (pinEntryContainer == null) {
                break missingId;
            }

            id = R.id.registration_verification_back;
            ImageView registrationVerificationBack = ViewBindings.findChildViewById(rootView, id);
            if (registrationVerificationBack == null) {
                break missingId;
            }

            id = R.id.resend_code;
            TextView resendCode = ViewBindings.findChildViewById(rootView, id);
            if (resendCode == null) {
                break missingId;
            }

            id = R.id.text_description;
            TextView textDescription = ViewBindings.findChildViewById(rootView, id);
            if (textDescription == null) {
                break missingId;
            }

            id = R.id.text_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            id = R.id.time_remaining;
            TextView timeRemaining = ViewBindings.findChildViewById(rootView, id);
            if (timeRemaining == null) {
                break missingId;
            }

            // This line is reached only when all fourteen lookups returned non-null views. The
            // cast requires the layout's root to be a ConstraintLayout.
            return new FragmentRegistrationVerificationBinding((ConstraintLayout) rootView, arloLogo, buttonContinue,
                    fieldInputFive, fieldInputFour, fieldInputOne, fieldInputSix, fieldInputThree, fieldInputTwo,
                    pinEntryContainer, registrationVerificationBack, resendCode, textDescription, textTitle,
                    timeRemaining);
        }
        // getResourceName maps the numeric id back to a package:type/entry name. For example, the
        // name ends in id/time_remaining when only that view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so neither bind nor the inflate overloads declare a
        // throws clause.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
