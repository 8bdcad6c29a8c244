/*
 * Binds the views of the fragment_regulatory layout to typed final fields: a back icon, a title, a
 * separator, the model and FCC ID texts with their containers, a legal text and an images
 * container. The inflate overloads build the view tree and pass its root to bind. bind looks up
 * each required child by id in a fixed order, then either constructs the binding or throws naming
 * the first id it could not find. getRoot returns the ConstraintLayout at the top of that tree.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * Every field is final and set once in the private constructor, so instances can only come from
 * bind or inflate, and all of them have passed bind's null checks.
 */
public final class FragmentRegulatoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView regulatoryBack;

  @NonNull
  public final TextView regulatoryFccId;

  @NonNull
  public final ConstraintLayout regulatoryFccIdContainer;

  @NonNull
  public final LinearLayout regulatoryImagesContainer;

  @NonNull
  public final TextView regulatoryLegalText;

  @NonNull
  public final TextView regulatoryModel;

  @NonNull
  public final ConstraintLayout regulatoryModelContainer;

  @NonNull
  public final View regulatorySeparator;

  @NonNull
  public final TextView regulatoryTitle;

  /**
   * Arguments are stored as given. Their order must match the call in bind, because several
   * neighbours share a type (TextView, ConstraintLayout) and a swapped pair would still compile.
   */
  private FragmentRegulatoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView regulatoryBack, @NonNull TextView regulatoryFccId,
      @NonNull ConstraintLayout regulatoryFccIdContainer,
      @NonNull LinearLayout regulatoryImagesContainer, @NonNull TextView regulatoryLegalText,
      @NonNull TextView regulatoryModel, @NonNull ConstraintLayout regulatoryModelContainer,
      @NonNull View regulatorySeparator, @NonNull TextView regulatoryTitle) {
    this.rootView = rootView;
    this.regulatoryBack = regulatoryBack;
    this.regulatoryFccId = regulatoryFccId;
    this.regulatoryFccIdContainer = regulatoryFccIdContainer;
    this.regulatoryImagesContainer = regulatoryImagesContainer;
    this.regulatoryLegalText = regulatoryLegalText;
    this.regulatoryModel = regulatoryModel;
    this.regulatoryModelContainer = regulatoryModelContainer;
    this.regulatorySeparator = regulatorySeparator;
    this.regulatoryTitle = regulatoryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegulatoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached, so the
    // caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegulatoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params for the root here; attaching happens
    // separately below with addView.
    View root = inflater.inflate(R.layout.fragment_regulatory, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegulatoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor and reaching the throw
    // with id still holding the failed lookup. For example, if regulatory_fcc_id_container is
    // absent, the first two lookups succeed and the third breaks. The message then names that id,
    // so only the first missing view is ever reported.
    missingId: {
      id = R.id.regulatory_back;
      ImageView regulatoryBack = ViewBindings.findChildViewById(rootView, id);
      if (regulatoryBack == null) {
        break missingId;
      }

      id = R.id.regulatory_fcc_id;
      TextView regulatoryFccId = ViewBindings.findChildViewById(rootView, id);
      if (regulatoryFccId == null) {
        break missingId;
      }

      id = R.id.regulatory_fcc_id_container;
      ConstraintLayout regulatoryFccIdContainer = ViewBindings.findChildViewById(rootView, id);
      if (regulatoryFccIdContainer == null) {
        break missingId;
      }

      id = R.id.regulatory_images_container;
      LinearLayout regulatoryImagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (regulatoryImagesContainer == null) {
        break missingId;
      }

      id = R.id.regulatory_legal_text;
      TextView regulatoryLegalText = ViewBindings.findChildViewById(rootView, id);
      if (regulatoryLegalText == null) {
        break missingId;
      }

      id = R.id.regulatory_model;
      TextView regulatoryModel = ViewBindings.findChildViewById(rootView, id);
      if (regulatoryModel == null) {
        break missingId;
      }

      id = R.id.regulatory_model_container;
      ConstraintLayout regulatoryModelContainer = ViewBindings.findChildViewById(rootView, id);
      if (regulatoryModelContainer == null) {
        break missingId;
      }

      id = R.id.regulatory_separator;
      View regulatorySeparator = ViewBindings.findChildViewById(rootView, id);
      if (regulatorySeparator == null) {
        break missingId;
      }

      id = R.id.regulatory_title;
      TextView regulatoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (regulatoryTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null, which is what makes the @NonNull
      // fields hold.
      return new FragmentRegulatoryBinding((ConstraintLayout) rootView, regulatoryBack,
          regulatoryFccId, regulatoryFccIdContainer, regulatoryImagesContainer,
          regulatoryLegalText, regulatoryModel, regulatoryModelContainer, regulatorySeparator,
          regulatoryTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, such as the package
    // followed by :id/regulatory_model.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
