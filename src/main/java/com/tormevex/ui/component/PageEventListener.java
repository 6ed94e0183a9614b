package com.tormevex.ui.component;

/**
 * Callbacks raised by StateMachine.select. onSelected receives the item already stored as the
 * selection.
 */
public interface PageEventListener {
	boolean canSelect(StateEvent event);
	void onSelected(StateEvent event);
}
