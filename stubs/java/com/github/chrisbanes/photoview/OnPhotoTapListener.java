// Stand-in for the com.github.chrisbanes.photoview library (not served by any reachable
// registry): the tap callback PhotoViewAttacher calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap position relative to the shown picture, 0..1. */
    void onPhotoTap(ImageView view, float x, float y);
}
