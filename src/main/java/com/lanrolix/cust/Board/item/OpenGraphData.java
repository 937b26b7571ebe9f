/*
 * Holds a title, description, url and image. Through the getters, a null or empty title or
 * description is replaced with a string resource, and a null or empty url or image is replaced
 * with "". Reading the public fields directly skips these fallbacks.
 */
package com.lanrolix.cust.Board.item;

import android.content.Context;
import android.text.TextUtils;

import com.lanrolix.R;

public class OpenGraphData {

    public String title;

    public String description;

    public String url;

    public String image;

    public String getDescription(Context context) {
        return TextUtils.isEmpty(description)?context.getString(R.string.not_og_desc):description;
    }

    public String getImage() {
        return TextUtils.isEmpty(image)?"":image;
    }

    public String getTitle(Context context) {
        return TextUtils.isEmpty(title)?context.getString(R.string.not_og_title):title;
    }

    public String getUrl() {
        return TextUtils.isEmpty(url)?"":url;
    }
}
