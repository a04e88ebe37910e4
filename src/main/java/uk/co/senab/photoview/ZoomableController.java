/*
 * Defines a controller that consumes touch events, given image and view bounds, and exposes a
 * transform Matrix and scale factor. It reports transform changes to a listener and can be enabled
 * or disabled.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface ZoomableController {
    void setImageBounds(RectF bounds);
    void setViewBounds(RectF bounds);
    Matrix getTransform();
    void setListener(Listener listener);
    boolean onTouchEvent(MotionEvent event);
    float getScaleFactor();

    void setEnabled(boolean enabled);
    boolean isEnabled();

    public interface Listener {
        public void onTransformChanged(Matrix transform);
    }
}
