/*
 * Holds typed references to a LinearLayout bottom sheet with four picture-related controls.
 * inflate builds the root view and passes it to bind. bind looks up btn_cancel,
 * btn_choose_picture, btn_remove_picture and btn_take_picture in that order and throws a
 * NullPointerException naming the first one missing. Otherwise it returns an instance through the
 * private constructor, with every field non-null.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamBottomsheetDialogViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only control typed as Button; the three picture actions are plain TextViews, so click
   * handling is set on each one directly.
   */
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final TextView btnChoosePicture;

  @NonNull
  public final TextView btnRemovePicture;

  @NonNull
  public final TextView btnTakePicture;

  private CamBottomsheetDialogViewBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel, @NonNull TextView btnChoosePicture,
      @NonNull TextView btnRemovePicture, @NonNull TextView btnTakePicture) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnChoosePicture = btnChoosePicture;
    this.btnRemovePicture = btnRemovePicture;
    this.btnTakePicture = btnTakePicture;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamBottomsheetDialogViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamBottomsheetDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here and done explicitly below; a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.cam_bottomsheet_dialog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamBottomsheetDialogViewBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      // With several ids missing, the error names only the earliest in this order; if btn_cancel
      // and btn_take_picture are both absent, it reports btn_cancel.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_choose_picture;
      TextView btnChoosePicture = ViewBindings.findChildViewById(rootView, id);
      if (btnChoosePicture == null) {
        break missingId;
      }

      id = R.id.btn_remove_picture;
      TextView btnRemovePicture = ViewBindings.findChildViewById(rootView, id);
      if (btnRemovePicture == null) {
        break missingId;
      }

      id = R.id.btn_take_picture;
      TextView btnTakePicture = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePicture == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws after all four lookups
      // succeed.
      return new CamBottomsheetDialogViewBinding((LinearLayout) rootView, btnCancel,
          btnChoosePicture, btnRemovePicture, btnTakePicture);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
