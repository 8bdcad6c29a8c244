/*
 * Binds the views of the fragment_profile_details layout to typed final fields, so callers can
 * reach each view directly instead of looking it up again. Either inflate overload builds the view
 * tree and hands its root to bind. bind looks up each required id under that root and throws a
 * NullPointerException naming the first id it cannot find. The constructor is private and only
 * bind calls it, after every lookup has passed its null check, so each field of an instance is
 * non-null and belongs to the same root.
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

/**
 * A view binding for the arlo safe "/fragment_profile_details.xml" layout.
 */
public final class FragmentProfileDetailsBinding implements ViewBinding {

    /**
     * The root view of R.layout.fragment_profile_details, returned by {@link #getRoot()}.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The R.id.profile_details_back button.
     */
    @NonNull
    public final ImageView profileDetailsBack;

    /**
     * The R.id.profile_details_logout button.
     */
    @NonNull
    public final AppCompatButton profileDetailsLogout;

    /**
     * The R.id.profile_details_name_field field.
     */
    @NonNull
    public final TextView profileDetailsNameField;

    /**
     * The R.id.profile_details_phone string.
     */
    @NonNull
    public final TextView profileDetailsPhone;

    /**
     * The R.id.profile_details_phone_field number.
     */
    @NonNull
    public final TextView profileDetailsPhoneField;

    /**
     * The R.id.profile_details_safety_pin string.
     */
    @NonNull
    public final TextView profileDetailsSafetyPin;

    /**
     * The R.id.profile_details_safety_pin_field text box.
     */
    @NonNull
    public final TextView profileDetailsSafetyPinField;

    /**
     * The R.id.profile_details_separator line.
     */
    @NonNull
    public final View profileDetailsSeparator;

    /**
     * The R.id.profile_details_title.
     */
    @NonNull
    public final TextView profileDetailsTitle;

    /**
     * The fields need no checks of their own because every argument has already passed a null
     * check in bind. Six of the ten arguments are TextView, so a reordered argument list still
     * compiles and would silently bind the wrong text view; keep this order identical to the call
     * in bind.
     */
    private FragmentProfileDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView profileDetailsBack, @NonNull AppCompatButton profileDetailsLogout,
                                          @NonNull TextView profileDetailsNameField, @NonNull TextView profileDetailsPhone, @NonNull TextView profileDetailsPhoneField,
                                          @NonNull TextView profileDetailsSafetyPin, @NonNull TextView profileDetailsSafetyPinField,
                                          @NonNull View profileDetailsSeparator, @NonNull TextView profileDetailsTitle) {
        this.rootView = rootView;
        this.profileDetailsBack = profileDetailsBack;
        this.profileDetailsLogout = profileDetailsLogout;
        this.profileDetailsNameField = profileDetailsNameField;
        this.profileDetailsPhone = profileDetailsPhone;
        this.profileDetailsPhoneField = profileDetailsPhoneField;
        this.profileDetailsSafetyPin = profileDetailsSafetyPin;
        this.profileDetailsSafetyPinField = profileDetailsSafetyPinField;
        this.profileDetailsSeparator = profileDetailsSeparator;
        this.profileDetailsTitle = profileDetailsTitle;
    }

    /**
     * Returns the exact view given to bind, typed as ConstraintLayout through a covariant
     * override, so callers get the root without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentProfileDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the layout root's layout_ attributes are not turned into
        // LayoutParams from any container, so a caller that adds the root somewhere later must
        // supply them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentProfileDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false because LayoutInflater returns the parent, not the
        // inflated view, when it attaches. Inflating detached and adding the view by hand keeps
        // root as the layout's own top view, while a non-null parent still supplies its
        // LayoutParams.
        View root = inflater.inflate(R.layout.fragment_profile_details, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentProfileDetailsBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each failed lookup breaks out of this labeled block to the single error path below,
        // skipping the constructor call.
        missingId:
        {
            // Lookups run in alphabetical order of the id names, which decides which id is
            // reported when several are absent. For example, profile_details_phone is reported
            // before profile_details_title.
            id = R.id.profile_details_back;
            // findChildViewById searches the views beneath rootView and returns null when none has
            // this id. The result is cast to the declared local type, so a view of another class
            // under this id throws ClassCastException instead of returning null.
            ImageView profileDetailsBack = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsBack == null) {
                break missingId;
            }

            id = R.id.profile_details_logout;
            AppCompatButton profileDetailsLogout = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsLogout == null) {
                break missingId;
            }

            id = R.id.profile_details_name_field;
            TextView profileDetailsNameField = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsNameField == null) {
                break missingId;
            }

            id = R.id.profile_details_phone;
            TextView profileDetailsPhone = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsPhone == null) {
                break missingId;
            }

            id = R.id.profile_details_phone_field;
            TextView profileDetailsPhoneField = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsPhoneField == null) {
                break missingId;
            }

            id = R.id.profile_details_safety_pin;
            TextView profileDetailsSafetyPin = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsSafetyPin == null) {
                break missingId;
            }

            id = R.id.profile_details_safety_pin_field;
            TextView profileDetailsSafetyPinField = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsSafetyPinField == null) {
                break missingId;
            }

            id = R.id.profile_details_separator;
            View profileDetailsSeparator = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsSeparator == null) {
                break missingId;
            }

            id = R.id.profile_details_title;
            TextView profileDetailsTitle = ViewBindings.findChildViewById(rootView, id);
            if (profileDetailsTitle == null) {
                break missingId;
            }

            // This line is reached only after all nine lookups succeed. The cast requires the
            // layout's root element to be a ConstraintLayout; any other root throws
            // ClassCastException here.
            return new FragmentProfileDetailsBinding((ConstraintLayout) rootView, profileDetailsBack, profileDetailsLogout,
                    profileDetailsNameField, profileDetailsPhone, profileDetailsPhoneField,
                    profileDetailsSafetyPin, profileDetailsSafetyPinField, profileDetailsSeparator, profileDetailsTitle);
        }
        // id still holds the resource that failed, so the message names the missing view. For
        // example, it might end in "com.lansalor.safe:id/profile_details_title".
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so bind and both inflate overloads need no throws
        // clause, and the failure surfaces at the first bind call.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
