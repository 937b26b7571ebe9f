/*
 * Callbacks through which NetHandler's tasks report each request's outcome on the main thread.
 */
package com.lanrolix.cust.Board.net;

import org.json.JSONObject;

public interface NetListener {
    void onSuccess(JSONObject json);
    void onFail(String errorTitle, String errorMessage);
}
