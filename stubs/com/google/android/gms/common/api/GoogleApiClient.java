// Stand-in for Google Play services' GoogleApiClient (a device service). StartAct only declares a
// field of this type and implements its failure listener; it builds no client, so none is made here.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Declares no methods or Builder, unlike Play services' GoogleApiClient, which has connect() and
 * disconnect().
 */
public abstract class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
