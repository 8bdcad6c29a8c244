/*
 * Gives typed access to the cam_fragment_try_another_method layout: the RelativeLayout root, a
 * Next button, the always_bottom container and a ListView. Both inflate overloads inflate the
 * layout and pass the result to bind. bind resolves the three children by id and builds the
 * binding only when all exist; otherwise it throws with the missing id's name.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamFragmentTryAnotherMethodBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionNext;

  @NonNull
  public final LinearLayout alwaysBottom;

  @NonNull
  public final ListView methodsList;

  private CamFragmentTryAnotherMethodBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionNext, @NonNull LinearLayout alwaysBottom,
      @NonNull ListView methodsList) {
    this.rootView = rootView;
    this.actionNext = actionNext;
    this.alwaysBottom = alwaysBottom;
    this.methodsList = methodsList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentTryAnotherMethodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentTryAnotherMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only supplies layout params; attaching is decided by attachToParent afterwards,
    // which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.cam_fragment_try_another_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentTryAnotherMethodBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.action_next;
      Button actionNext = ViewBindings.findChildViewById(rootView, id);
      if (actionNext == null) {
        break missingId;
      }

      id = R.id.always_bottom;
      LinearLayout alwaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (alwaysBottom == null) {
        break missingId;
      }

      id = R.id.methods_list;
      ListView methodsList = ViewBindings.findChildViewById(rootView, id);
      if (methodsList == null) {
        break missingId;
      }

      // The cast assumes the passed view is this layout's RelativeLayout root; binding any other
      // view type throws ClassCastException even when all three children are found.
      return new CamFragmentTryAnotherMethodBinding((RelativeLayout) rootView, actionNext,
          alwaysBottom, methodsList);
    }
    // Reached only via break, so id is the first of action_next, always_bottom and methods_list
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
