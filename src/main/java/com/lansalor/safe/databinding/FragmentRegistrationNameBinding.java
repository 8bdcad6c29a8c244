/*
 * Binds the five views of the fragment_registration_name layout to final fields of one immutable
 * object: an image, a continue button, and three text views for first name, last name and title.
 * inflate builds the view tree without letting the inflater attach it, then passes the root to
 * bind. bind checks each id in turn and throws, naming the first absent one, so a returned binding
 * always has every field set.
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
 * A view binding for Arlo Safe "/fragment_registration_name.xml" layout.
 */
public final class FragmentRegistrationNameBinding implements ViewBinding {

    /**
     * The root view where the R.layout.fragment_registration_name is drawn.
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
     * The R.id.field_first_name.
     */
    @NonNull
    public final TextView fieldFirstName;

    /**
     * The R.id.field_last_name.
     */
    @NonNull
    public final TextView fieldLastName;

    /**
     * The R.id.text_title string.
     */
    @NonNull
    public final TextView textTitle;

    /**
     * Three TextView arguments sit side by side, so fieldFirstName and fieldLastName can be
     * swapped without a compile error. The call in bind must keep this order.
     */
    private FragmentRegistrationNameBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arloLogo,
                                            @NonNull AppCompatButton buttonContinue, @NonNull TextView fieldFirstName,
                                            @NonNull TextView fieldLastName, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.arloLogo = arloLogo;
        this.buttonContinue = buttonContinue;
        this.fieldFirstName = fieldFirstName;
        this.fieldLastName = fieldLastName;
        this.textTitle = textTitle;
    }

    /**
     * Returns the exact view given to bind, already typed as ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegistrationNameBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root is neither attached anywhere nor given container
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRegistrationNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing attachToRoot false keeps the return value as the layout root. The parent, if
        // any, only supplies LayoutParams.
        View root = inflater.inflate(R.layout.fragment_registration_name, parent, false);
        // When attachToParent is true, parent must not be null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRegistrationNameBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // A null lookup jumps past the constructor call to the error path, with id holding the
        // resource that failed.
        missingId:
        {
            // Lookup order is alphabetical by id name. This decides which id appears in the
            // message when several are missing; for example, field_first_name is reported before
            // text_title.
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

            id = R.id.field_first_name;
            TextView fieldFirstName = ViewBindings.findChildViewById(rootView, id);
            if (fieldFirstName == null) {
                break missingId;
            }

            id = R.id.field_last_name;
            TextView fieldLastName = ViewBindings.findChildViewById(rootView, id);
            if (fieldLastName == null) {
                break missingId;
            }

            id = R.id.text_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout; any other root throws
            // ClassCastException here.
            return new FragmentRegistrationNameBinding((ConstraintLayout) rootView, arloLogo, buttonContinue,
                    fieldFirstName, fieldLastName, textTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The unchecked exception lets bind and inflate declare no throws clause.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
