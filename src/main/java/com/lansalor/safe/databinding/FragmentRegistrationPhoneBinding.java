/*
 * Maps the fragment_registration_phone layout to typed fields. These are the logo, a continue
 * button, a back image, a nested ConstraintLayout container, a separator, two titles, a
 * description and the EditText for the phone number. inflate creates the tree without having the
 * inflater attach it, adds it by hand when asked, and then calls bind. bind looks up the nine ids
 * below the root and throws with the name of the first missing id. Only a fully resolved set of
 * views reaches the private constructor, so each field is non-null.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * A view binding for Arlo Safe "/fragment_registration_phone.xml" layout.
 */
public final class FragmentRegistrationPhoneBinding implements ViewBinding {

    /**
     * The root view of R.layout.fragment_registration_phone.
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
     * The R.id.edit_phone_back back button.
     */
    @NonNull
    public final ImageView editPhoneBack;

    /**
     * The R.id.edit_phone_container layout.
     */
    @NonNull
    public final ConstraintLayout editPhoneContainer;

    /**
     * The R.id.edit_phone_separator line.
     */
    @NonNull
    public final View editPhoneSeparator;

    /**
     * The R.id.edit_phone_title string.
     */
    @NonNull
    public final TextView editPhoneTitle;

    /**
     * The R.id.field_phone_number number.
     */
    @NonNull
    public final EditText fieldPhoneNumber;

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
     * Several arguments share a type: two ImageView (arloLogo and editPhoneBack), two
     * ConstraintLayout (the root and editPhoneContainer) and three TextView. A misordered call can
     * therefore still compile, so bind must pass them in exactly this order.
     */
    private FragmentRegistrationPhoneBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arloLogo, @NonNull AppCompatButton buttonContinue,
                                             @NonNull ImageView editPhoneBack, @NonNull ConstraintLayout editPhoneContainer, @NonNull View editPhoneSeparator,
                                             @NonNull TextView editPhoneTitle, @NonNull EditText fieldPhoneNumber, @NonNull TextView textDescription,
                                             @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.arloLogo = arloLogo;
        this.buttonContinue = buttonContinue;
        this.editPhoneBack = editPhoneBack;
        this.editPhoneContainer = editPhoneContainer;
        this.editPhoneSeparator = editPhoneSeparator;
        this.editPhoneTitle = editPhoneTitle;
        this.fieldPhoneNumber = fieldPhoneNumber;
        this.textDescription = textDescription;
        this.textTitle = textTitle;
    }

    /**
     * Returns the view given to bind, not editPhoneContainer, even though both are
     * ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegistrationPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is not attached and gets no container LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRegistrationPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is not allowed to attach, because it would then return the parent rather
        // than the layout root that bind needs.
        View root = inflater.inflate(R.layout.fragment_registration_phone, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRegistrationPhoneBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Every failed lookup breaks out here with id left at the missing resource, so the
        // constructor call never runs with a null view.
        missingId:
        {
            // Ids are looked up in alphabetical order of their names. If both edit_phone_back and
            // text_title were absent, edit_phone_back is the one reported.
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

            id = R.id.edit_phone_back;
            ImageView editPhoneBack = ViewBindings.findChildViewById(rootView, id);
            if (editPhoneBack == null) {
                break missingId;
            }

            id = R.id.edit_phone_container;
            // This finds a ConstraintLayout beneath the root, separate from rootView itself. The
            // lookup and the cast in the return statement therefore check two different views of
            // the same class.
            ConstraintLayout editPhoneContainer = ViewBindings.findChildViewById(rootView, id);
            if (editPhoneContainer == null) {
                break missingId;
            }

            id = R.id.edit_phone_separator;
            View editPhoneSeparator = ViewBindings.findChildViewById(rootView, id);
            if (editPhoneSeparator == null) {
                break missingId;
            }

            id = R.id.edit_phone_title;
            TextView editPhoneTitle = ViewBindings.findChildViewById(rootView, id);
            if (editPhoneTitle == null) {
                break missingId;
            }

            id = R.id.field_phone_number;
            // Typed as EditText, unlike the TextView fields, so callers get the editable text
            // directly. A plain TextView under this id would fail the cast with ClassCastException
            // instead of returning null.
            EditText fieldPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (fieldPhoneNumber == null) {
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

            // This line is reached only after all nine lookups succeed. The cast requires the root
            // element to be a ConstraintLayout.
            return new FragmentRegistrationPhoneBinding((ConstraintLayout) rootView, arloLogo, buttonContinue,
                    editPhoneBack, editPhoneContainer, editPhoneSeparator, editPhoneTitle,
                    fieldPhoneNumber, textDescription, textTitle);
        }
        // getResourceName turns the numeric id into a package:type/entry name. For example, the
        // name ends in id/field_phone_number when only that field is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
