// Stand-in for the third-party JockeyJS handler: what the app does when the page sends an event.
package com.rallerel.marathon.widget.jockeyjs;

import java.util.Map;

public abstract class JockeyHandler {
	/** payload: the event's JSON payload, objects as Maps and arrays as Lists. */
	protected abstract void doPerform(Map<Object, Object> payload);
}
