/*
 * returnLinks scans the text with the platform's WEB_URL pattern and builds LinkSpecCustom
 * records. addLinks removes earlier URLSpanCustom spans and then sets one per record, so calling
 * it twice still leaves one span per link. Only the WEB_URLS bit of mask is honoured; a mask
 * without it gives no links.
 */
package com.lanrolix.Util;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.util.Patterns;

import com.lanrolix.cust.Board.item.LinkSpecCustom;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Finds the web addresses in a text (mask bit 1, as android.text.util.Linkify.WEB_URLS): the board
 * sends them with a post and shows them as URLSpanCustom links.
 */
public class LinkifyCustom {

	public static final int WEB_URLS = 0x01;

	/**
	 * The links in text, in order, each with its span and its URL made whole ("www.a.com" becomes
	 * "http://www.a.com"). An address right after "@" is part of an e-mail and is skipped.
	 */
	public static ArrayList<LinkSpecCustom> returnLinks(Context context, Spannable text, int mask) {
		ArrayList<LinkSpecCustom> links = new ArrayList<LinkSpecCustom>();
		// A null text or a mask without bit 1 gives an empty list, never null.
		if (text == null || (mask & WEB_URLS) == 0) {
			return links;
		}

		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			// Only the single character just before the match is checked.
			if (start > 0 && text.charAt(start - 1) == '@') {
				continue;
			}
			LinkSpecCustom spec = new LinkSpecCustom();
			spec.START = start;
			spec.END = end;
			spec.URL = makeUrl(m.group(0));
			links.add(spec);
		}
		return links;
	}

	/**
	 * Puts a URLSpanCustom on every link of text, in place, after taking off the ones set before.
	 */
	public static void addLinks(Context context, Spannable text, int mask) {
		// Only URLSpanCustom spans are removed; other spans on the text stay.
		URLSpanCustom[] old = text.getSpans(0, text.length(), URLSpanCustom.class);
		for (URLSpanCustom span : old) {
			text.removeSpan(span);
		}

		for (LinkSpecCustom link : returnLinks(context, text, mask)) {
			link.frameworkAddedSpan = new URLSpanCustom(link.URL);
			// Exclusive at both ends, so text typed at the edge of a link doesn't become part of
			// it.
			text.setSpan(link.frameworkAddedSpan, link.START, link.END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static String makeUrl(String url) {
		String[] prefixes = { "http://", "https://", "rtsp://" };
		for (String prefix : prefixes) {
			if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
				// The scheme is written in lower case, the rest stays as typed.
				return prefix + url.substring(prefix.length());
			}
		}
		return prefixes[0] + url;
	}
}
