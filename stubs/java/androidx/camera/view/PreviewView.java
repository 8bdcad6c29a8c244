package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for CameraX's camera-view PreviewView (androidx.camera:camera-view), which no registry
 * here serves. The app only inflates it in the fragment_camera and fragment_get_help layouts (their
 * view bindings hold it as cameraView) and calls no camera members on it, so it is a plain
 * FrameLayout that shows nothing.
 */
public class PreviewView extends FrameLayout {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
