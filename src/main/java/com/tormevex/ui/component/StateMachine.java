/*
 * Keeps a registry of id/name states and a current selection. States are registered through
 * addItem, addItems or replaceItems, and a linear scan keeps ids unique. select looks a state up
 * by id, lets the listener veto the change through canSelect, then stores the state and reports it
 * through onSelected. Selecting an unregistered id only logs a warning and leaves the selection
 * unchanged.
 */
package com.tormevex.ui.component;

import android.text.TextUtils;

import com.tormevex.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class StateMachine {
	private StateEvent selected;
	private PageEventListener listener;
	private String owner = "unkown_owner";
	private final Set<StateEvent> items = new HashSet<StateEvent>();
	private boolean logEnabled = true;
	
	public StateMachine(String owner) {
		this.owner = owner;
	}

	public StateMachine(String owner, boolean logEnabled) {
		this.owner = owner;
		this.logEnabled = logEnabled;
	}

	/**
	 * Linear scan over the set; returns null when no item has the id.
	 */
	private StateEvent findItem(int id) {
		StateEvent rl = null;
		for (StateEvent item : items) {
			if (item.id == id) {
				rl = item;
				break;
			}
		}
		return rl;
	}

	/**
	 * -1 here and the empty name below mean nothing has been selected yet.
	 */
	public int getSelectedId() {
		return selected == null?-1:selected.id;
	}
	
	public String getSelectedName() {
		return selected == null?"":selected.name;
	}

	public void select(int switchTo) {
		select(switchTo,logEnabled);
	}
	
	public void select(int switchTo,boolean logEnabled) {
		StateEvent item = findItem(switchTo);
		if (item != null) {
			// A veto leaves the previous selection in place and only logs the attempt with an X
			// prefix.
			if (listener != null && !listener.canSelect(item)) {
				if (logEnabled) {
					Logger.info(owner, "X-> [" + item.name + "]");
				}
			} else {
				// The selection is stored before onSelected runs, so the listener already sees the
				// new id through getSelectedId.
				selected = item;
				if (logEnabled) {
					Logger.info(owner, "-> [" + selected.name + "]");
				}
				if (listener != null) {
					listener.onSelected(selected);
				}
			}
		} else {
			// This warning is written even when logging is turned off.
			Logger.warn(owner, "-> [" + switchTo + "] was not registered, ignored...");
		}
	}
	
	public void setListener(PageEventListener listener) {
		this.listener = listener;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void replaceItems(int[] stateIds, String[] stateNames) {
		items.clear();
		addItems(stateIds, stateNames);
	}

	public void addItems(int[] stateIds, String[] stateNames) {
		// stateNames must be at least as long as stateIds, or this throws
		// ArrayIndexOutOfBoundsException partway through and keeps the items added before that
		// point.
		for (int i = 0; i < stateIds.length; i++) {
			addItem(stateIds[i], stateNames[i]);
		}
	}
	
	public boolean addItem(int stateId, String stateName) {
		boolean registered = false;
		// A duplicate id is skipped and returns false, so the first name registered for an id
		// wins. An empty or null name falls back to the id, so 42 becomes "42".
		if (findItem(stateId) == null) {
			if (TextUtils.isEmpty(stateName)) {
				stateName = String.valueOf(stateId);
			}
			items.add(new StateEvent(stateId, stateName));
			registered = true;
		}
		return registered;
	}
}
