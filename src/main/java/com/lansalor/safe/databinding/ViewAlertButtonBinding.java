/*
 * Holds typed references to the views of the view_alert_button layout, which is inflated directly
 * into a parent supplied by the caller. inflate adds the layout's views to that parent and then
 * passes the parent to bind, so the binding's root is the parent itself. bind looks up nine views
 * by ID and builds the binding only when every one is found. The first ID it cannot find stops the
 * lookups and raises an exception that names it.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class ViewAlertButtonBinding implements ViewBinding {
  /**
   * This is the parent given to inflate, or the view given to bind, and getRoot returns it as is.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View animatedViewInnerCircle;

  @NonNull
  public final View animatedViewInnerRing;

  @NonNull
  public final View animatedViewOuterCircle;

  @NonNull
  public final View animatedViewOuterRing;

  @NonNull
  public final TextView buttonSubtitle;

  @NonNull
  public final Group buttonTextGroup;

  @NonNull
  public final TextView buttonTitle;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineTop;

  private ViewAlertButtonBinding(@NonNull View rootView, @NonNull View animatedViewInnerCircle,
      @NonNull View animatedViewInnerRing, @NonNull View animatedViewOuterCircle,
      @NonNull View animatedViewOuterRing, @NonNull TextView buttonSubtitle,
      @NonNull Group buttonTextGroup, @NonNull TextView buttonTitle,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineTop) {
    this.rootView = rootView;
    this.animatedViewInnerCircle = animatedViewInnerCircle;
    this.animatedViewInnerRing = animatedViewInnerRing;
    this.animatedViewOuterCircle = animatedViewOuterCircle;
    this.animatedViewOuterRing = animatedViewOuterRing;
    this.buttonSubtitle = buttonSubtitle;
    this.buttonTextGroup = buttonTextGroup;
    this.buttonTitle = buttonTitle;
    this.guidelineBottom = guidelineBottom;
    this.guidelineTop = guidelineTop;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAlertButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly despite @NonNull because the layout is added to parent and parent then
    // serves as the binding's root. A null parent fails here with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument LayoutInflater.inflate attaches the inflated views to a non-null parent, so
    // the return value is not needed: bind searches the parent.
    inflater.inflate(R.layout.view_alert_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewAlertButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break out of this labeled block
    // therefore leaves id holding the first missing view's ID, and the views later in the order
    // are never looked up.
    missingId: {
      id = R.id.animated_view_inner_circle;
      // findChildViewById searches below rootView, and the local's declared type casts the result.
      // A view of another class that has this ID throws ClassCastException instead of returning
      // null.
      View animatedViewInnerCircle = ViewBindings.findChildViewById(rootView, id);
      if (animatedViewInnerCircle == null) {
        break missingId;
      }

      id = R.id.animated_view_inner_ring;
      View animatedViewInnerRing = ViewBindings.findChildViewById(rootView, id);
      if (animatedViewInnerRing == null) {
        break missingId;
      }

      id = R.id.animated_view_outer_circle;
      View animatedViewOuterCircle = ViewBindings.findChildViewById(rootView, id);
      if (animatedViewOuterCircle == null) {
        break missingId;
      }

      id = R.id.animated_view_outer_ring;
      View animatedViewOuterRing = ViewBindings.findChildViewById(rootView, id);
      if (animatedViewOuterRing == null) {
        break missingId;
      }

      id = R.id.button_subtitle;
      TextView buttonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubtitle == null) {
        break missingId;
      }

      id = R.id.button_text_group;
      Group buttonTextGroup = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextGroup == null) {
        break missingId;
      }

      id = R.id.button_title;
      TextView buttonTitle = ViewBindings.findChildViewById(rootView, id);
      if (buttonTitle == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view.
      return new ViewAlertButtonBinding(rootView, animatedViewInnerCircle, animatedViewInnerRing,
          animatedViewOuterCircle, animatedViewOuterRing, buttonSubtitle, buttonTextGroup,
          buttonTitle, guidelineBottom, guidelineTop);
    }
    // getResourceName turns the numeric ID into its full package:id/entry name. A missing inner
    // circle, for example, is reported by its name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
