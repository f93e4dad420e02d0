package com.rallerel.marathon.controller.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps values in the SharedPreferences file named by file, each in its own preference type, so
 * loadObject gives back the type that was stored. Strings stay plain strings. A Double has no
 * preference type: it is kept as its long bits under key + DOUBLE_SUFFIX.
 */
public class ShareManager {

	private static final String DOUBLE_SUFFIX = "#double";

	private Context context;

	public ShareManager(Context context) {
		this.context = context;
	}

	public SharedPreferences sharedPref(String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key.
	 */
	public void storageObject(Object value, String file, String key) {
		SharedPreferences.Editor editor = sharedPref(file).edit();
		// Both keys are cleared first: loadObject checks the double key before the plain one, so a
		// stale double would shadow a newer value of another type.
		editor.remove(key);
		editor.remove(key + DOUBLE_SUFFIX);
		if (value instanceof Double) {
			// The long bits keep every bit of the Double; putFloat would lose precision.
			editor.putLong(key + DOUBLE_SUFFIX, Double.doubleToLongBits((Double) value));
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value != null) {
			// Any other type is kept as toString() and loads back as a String.
			editor.putString(key, value.toString());
		}
		// commit() writes to disk before returning; its result is ignored.
		editor.commit();
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public Object loadObject(String file, String key) {
		SharedPreferences pref = sharedPref(file);
		if (pref.contains(key + DOUBLE_SUFFIX)) {
			return Double.longBitsToDouble(pref.getLong(key + DOUBLE_SUFFIX, 0L));
		}
		// getAll() gives back the boxed type that was put, so callers cast to it.
		return pref.getAll().get(key);
	}

}
