// Stand-in for the com.github.chrisbanes.photoview library (not served by any reachable
// registry): PhotoViewAttacher with the members ImageActivity calls. It keeps a scale between
// 1 and 3 (medium 1.75) applied to the view, and reports taps (clicks on the view) with the
// position relative to the picture.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

    private static final float MIN_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private OnPhotoTapListener photoTapListener;
    private float scale = MIN_SCALE;
    private float lastX = -1;
    private float lastY = -1;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // The touch listener only remembers where the finger went down; the click that
        // follows (also performClick) reports the tap.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    /** Applies the scale (kept within 1..3) to the view; animate is not used. */
    public void setScale(float scale, boolean animate) {
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        imageView.setScaleX(this.scale);
        imageView.setScaleY(this.scale);
    }

    private void onTap() {
        if (photoTapListener == null) {
            return;
        }
        float x = 0.5f;
        float y = 0.5f;
        Drawable d = imageView.getDrawable();
        if (d != null && lastX >= 0 && lastY >= 0) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageView.getImageMatrix().mapRect(r);
            r.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
            if (r.width() > 0 && r.height() > 0) {
                x = Math.max(0f, Math.min(1f, (lastX - r.left) / r.width()));
                y = Math.max(0f, Math.min(1f, (lastY - r.top) / r.height()));
            }
        }
        lastX = -1;
        lastY = -1;
        photoTapListener.onPhotoTap(imageView, x, y);
    }
}
