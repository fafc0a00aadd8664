/*
 * Base for the event handlers the host calls. handle stores the event type and name in fields so a
 * subclass's handleDetail can branch on them. The helpers read and write the host's global
 * variables through Utility.
 */
package com.belnovio.dataplugin.stat.scene;

import com.belnovio.android.util.Utility;

import java.util.Map;

/** A scene that the TV app sends its events to, with the host's global variables at hand. */
public abstract class BaseScene {
	protected String mEventType;
	protected String mEventName;

	/** The host's entry: an event's type (lifeCircleScene, lifeCircleActivity, subThread), name and details. */
	public Object handle(String eventType, String eventName, Map eventInfoMap) {
		mEventType = eventType;
		mEventName = eventName;
		return handleDetail(eventInfoMap);
	}

	public abstract Object handleDetail(Map eventInfoMap);

	/** Called by the host when a new session starts over. */
	public void dataRecover() {
	}

	protected void setGlobalVarObject(String key, Object value) {
		Utility.setGlobalVariable(key, value);
	}

	protected boolean getGlobalVarBoolean(String key, boolean def) {
		Object value = Utility.getGlobalVariable(key);
		// Anything that is not a Boolean, including an unset variable, reads as def.
		return value instanceof Boolean ? (Boolean) value : def;
	}

	protected void setGlobalVarBoolean(String key, boolean value) {
		Utility.setGlobalVariable(key, value);
	}
}
