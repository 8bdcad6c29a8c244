/*
 * Holds typed references to the views of the fragment_check_in layout, whose root is a
 * CoordinatorLayout. inflate builds the tree and passes its root to bind, and bind resolves eleven
 * ids in order, throwing on the first one it cannot find. One entry, memberDetailsMotion, is not
 * kept as a plain view but is wrapped in its own MemberDetailsMotionLayoutBinding, so callers
 * reach that sub-layout's views through a second binding object.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentCheckInBinding implements ViewBinding {
  /**
   * This CoordinatorLayout root is not found by id like the other fields; it is the view that was
   * passed to bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final ImageView checkInBack;

  @NonNull
  public final MaterialCardView checkInSettings;

  @NonNull
  public final ConstraintLayout checkInTopBar;

  @NonNull
  public final ImageView familySafetyLocationIcon;

  @NonNull
  public final ImageView familySafetyMapIcon;

  @NonNull
  public final LinearLayout mapIcons;

  /**
   * A nested binding over the memberDetailsMotion view rather than the view itself, built inside
   * bind once that view is found.
   */
  @NonNull
  public final MemberDetailsMotionLayoutBinding memberDetailsMotion;

  @NonNull
  public final CircularProgressIndicator progressCircularMap;

  @NonNull
  public final TextView topBarCheckInName;

  @NonNull
  public final TextView topBarCheckInTime;

  /**
   * Called only from bind, after all lookups succeeded and the nested binding was built.
   */
  private FragmentCheckInBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout bottomSheet, @NonNull ImageView checkInBack,
      @NonNull MaterialCardView checkInSettings, @NonNull ConstraintLayout checkInTopBar,
      @NonNull ImageView familySafetyLocationIcon, @NonNull ImageView familySafetyMapIcon,
      @NonNull LinearLayout mapIcons,
      @NonNull MemberDetailsMotionLayoutBinding memberDetailsMotion,
      @NonNull CircularProgressIndicator progressCircularMap, @NonNull TextView topBarCheckInName,
      @NonNull TextView topBarCheckInTime) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.checkInBack = checkInBack;
    this.checkInSettings = checkInSettings;
    this.checkInTopBar = checkInTopBar;
    this.familySafetyLocationIcon = familySafetyLocationIcon;
    this.familySafetyMapIcon = familySafetyMapIcon;
    this.mapIcons = mapIcons;
    this.memberDetailsMotion = memberDetailsMotion;
    this.progressCircularMap = progressCircularMap;
    this.topBarCheckInName = topBarCheckInName;
    this.topBarCheckInTime = topBarCheckInTime;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCheckInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, and attachToRoot stays false so that
    // inflate returns the layout root, which bind needs. When attachToParent is true, the parent
    // must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_check_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckInBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup sets id first, so a break leaves the identifier of the view that was just
    // missed, and later views are not checked.
    missingId: {
      id = R.id.bottomSheet;
      ConstraintLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.check_in_back;
      ImageView checkInBack = ViewBindings.findChildViewById(rootView, id);
      if (checkInBack == null) {
        break missingId;
      }

      id = R.id.check_in_settings;
      MaterialCardView checkInSettings = ViewBindings.findChildViewById(rootView, id);
      if (checkInSettings == null) {
        break missingId;
      }

      id = R.id.check_in_top_bar;
      ConstraintLayout checkInTopBar = ViewBindings.findChildViewById(rootView, id);
      if (checkInTopBar == null) {
        break missingId;
      }

      id = R.id.family_safety_location_icon;
      ImageView familySafetyLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (familySafetyLocationIcon == null) {
        break missingId;
      }

      id = R.id.family_safety_map_icon;
      ImageView familySafetyMapIcon = ViewBindings.findChildViewById(rootView, id);
      if (familySafetyMapIcon == null) {
        break missingId;
      }

      id = R.id.map_icons;
      LinearLayout mapIcons = ViewBindings.findChildViewById(rootView, id);
      if (mapIcons == null) {
        break missingId;
      }

      id = R.id.memberDetailsMotion;
      // Found as a plain View because only the nested binding needs its concrete type. The null
      // check must come first so the bind call below never receives null.
      View memberDetailsMotion = ViewBindings.findChildViewById(rootView, id);
      if (memberDetailsMotion == null) {
        break missingId;
      }
      // This runs before progress_circular_map and the two top-bar texts are looked up, so any
      // exception thrown by the nested bind propagates out of this method even if those later
      // views are also missing.
      MemberDetailsMotionLayoutBinding binding_memberDetailsMotion = MemberDetailsMotionLayoutBinding.bind(memberDetailsMotion);

      id = R.id.progress_circular_map;
      CircularProgressIndicator progressCircularMap = ViewBindings.findChildViewById(rootView, id);
      if (progressCircularMap == null) {
        break missingId;
      }

      id = R.id.top_bar_check_in_name;
      TextView topBarCheckInName = ViewBindings.findChildViewById(rootView, id);
      if (topBarCheckInName == null) {
        break missingId;
      }

      id = R.id.top_bar_check_in_time;
      TextView topBarCheckInTime = ViewBindings.findChildViewById(rootView, id);
      if (topBarCheckInTime == null) {
        break missingId;
      }

      return new FragmentCheckInBinding((CoordinatorLayout) rootView, bottomSheet, checkInBack,
          checkInSettings, checkInTopBar, familySafetyLocationIcon, familySafetyMapIcon, mapIcons,
          binding_memberDetailsMotion, progressCircularMap, topBarCheckInName, topBarCheckInTime);
    }
    // getResourceName turns the numeric id into its full name, so with family_safety_map_icon
    // missing, the message ends in a name of the form package:id/family_safety_map_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
