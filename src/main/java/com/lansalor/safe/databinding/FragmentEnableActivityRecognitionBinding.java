/*
 * Inflates or wraps the enable-activity-recognition layout and exposes its root, two buttons and
 * two text views as typed fields. bind checks the four ids in a fixed order. It builds the binding
 * only when all four are found; otherwise it throws naming the first missing id.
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

public final class FragmentEnableActivityRecognitionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton enableActivityRecognitionCloseButton;

  @NonNull
  public final TextView enableActivityRecognitionDescription;

  @NonNull
  public final AppCompatButton enableActivityRecognitionSettingsButton;

  @NonNull
  public final TextView enableActivityRecognitionTitle;

  /**
   * Takes views that bind has already null-checked; the root is stored privately and reached
   * through getRoot.
   */
  private FragmentEnableActivityRecognitionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton enableActivityRecognitionCloseButton,
      @NonNull TextView enableActivityRecognitionDescription,
      @NonNull AppCompatButton enableActivityRecognitionSettingsButton,
      @NonNull TextView enableActivityRecognitionTitle) {
    this.rootView = rootView;
    this.enableActivityRecognitionCloseButton = enableActivityRecognitionCloseButton;
    this.enableActivityRecognitionDescription = enableActivityRecognitionDescription;
    this.enableActivityRecognitionSettingsButton = enableActivityRecognitionSettingsButton;
    this.enableActivityRecognitionTitle = enableActivityRecognitionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnableActivityRecognitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnableActivityRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the call returns the inflated layout root, not parent,
    // which is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_enable_activity_recognition, parent, false);
    // Only here is parent required: passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnableActivityRecognitionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // A break from this block skips the constructor call and falls through to the error path, with
    // id left at the last lookup tried.
    missingId: {
      id = R.id.enable_activity_recognition_close_button;
      AppCompatButton enableActivityRecognitionCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (enableActivityRecognitionCloseButton == null) {
        break missingId;
      }

      id = R.id.enable_activity_recognition_description;
      TextView enableActivityRecognitionDescription = ViewBindings.findChildViewById(rootView, id);
      if (enableActivityRecognitionDescription == null) {
        break missingId;
      }

      // Lookup order matters only for reporting: if both buttons are missing, the close button's
      // id is the one named in the message.
      id = R.id.enable_activity_recognition_settings_button;
      AppCompatButton enableActivityRecognitionSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (enableActivityRecognitionSettingsButton == null) {
        break missingId;
      }

      id = R.id.enable_activity_recognition_title;
      TextView enableActivityRecognitionTitle = ViewBindings.findChildViewById(rootView, id);
      if (enableActivityRecognitionTitle == null) {
        break missingId;
      }

      // The root is cast here; a root of any other type throws ClassCastException even though all
      // four lookups passed.
      return new FragmentEnableActivityRecognitionBinding((ConstraintLayout) rootView,
          enableActivityRecognitionCloseButton, enableActivityRecognitionDescription,
          enableActivityRecognitionSettingsButton, enableActivityRecognitionTitle);
    }
    // The message carries the resource name rather than the raw integer, so the missing view can
    // be traced in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
