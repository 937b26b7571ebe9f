/*
 * Construction starts the whole exchange: connect, then the scan in onMediaScannerConnected, then
 * disconnect in onScanCompleted, with no further calls needed. Only the path of the given URI is
 * used.
 */
package com.lanrolix.Util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands one new file (a camera picture) to the media scanner so the gallery lists it. The
 * connection is dropped once the scan completes.
 */
public class MediaScanning implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mConnection;
	private String mPath;

	public MediaScanning(Context context, Uri uri) {
		mPath = uri.getPath();
		mConnection = new MediaScannerConnection(context, this);
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file's extension.
		mConnection.scanFile(mPath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
