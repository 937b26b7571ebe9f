/*
 * The constructor starts listening at once, so each new instance is a new recognition session, and
 * the recognizer reports back through this object's listener callbacks. onResults and onError both
 * end the session through StaticObj.setSTT_(false, nCallType) before anything else. Only onResults
 * then routes the top match by nCallType. stopRecongnizer cancels and destroys the recognizer and
 * clears the field.
 */
package com.lanrolix.Util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.lanrolix.StaticObj;

import java.util.ArrayList;

/**
 * 음성인식: listens once with Android's SpeechRecognizer and puts the best result into the search
 * box of the screen named by the call type (StaticObj.SEARCH_DAUM_*), which then searches it.
 * Made and stopped through StaticObj.setSTT_, on the main thread.
 */
public class SpeechToText implements RecognitionListener {

	/**
	 * Null once stopRecongnizer has run; the null check there lets it be called more than once.
	 */
	private SpeechRecognizer mRecognizer;
	private int nCallType;

	public SpeechToText(Context context, int nCallType) {
		this.nCallType = nCallType;

		// Free-form dictation in Korean, with the calling package named so the recognizer knows
		// which app asked.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");

		// The listener is set before startListening, so no callback can arrive unhandled.
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		mRecognizer.setRecognitionListener(this);
		mRecognizer.startListening(intent);
	}

	public void stopRecongnizer() {
		if (mRecognizer != null) {
			mRecognizer.cancel();
			mRecognizer.destroy();
			mRecognizer = null;
		}
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// The recognizer is done either way; StaticObj drops it.
		StaticObj.setSTT_(false, nCallType);
		// Results can carry no list or an empty one; then nothing is sent, although the session
		// has already been ended above.
		if (matches == null || matches.isEmpty()) {
			return;
		}
		// Index 0 is the recognizer's best match; the other candidates are ignored.
		sendResult(matches.get(0));
	}

	/** A screen that has closed while listening gets nothing. */
	private void sendResult(String text) {
		// A call type outside the six SEARCH_DAUM_* cases falls to default and is dropped.
		switch (nCallType) {
			case StaticObj.SEARCH_DAUM_MAINACT:
				if (StaticObj.mainMapAct != null) StaticObj.mainMapAct.RelationWordSearch(text);
				break;
			case StaticObj.SEARCH_DAUM_START:
				if (StaticObj.startAct != null) StaticObj.startAct.editTextSet(text);
				break;
			case StaticObj.SEARCH_DAUM_DEST:
				if (StaticObj.destAct != null) StaticObj.destAct.editTextSet(text);
				break;
			// The setting screen takes the text through its fragment, so both the activity and its
			// fragment must be present.
			case StaticObj.SEARCH_DAUM_SETTING:
				if (StaticObj.setStoreAct != null && StaticObj.setStoreAct.mySetFragment != null)
					StaticObj.setStoreAct.mySetFragment.editTextSet(text);
				break;
			case StaticObj.SEARCH_DAUM_ORDADD:
				if (StaticObj.ordAddAct != null) StaticObj.ordAddAct.editTextSet(text);
				break;
			case StaticObj.SEARCH_DAUM_ROUTE:
				if (StaticObj.routeAct != null) StaticObj.routeAct.editTextSet(text);
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(int error) {
		// Every error code ends the session the same way and shows the same toast.
		StaticObj.setSTT_(false, nCallType);
		StaticObj.showToast("음성을 인식하지 못했습니다.");
	}

	/**
	 * The remaining callbacks are required by RecognitionListener and do nothing here.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
