/*
 * Wraps the fragment_training_getting_help layout in a holder of four required children and the
 * ConstraintLayout root. inflate builds the tree and hands its root to bind. bind finds each child
 * by id in field order and builds the binding, or throws NullPointerException naming the first
 * missing id.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentTrainingGettingHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton getHelpButton;

  /**
   * A nested ConstraintLayout found by id lookup, so it is a descendant and not the root itself.
   */
  @NonNull
  public final ConstraintLayout gettingHelpContainer;

  @NonNull
  public final TextView gettingHelpDescription;

  @NonNull
  public final TextView gettingHelpTitle;

  private FragmentTrainingGettingHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton getHelpButton, @NonNull ConstraintLayout gettingHelpContainer,
      @NonNull TextView gettingHelpDescription, @NonNull TextView gettingHelpTitle) {
    this.rootView = rootView;
    this.getHelpButton = getHelpButton;
    this.gettingHelpContainer = gettingHelpContainer;
    this.gettingHelpDescription = gettingHelpDescription;
    this.gettingHelpTitle = gettingHelpTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrainingGettingHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrainingGettingHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the new root comes back rather than the parent; the parent only lends
    // layout params.
    View root = inflater.inflate(R.layout.fragment_training_getting_help, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrainingGettingHelpBinding bind(@NonNull View rootView) {
    // Set before each lookup; after a break it still holds the id that was not found.
    int id;
    missingId: {
      id = R.id.get_help_button;
      // The found view is cast to AppCompatButton on assignment, so a view of another class with
      // this id throws ClassCastException.
      AppCompatButton getHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (getHelpButton == null) {
        break missingId;
      }

      id = R.id.getting_help_container;
      ConstraintLayout gettingHelpContainer = ViewBindings.findChildViewById(rootView, id);
      if (gettingHelpContainer == null) {
        break missingId;
      }

      id = R.id.getting_help_description;
      TextView gettingHelpDescription = ViewBindings.findChildViewById(rootView, id);
      if (gettingHelpDescription == null) {
        break missingId;
      }

      id = R.id.getting_help_title;
      TextView gettingHelpTitle = ViewBindings.findChildViewById(rootView, id);
      if (gettingHelpTitle == null) {
        break missingId;
      }

      return new FragmentTrainingGettingHelpBinding((ConstraintLayout) rootView, getHelpButton,
          gettingHelpContainer, gettingHelpDescription, gettingHelpTitle);
    }
    // getResourceName expands the numeric id to its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
