/*
 * Adds nothing to URLSpan; the URL handling and the click behaviour come from the base class.
 */
package com.lanrolix.Util;

import android.text.style.URLSpan;

/**
 * The link span LinkifyCustom puts on board texts; a tap opens its URL.
 */
public class URLSpanCustom extends URLSpan {

	public URLSpanCustom(String url) {
		super(url);
	}
}
