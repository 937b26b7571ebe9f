/*
 * Empty implementation of ActionBarBtnListener, so a caller can subclass it and override only the
 * button events it needs.
 */
package com.lanrolix.cust.Board.theme.app;

public class ActionBarBtnListenerAdapter implements ActionBarBtnListener {

	@Override
	public void onLeftBtnEvent() {
	}

	@Override
	public void onRightBtnMainEvent() {
	}

	@Override
	public void onRightBtnSubEvent() {
	}
}
