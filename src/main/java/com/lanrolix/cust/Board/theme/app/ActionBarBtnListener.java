/*
 * Callbacks ActionBarNavigation fires after a left, main-right or sub-right button release
 * finishes animating.
 */
package com.lanrolix.cust.Board.theme.app;

public interface ActionBarBtnListener {

	public void onLeftBtnEvent();

	public void onRightBtnMainEvent();
	
	public void onRightBtnSubEvent();
	
}
