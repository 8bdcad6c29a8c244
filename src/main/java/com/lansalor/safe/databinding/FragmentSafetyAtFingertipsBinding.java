/*
 * Binds the fragment_safety_at_fingertips layout to typed fields on a ConstraintLayout root: a
 * close icon, a continue button, a title, a description and a bottom container. inflate builds the
 * tree and hands its root to bind. bind resolves five children by id in a fixed order, then either
 * constructs the binding or throws naming the first id not found. mainConstraint is the root
 * itself rather than a child.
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

public final class FragmentSafetyAtFingertipsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView and getRoot(). bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout mainConstraint;

  @NonNull
  public final ConstraintLayout safetyAtFingertipsBottomContainer;

  @NonNull
  public final ImageView safetyAtFingertipsClose;

  @NonNull
  public final AppCompatButton safetyAtFingertipsContinue;

  @NonNull
  public final TextView safetyAtFingertipsDescription;

  @NonNull
  public final TextView safetyAtFingertipsTitle;

  private FragmentSafetyAtFingertipsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mainConstraint,
      @NonNull ConstraintLayout safetyAtFingertipsBottomContainer,
      @NonNull ImageView safetyAtFingertipsClose,
      @NonNull AppCompatButton safetyAtFingertipsContinue,
      @NonNull TextView safetyAtFingertipsDescription, @NonNull TextView safetyAtFingertipsTitle) {
    this.rootView = rootView;
    this.mainConstraint = mainConstraint;
    this.safetyAtFingertipsBottomContainer = safetyAtFingertipsBottomContainer;
    this.safetyAtFingertipsClose = safetyAtFingertipsClose;
    this.safetyAtFingertipsContinue = safetyAtFingertipsContinue;
    this.safetyAtFingertipsDescription = safetyAtFingertipsDescription;
    this.safetyAtFingertipsTitle = safetyAtFingertipsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafetyAtFingertipsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so attaching the root to a container is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSafetyAtFingertipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params. The addView below attaches the root,
    // and a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_safety_at_fingertips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSafetyAtFingertipsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // findChildViewById searches the root's children, so the root-level view is taken by cast.
      // This cast runs before any lookup, so a root of another type fails at once with
      // ClassCastException.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      // From here a failed lookup leaves id at the failed lookup's id. For example, a missing
      // continue button stops at safety_at_fingertips_continue, and the description and title are
      // never checked.
      id = R.id.safety_at_fingertips_bottom_container;
      ConstraintLayout safetyAtFingertipsBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (safetyAtFingertipsBottomContainer == null) {
        break missingId;
      }

      id = R.id.safety_at_fingertips_close;
      ImageView safetyAtFingertipsClose = ViewBindings.findChildViewById(rootView, id);
      if (safetyAtFingertipsClose == null) {
        break missingId;
      }

      id = R.id.safety_at_fingertips_continue;
      AppCompatButton safetyAtFingertipsContinue = ViewBindings.findChildViewById(rootView, id);
      if (safetyAtFingertipsContinue == null) {
        break missingId;
      }

      id = R.id.safety_at_fingertips_description;
      TextView safetyAtFingertipsDescription = ViewBindings.findChildViewById(rootView, id);
      if (safetyAtFingertipsDescription == null) {
        break missingId;
      }

      id = R.id.safety_at_fingertips_title;
      TextView safetyAtFingertipsTitle = ViewBindings.findChildViewById(rootView, id);
      if (safetyAtFingertipsTitle == null) {
        break missingId;
      }

      // Reached after all five child lookups succeed. The same root reference is passed twice, as
      // rootView and as mainConstraint.
      return new FragmentSafetyAtFingertipsBinding((ConstraintLayout) rootView, mainConstraint,
          safetyAtFingertipsBottomContainer, safetyAtFingertipsClose, safetyAtFingertipsContinue,
          safetyAtFingertipsDescription, safetyAtFingertipsTitle);
    }
    // getResourceName converts the numeric id into its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
