package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent, which no registry serves: it sends nothing and keeps
 * the sessions and events it is given, so a run or a test can read what the game reported.
 */
public class FlurryAgent {
	public static int openSessions;
	public static final List<String> events = new ArrayList<String>();
	public static final List<Map<String, String>> parameters = new ArrayList<Map<String, String>>();

	/**
	 * The API key is ignored; the real agent reports the session under it.
	 */
	public static void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static void onEndSession(Context context) {
		openSessions--;
	}

	public static void onEvent(String name, Map<String, String> data) {
		events.add(name);
		parameters.add(new HashMap<String, String>(data));
	}
}
