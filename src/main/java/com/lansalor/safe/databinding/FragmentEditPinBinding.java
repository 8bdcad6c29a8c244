/*
 * Gives typed access to the views of the fragment_edit_pin layout: a back image, a button, three
 * texts, a separator and four EditText inputs. inflate builds the view tree and hands the root to
 * bind. bind resolves each required child by id and returns a binding only if all ten are present.
 * Otherwise it throws a NullPointerException carrying the resource name of the first id not found.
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

public final class FragmentEditPinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editPinBack;

  @NonNull
  public final AppCompatButton editPinButton;

  @NonNull
  public final TextView editPinMainText;

  /**
   * Typed as plain View, so any view class under this id satisfies bind.
   */
  @NonNull
  public final View editPinSeparator;

  @NonNull
  public final TextView editPinSubtext;

  @NonNull
  public final TextView editPinTitle;

  /**
   * The four inputs are declared and checked alphabetically by name, so the order is Four, One,
   * Three, Two and does not follow their numbering.
   */
  @NonNull
  public final EditText fieldInputFour;

  @NonNull
  public final EditText fieldInputOne;

  @NonNull
  public final EditText fieldInputThree;

  @NonNull
  public final EditText fieldInputTwo;

  /**
   * Parameter order matches the field order, including the alphabetical order of the inputs.
   * Several EditText and TextView parameters share a type, so a swap would compile and go
   * unnoticed.
   */
  private FragmentEditPinBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView editPinBack,
      @NonNull AppCompatButton editPinButton, @NonNull TextView editPinMainText,
      @NonNull View editPinSeparator, @NonNull TextView editPinSubtext,
      @NonNull TextView editPinTitle, @NonNull EditText fieldInputFour,
      @NonNull EditText fieldInputOne, @NonNull EditText fieldInputThree,
      @NonNull EditText fieldInputTwo) {
    this.rootView = rootView;
    this.editPinBack = editPinBack;
    this.editPinButton = editPinButton;
    this.editPinMainText = editPinMainText;
    this.editPinSeparator = editPinSeparator;
    this.editPinSubtext = editPinSubtext;
    this.editPinTitle = editPinTitle;
    this.fieldInputFour = fieldInputFour;
    this.fieldInputOne = fieldInputOne;
    this.fieldInputThree = fieldInputThree;
    this.fieldInputTwo = fieldInputTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditPinBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so that it returns the layout root. The parent, if any, only
    // shapes the layout params until addView runs.
    View root = inflater.inflate(R.layout.fragment_edit_pin, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditPinBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to that lookup's id. Example: with
    // edit_pin_back and edit_pin_button found but edit_pin_main_text absent, the message names
    // edit_pin_main_text and no later id is tried.
    missingId: {
      id = R.id.edit_pin_back;
      ImageView editPinBack = ViewBindings.findChildViewById(rootView, id);
      if (editPinBack == null) {
        break missingId;
      }

      id = R.id.edit_pin_button;
      // A view found under this id that is not an AppCompatButton makes this assignment throw
      // ClassCastException.
      AppCompatButton editPinButton = ViewBindings.findChildViewById(rootView, id);
      if (editPinButton == null) {
        break missingId;
      }

      id = R.id.edit_pin_main_text;
      TextView editPinMainText = ViewBindings.findChildViewById(rootView, id);
      if (editPinMainText == null) {
        break missingId;
      }

      id = R.id.edit_pin_separator;
      View editPinSeparator = ViewBindings.findChildViewById(rootView, id);
      if (editPinSeparator == null) {
        break missingId;
      }

      id = R.id.edit_pin_subtext;
      TextView editPinSubtext = ViewBindings.findChildViewById(rootView, id);
      if (editPinSubtext == null) {
        break missingId;
      }

      id = R.id.edit_pin_title;
      TextView editPinTitle = ViewBindings.findChildViewById(rootView, id);
      if (editPinTitle == null) {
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

      // The root is cast to ConstraintLayout only here, after every child lookup, so a wrong root
      // type shows up as ClassCastException rather than as a missing view.
      return new FragmentEditPinBinding((ConstraintLayout) rootView, editPinBack, editPinButton,
          editPinMainText, editPinSeparator, editPinSubtext, editPinTitle, fieldInputFour,
          fieldInputOne, fieldInputThree, fieldInputTwo);
    }
    // Converts the failing id to its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
