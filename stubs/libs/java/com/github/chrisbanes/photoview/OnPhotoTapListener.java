/* Stand-in for the photo view library's (com.github.chrisbanes.photoview, served by no registry) tap listener. */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place within the shown photo, as fractions (0..1) of its width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
