/*
 * Inflates the cardview_contact_info layout and binds three TextViews from it, plus the
 * ConstraintLayout root, into final fields. Each inflate overload hands the inflated root to bind,
 * which checks the three ids in order and builds the instance only if all exist; otherwise it
 * throws a NullPointerException carrying the resource name of the first missing id.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class CardviewContactInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contactInfoInitial;

  @NonNull
  public final TextView contactInfoName;

  @NonNull
  public final TextView contactInfoNumber;

  private CardviewContactInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contactInfoInitial, @NonNull TextView contactInfoName,
      @NonNull TextView contactInfoNumber) {
    this.rootView = rootView;
    this.contactInfoInitial = contactInfoInitial;
    this.contactInfoName = contactInfoName;
    this.contactInfoNumber = contactInfoNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attaching; the returned root has no parent until a
   * caller adds it.
   */
  @NonNull
  public static CardviewContactInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewContactInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cardview_contact_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewContactInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.contact_info_initial;
      // findChildViewById gives null for an absent id; its generic result is cast to TextView on
      // assignment, so a view of another class here throws ClassCastException rather than breaking
      // out.
      TextView contactInfoInitial = ViewBindings.findChildViewById(rootView, id);
      if (contactInfoInitial == null) {
        break missingId;
      }

      id = R.id.contact_info_name;
      TextView contactInfoName = ViewBindings.findChildViewById(rootView, id);
      if (contactInfoName == null) {
        break missingId;
      }

      id = R.id.contact_info_number;
      TextView contactInfoNumber = ViewBindings.findChildViewById(rootView, id);
      if (contactInfoNumber == null) {
        break missingId;
      }

      // Reached only after all three lookups return non-null views.
      return new CardviewContactInfoBinding((ConstraintLayout) rootView, contactInfoInitial,
          contactInfoName, contactInfoNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
