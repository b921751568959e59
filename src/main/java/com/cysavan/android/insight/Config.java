/*
 * Parses the INI asset into a map from section name to a key/value map, held by one process-wide
 * instance, and tells registered listeners after each successful load. Callers get the instance,
 * add listeners and call load; the typed getters read the last map that loaded and fall back to
 * the caller's default on a missing or unparsable value. A failed read leaves both the previous
 * map and the loaded flag as they were.
 */
package com.cysavan.android.insight;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide holder of the SDK settings, read from the INI asset: "[Section]" lines open a
 * section and "key=value" lines fill it.
 */
public class Config {

	private static final String LOG_TAG = "CYSAVAN-Config";
	private static final String CONFIG_FILE = "cysavan.ini";

	private static Config instance = null;

	private final Context context;
	private final ArrayList<ConfigListener> listeners = new ArrayList<ConfigListener>();
	private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();
	/**
	 * Set by the first successful load and never cleared; addListener uses it to call a late
	 * listener at once.
	 */
	private boolean loaded = false;

	private Config(Context c) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// on to a shorter-lived Activity or Service.
		context = c.getApplicationContext();
	}

	/**
	 * Only the Context from the first call is used; later ones are ignored.
	 */
	public synchronized static Config getInstance(Context c) {
		if (instance == null) {
			instance = new Config(c);
		}
		return instance;
	}

	/**
	 * A listener added after the config has loaded hears onConfigLoaded at once.
	 */
	public void addListener(ConfigListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// This check sits outside the duplicate test, so adding a listener already present still
		// calls onConfigLoaded once the config has loaded.
		if (loaded) {
			listener.onConfigLoaded();
		}
	}

	/**
	 * Reads the asset again and tells every listener. When the asset cannot be read, the settings
	 * held so far stay and no listener is called.
	 */
	public void load() {
		// Lines are parsed into a fresh map that replaces the old one only after the whole file is
		// read, so a read that fails midway leaves the old settings in place.
		HashMap<String, HashMap<String, String>> read = new HashMap<String, HashMap<String, String>>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8"));
			HashMap<String, String> section = null;
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					// The name between the brackets is trimmed, so "[ General ]" opens General. A
					// repeated header reuses the existing map, so its keys merge and later values
					// overwrite earlier ones.
					String name = line.substring(1, line.length() - 1).trim();
					section = read.get(name);
					if (section == null) {
						section = new HashMap<String, String>();
						read.put(name, section);
					}
				} else {
					int eq = line.indexOf('=');
					// Lines without '=' and lines before the first section are skipped.
					if (eq > 0 && section != null) {
						// The split is at the first '=', so "a=b=c" gives key a and value "b=c".
						// eq > 0 also skips a line that starts with '='.
						section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			}
			br.close();
		} catch (IOException e) {
			Debug.e(LOG_TAG, "load(): cannot read " + CONFIG_FILE + ": " + e);
			return;
		}
		sections = read;
		loaded = true;
		Debug.v(LOG_TAG, "load(): " + sections.size() + " sections loaded, calling " + listeners.size() + " listeners.");
		// A copy, so a listener may add another while being called.
		for (ConfigListener listener : new ArrayList<ConfigListener>(listeners)) {
			listener.onConfigLoaded();
		}
	}

	/**
	 * Returns null when the section or the key is absent.
	 */
	public String getValue(String section, String key) {
		HashMap<String, String> values = sections.get(section);
		return (values == null) ? null : values.get(key);
	}

	public String getConfigurableString(String section, String key, String defaultValue) {
		String value = getValue(section, key);
		return (value == null) ? defaultValue : value;
	}

	public int getConfigurableInt(String section, String key, int defaultValue) {
		String value = getValue(section, key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Values are already trimmed; "1.5" or "1e3" fail here and give the default.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			Debug.e(LOG_TAG, "getConfigurableInt(): [" + section + "] " + key + " is not a number: " + value);
			return defaultValue;
		}
	}

	/**
	 * Times are written in milliseconds.
	 */
	public int getConfigurableTime(String section, String key, int defaultValue) {
		// Passes the value through with no unit conversion.
		return getConfigurableInt(section, key, defaultValue);
	}

	/**
	 * "1" is true and "0" false; anything else gives the default.
	 */
	public boolean getConfigurableBoolean(String section, String key, boolean defaultValue) {
		String value = getValue(section, key);
		// A null value fails both equals checks, so value is non-null by the time equals is called
		// on it.
		if ("1".equals(value) || "0".equals(value)) {
			return value.equals("1");
		}
		return defaultValue;
	}

	public float getConfigurableFloat(String section, String key, float defaultValue) {
		String value = getValue(section, key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Float.parseFloat also takes forms such as "2.5e3" or "NaN", which are returned as
			// they are.
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			Debug.e(LOG_TAG, "getConfigurableFloat(): [" + section + "] " + key + " is not a number: " + value);
			return defaultValue;
		}
	}

}
