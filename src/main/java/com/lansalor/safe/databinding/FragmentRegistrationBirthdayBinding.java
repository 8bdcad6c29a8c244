/*
 * Exposes the views of the fragment_registration_birthday layout as typed fields. These include
 * three picker views for day, month and year, their LinearLayout container, title and description
 * text views, a separator, and the back and complete controls. inflate turns the layout resource
 * into a view tree and passes its root to bind. bind resolves each of the ten ids under that root
 * and either builds the binding or throws, naming the absent id. The constructor is private and
 * only bind calls it, so no binding exists with a missing view.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lansalor.safe.numberPicker.NumberPicker;

/**
 * A view binding for Arlo Safe "/fragment_registration_birthday.xml" layout.
 */
public final class FragmentRegistrationBirthdayBinding implements ViewBinding {

    /**
     * The root view of the R.layout.fragment_registration_birthday.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The R.id.back_button button.
     */
    @NonNull
    public final ImageView backButton;

    /**
     * The R.id.button_complete button.
     */
    @NonNull
    public final AppCompatButton buttonComplete;

    /**
     * The R.id.day_picker number picker.
     */
    @NonNull
    public final NumberPicker dayPicker;

    /**
     * The R.id.edit_dob_separator line.
     */
    @NonNull
    public final View editDobSeparator;

    /**
     * The R.id.edit_dob_title text box.
     */
    @NonNull
    public final TextView editDobTitle;

    /**
     * The R.id.month_picker number picker.
     */
    @NonNull
    public final NumberPicker monthPicker;

    /**
     * The R.id.picker_container for all pickers.
     */
    @NonNull
    public final LinearLayout pickerContainer;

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
     * The R.id.year_picker number picker.
     */
    @NonNull
    public final NumberPicker yearPicker;

    /**
     * Three arguments share the NumberPicker type and three share TextView. Swapping dayPicker,
     * monthPicker and yearPicker in the call from bind would compile and silently bind the wrong
     * picker, so keep the order the same in both places.
     */
    private FragmentRegistrationBirthdayBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton, @NonNull AppCompatButton buttonComplete,
                                                @NonNull NumberPicker dayPicker, @NonNull View editDobSeparator, @NonNull TextView editDobTitle,
                                                @NonNull NumberPicker monthPicker, @NonNull LinearLayout pickerContainer,
                                                @NonNull TextView textDescription, @NonNull TextView textTitle, @NonNull NumberPicker yearPicker) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.buttonComplete = buttonComplete;
        this.dayPicker = dayPicker;
        this.editDobSeparator = editDobSeparator;
        this.editDobTitle = editDobTitle;
        this.monthPicker = monthPicker;
        this.pickerContainer = pickerContainer;
        this.textDescription = textDescription;
        this.textTitle = textTitle;
        this.yearPicker = yearPicker;
    }

    /**
     * Returns the same root that was passed to bind, typed as ConstraintLayout so callers need no
     * cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegistrationBirthdayBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to the three-argument overload with no parent. The root is built without
        // container LayoutParams and is not added to any view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRegistrationBirthdayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // The inflater is never asked to attach, because attaching makes it return the parent, and
        // bind needs the layout's own root.
        View root = inflater.inflate(R.layout.fragment_registration_birthday, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it without
        // a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The three NumberPicker lookups are typed as the app's own
     * com.lansalor.safe.numberPicker.NumberPicker, not the platform widget. The first id that is not
     * found aborts the lookup and is reported. The root must be a ConstraintLayout.
     */
    @NonNull
    public static FragmentRegistrationBirthdayBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Any null lookup breaks out of this block with id still holding the resource that failed,
        // so the constructor call is skipped.
        missingId:
        {
            // The ten lookups follow alphabetical order of the id names, not on-screen order. If
            // both month_picker and year_picker were absent, month_picker is the one reported.
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.button_complete;
            AppCompatButton buttonComplete = ViewBindings.findChildViewById(rootView, id);
            if (buttonComplete == null) {
                break missingId;
            }

            id = R.id.day_picker;
            // The lookup result is cast to the declared local type. A view under day_picker of any
            // other class throws ClassCastException instead of yielding null.
            NumberPicker dayPicker = ViewBindings.findChildViewById(rootView, id);
            if (dayPicker == null) {
                break missingId;
            }

            id = R.id.edit_dob_separator;
            View editDobSeparator = ViewBindings.findChildViewById(rootView, id);
            if (editDobSeparator == null) {
                break missingId;
            }

            id = R.id.edit_dob_title;
            TextView editDobTitle = ViewBindings.findChildViewById(rootView, id);
            if (editDobTitle == null) {
                break missingId;
            }

            id = R.id.month_picker;
            NumberPicker monthPicker = ViewBindings.findChildViewById(rootView, id);
            if (monthPicker == null) {
                break missingId;
            }

            id = R.id.picker_container;
            // The container is required just like the pickers. Removing its id from the layout
            // makes bind throw even when all three pickers are present.
            LinearLayout pickerContainer = ViewBindings.findChildViewById(rootView, id);
            if (pickerContainer == null) {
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

            id = R.id.year_picker;
            NumberPicker yearPicker = ViewBindings.findChildViewById(rootView, id);
            if (yearPicker == null) {
                break missingId;
            }

            // This line is reached only when all ten lookups returned non-null views.
            return new FragmentRegistrationBirthdayBinding((ConstraintLayout) rootView, backButton, buttonComplete,
                    dayPicker, editDobSeparator, editDobTitle, monthPicker, pickerContainer,
                    textDescription, textTitle, yearPicker);
        }
        // getResourceName turns the numeric id back into a package:type/entry name. For example,
        // the name ends in id/year_picker when only the year picker is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
