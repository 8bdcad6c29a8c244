/*
 * Binds the fragment_camera layout, which mixes image and text views with a CameraX PreviewView,
 * to public final fields. Both inflate forms build the tree and hand its root to bind. bind
 * resolves twelve child views by id in a fixed order and passes them with the root to the private
 * constructor. A binding exists only when every id was found, and it keeps no state beyond these
 * references.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cameraBack;

  @NonNull
  public final TextView cameraDuration;

  @NonNull
  public final TextView cameraOptionPhoto;

  @NonNull
  public final TextView cameraOptionVideo;

  @NonNull
  public final ImageView cameraPhotoButton;

  /**
   * A plain ImageView, distinct from the PreviewView in cameraView.
   */
  @NonNull
  public final ImageView cameraPreview;

  @NonNull
  public final ImageView cameraRecordingButton;

  @NonNull
  public final ImageView cameraRecordingButtonBorder;

  @NonNull
  public final ImageView cameraRecordingIndicator;

  @NonNull
  public final TextView cameraRecordingStatus;

  @NonNull
  public final ImageView cameraRetry;

  /**
   * The CameraX PreviewView, which needs the androidx.camera.view library. bind requires a view of
   * this type or a subclass under camera_view.
   */
  @NonNull
  public final PreviewView cameraView;

  /**
   * Every argument after rootView except cameraView is an ImageView or TextView, so positions
   * rather than types keep them apart. Keep this list in step with the call in bind.
   */
  private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cameraBack, @NonNull TextView cameraDuration,
      @NonNull TextView cameraOptionPhoto, @NonNull TextView cameraOptionVideo,
      @NonNull ImageView cameraPhotoButton, @NonNull ImageView cameraPreview,
      @NonNull ImageView cameraRecordingButton, @NonNull ImageView cameraRecordingButtonBorder,
      @NonNull ImageView cameraRecordingIndicator, @NonNull TextView cameraRecordingStatus,
      @NonNull ImageView cameraRetry, @NonNull PreviewView cameraView) {
    this.rootView = rootView;
    this.cameraBack = cameraBack;
    this.cameraDuration = cameraDuration;
    this.cameraOptionPhoto = cameraOptionPhoto;
    this.cameraOptionVideo = cameraOptionVideo;
    this.cameraPhotoButton = cameraPhotoButton;
    this.cameraPreview = cameraPreview;
    this.cameraRecordingButton = cameraRecordingButton;
    this.cameraRecordingButtonBorder = cameraRecordingButtonBorder;
    this.cameraRecordingIndicator = cameraRecordingIndicator;
    this.cameraRecordingStatus = cameraRecordingStatus;
    this.cameraRetry = cameraRetry;
    this.cameraView = cameraView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind cast from its argument.
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root's layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * The root is attached by hand only when attachToParent is true, which then needs a non-null
   * parent. Otherwise parent only supplies layout parameters.
   */
  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is checked in order, and the first null leaves the labelled block with id naming that
   * view.
   */
  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.camera_back;
      ImageView cameraBack = ViewBindings.findChildViewById(rootView, id);
      if (cameraBack == null) {
        break missingId;
      }

      id = R.id.camera_duration;
      TextView cameraDuration = ViewBindings.findChildViewById(rootView, id);
      if (cameraDuration == null) {
        break missingId;
      }

      id = R.id.camera_option_photo;
      TextView cameraOptionPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cameraOptionPhoto == null) {
        break missingId;
      }

      id = R.id.camera_option_video;
      TextView cameraOptionVideo = ViewBindings.findChildViewById(rootView, id);
      if (cameraOptionVideo == null) {
        break missingId;
      }

      id = R.id.camera_photo_button;
      ImageView cameraPhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraPhotoButton == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      ImageView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.camera_recording_button;
      ImageView cameraRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecordingButton == null) {
        break missingId;
      }

      id = R.id.camera_recording_button_border;
      ImageView cameraRecordingButtonBorder = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecordingButtonBorder == null) {
        break missingId;
      }

      id = R.id.camera_recording_indicator;
      ImageView cameraRecordingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecordingIndicator == null) {
        break missingId;
      }

      id = R.id.camera_recording_status;
      TextView cameraRecordingStatus = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecordingStatus == null) {
        break missingId;
      }

      id = R.id.camera_retry;
      ImageView cameraRetry = ViewBindings.findChildViewById(rootView, id);
      if (cameraRetry == null) {
        break missingId;
      }

      id = R.id.camera_view;
      // The generic lookup casts to PreviewView, so a different view class under this id throws
      // ClassCastException.
      PreviewView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed. The root cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FragmentCameraBinding((ConstraintLayout) rootView, cameraBack, cameraDuration,
          cameraOptionPhoto, cameraOptionVideo, cameraPhotoButton, cameraPreview,
          cameraRecordingButton, cameraRecordingButtonBorder, cameraRecordingIndicator,
          cameraRecordingStatus, cameraRetry, cameraView);
    }
    // Example: with camera_retry missing, ten lookups succeed, id holds R.id.camera_retry, and the
    // message ends with that resource name; camera_view is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
