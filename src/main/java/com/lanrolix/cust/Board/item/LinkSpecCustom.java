/*
 * Holds one link match: start and end offsets, the URL and a URLSpanCustom. There is no
 * constructor, so the offsets stay 0 and the references stay null until assigned directly.
 */
package com.lanrolix.cust.Board.item;

import com.lanrolix.Util.URLSpanCustom;

public class LinkSpecCustom { 

	public int START, END;
	public String URL;
	public URLSpanCustom frameworkAddedSpan;

    public int getEnd() {
        return END;
    }

    public URLSpanCustom getFrameworkAddedSpan() {
        return frameworkAddedSpan;
    }

    public int getStart() {
        return START;
    }

    public String getUrl() {
        return URL;
    }
}
