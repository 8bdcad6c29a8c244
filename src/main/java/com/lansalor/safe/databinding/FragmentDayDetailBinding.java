/*
 * Binds the fragment_day_detail layout's two ImageViews and two TextViews to typed public fields.
 * inflate builds the tree and passes it to bind, or callers give bind a tree they already have.
 * bind either returns an instance holding all four views or throws on the first id not found.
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

public final class FragmentDayDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dayDetailBack;

  @NonNull
  public final ImageView dayDetailCalendar;

  @NonNull
  public final TextView dayDetailDate;

  @NonNull
  public final TextView dayDetailTitle;

  /**
   * Private, so every instance comes from bind with all four views already found.
   */
  private FragmentDayDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dayDetailBack, @NonNull ImageView dayDetailCalendar,
      @NonNull TextView dayDetailDate, @NonNull TextView dayDetailTitle) {
    this.rootView = rootView;
    this.dayDetailBack = dayDetailBack;
    this.dayDetailCalendar = dayDetailCalendar;
    this.dayDetailDate = dayDetailDate;
    this.dayDetailTitle = dayDetailTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDayDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDayDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root, not the parent. A true
    // attachToParent needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.fragment_day_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDayDetailBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.day_detail_back;
      ImageView dayDetailBack = ViewBindings.findChildViewById(rootView, id);
      if (dayDetailBack == null) {
        break missingId;
      }

      id = R.id.day_detail_calendar;
      ImageView dayDetailCalendar = ViewBindings.findChildViewById(rootView, id);
      if (dayDetailCalendar == null) {
        break missingId;
      }

      id = R.id.day_detail_date;
      TextView dayDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (dayDetailDate == null) {
        break missingId;
      }

      id = R.id.day_detail_title;
      TextView dayDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (dayDetailTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the cast throws ClassCastException if the
      // root is another type.
      return new FragmentDayDetailBinding((ConstraintLayout) rootView, dayDetailBack,
          dayDetailCalendar, dayDetailDate, dayDetailTitle);
    }
    // id still holds the failing lookup's value, and getResourceName makes it readable for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
