// Stand-in for the com.github.chrisbanes.photoview library (not served by any reachable
// registry): PhotoView is a plain ImageView here; zoom and tap come from PhotoViewAttacher,
// which ImageActivity attaches itself.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
