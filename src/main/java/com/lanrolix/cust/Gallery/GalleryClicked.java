/*
 * Callback the adapter uses to report a tap in multi-pick or single-pick mode.
 */
package com.lanrolix.cust.Gallery;

import android.view.View;

public interface GalleryClicked {

    void setMultiGallery(View view, int position, boolean isSeleted);

    void setSingleGallery(String filePath, String fileName, String fileMime);

}
