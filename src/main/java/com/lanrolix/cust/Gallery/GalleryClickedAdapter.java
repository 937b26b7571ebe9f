/*
 * Empty implementations of both callbacks, so a caller overrides only the mode it uses.
 */
package com.lanrolix.cust.Gallery;

import android.view.View;

public class GalleryClickedAdapter implements GalleryClicked {

    @Override
    public void setMultiGallery(View view, int position, boolean isSeleted) {
    }

    @Override
    public void setSingleGallery(String filePath, String fileName, String fileMime) {
    }
}
