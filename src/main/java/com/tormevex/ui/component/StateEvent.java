package com.tormevex.ui.component;

/**
 * Has no equals or hashCode; uniqueness by id comes from StateMachine.addItem.
 */
public class StateEvent {
	final int id;
	final String name;

	public StateEvent(int stateId, String stateName) {
		this.id = stateId;
		this.name = stateName;
	}

	public int getId() {
		return this.id;
	}
}
