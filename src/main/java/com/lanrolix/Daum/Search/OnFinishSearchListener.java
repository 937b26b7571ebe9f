/*
 * Callback for a search: onSuccess receives the result items, and onFail takes no arguments.
 */
package com.lanrolix.Daum.Search;

import java.util.List;

public interface OnFinishSearchListener {

    public void onSuccess(List<Item> itemList);
    public void onFail();
}
