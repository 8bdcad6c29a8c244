/*
 * Binds the about screen under a ConstraintLayout root. It holds a back image, a title, version
 * and release date texts each with its own ConstraintLayout container, a separator and a
 * terms-of-service text. bind checks the eight children in a fixed order and stops at the first
 * absent one. Only when all are present does it build an instance. The inflate overloads only
 * create the tree, optionally attach it, and call bind. Every public field is final, so a binding
 * keeps pointing at the views of the tree it was built from.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * View Binding class for {@code fragment_about.xml}.
 */
public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView aboutBack;

  @NonNull
  public final TextView aboutReleaseDate;

  @NonNull
  public final ConstraintLayout aboutReleaseDateContainer;

  /**
   * Typed as plain View, so any view class with this ID is accepted.
   */
  @NonNull
  public final View aboutSeparator;

  @NonNull
  public final TextView aboutTermsOfService;

  @NonNull
  public final TextView aboutTitle;

  @NonNull
  public final TextView aboutVersion;

  @NonNull
  public final ConstraintLayout aboutVersionContainer;

  /**
   * bind passes the views by position. Four of them are TextViews and two are ConstraintLayouts,
   * so swapped arguments would compile and silently bind the wrong views.
   */
  private FragmentAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView aboutBack, @NonNull TextView aboutReleaseDate,
      @NonNull ConstraintLayout aboutReleaseDateContainer, @NonNull View aboutSeparator,
      @NonNull TextView aboutTermsOfService, @NonNull TextView aboutTitle,
      @NonNull TextView aboutVersion, @NonNull ConstraintLayout aboutVersionContainer) {
    this.rootView = rootView;
    this.aboutBack = aboutBack;
    this.aboutReleaseDate = aboutReleaseDate;
    this.aboutReleaseDateContainer = aboutReleaseDateContainer;
    this.aboutSeparator = aboutSeparator;
    this.aboutTermsOfService = aboutTermsOfService;
    this.aboutTitle = aboutTitle;
    this.aboutVersion = aboutVersion;
    this.aboutVersionContainer = aboutVersionContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters here. Attaching is done on the next
    // lines, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.about_back;
      // The result is assigned to an ImageView. A view of another class under about_back throws
      // ClassCastException here, before the null check.
      ImageView aboutBack = ViewBindings.findChildViewById(rootView, id);
      if (aboutBack == null) {
        break missingId;
      }

      id = R.id.about_release_date;
      TextView aboutReleaseDate = ViewBindings.findChildViewById(rootView, id);
      if (aboutReleaseDate == null) {
        break missingId;
      }

      // The release date text and its container are each required. Finding the text alone still
      // ends in the missing-view exception.
      id = R.id.about_release_date_container;
      ConstraintLayout aboutReleaseDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (aboutReleaseDateContainer == null) {
        break missingId;
      }

      id = R.id.about_separator;
      View aboutSeparator = ViewBindings.findChildViewById(rootView, id);
      if (aboutSeparator == null) {
        break missingId;
      }

      id = R.id.about_terms_of_service;
      TextView aboutTermsOfService = ViewBindings.findChildViewById(rootView, id);
      if (aboutTermsOfService == null) {
        break missingId;
      }

      id = R.id.about_title;
      TextView aboutTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutTitle == null) {
        break missingId;
      }

      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      // This is the last lookup. When it succeeds, every field is non-null and construction
      // proceeds.
      id = R.id.about_version_container;
      ConstraintLayout aboutVersionContainer = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersionContainer == null) {
        break missingId;
      }

      // The root cast needs a ConstraintLayout even though each child lookup succeeded.
      return new FragmentAboutBinding((ConstraintLayout) rootView, aboutBack, aboutReleaseDate,
          aboutReleaseDateContainer, aboutSeparator, aboutTermsOfService, aboutTitle, aboutVersion,
          aboutVersionContainer);
    }
    // For example, if every view through about_terms_of_service exists but about_title does not,
    // id is R.id.about_title, and about_version and its container are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
