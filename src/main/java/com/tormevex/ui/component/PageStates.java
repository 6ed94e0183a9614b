/*
 * Parallel arrays that pair each state id with its name by index, in the shape
 * StateMachine.addItems and replaceItems take. Each array holds 13 entries.
 */
package com.tormevex.ui.component;

public interface PageStates {
	public static final int[] STATE_IDS = new int[]{1, 2, 3, 4, 5, 6, 7, 100, 101, 102, 103, 104, 105};
	public static final String[] STATE_NAMES =  new String[]{"STATE_ON_CREATE", "STATE_ON_RESTART","STATE_ON_START","STATE_ON_RESUME","STATE_ON_PAUSE","STATE_ON_STOP", "STATE_ON_DESTROY", "STATE_INIT", "STATE_LOADING", "STATE_READY", "STATE_FAILED", "STATE_EMPTY", "STATE_PROCESSING"};
}
