package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's key-value store, the preferences file named PreferenceManager.NAME (on Android the
 * SharedPreferences file of that name). Values are kept as plain typed entries under their keys:
 * the notification services read preference.send.notifications, preference.notificatins.on and
 * the creature names straight from that file with Android's SharedPreferences, which only works
 * on unencoded values. Every put is written through at once, and the methods are synchronized
 * because request threads and the GL thread both save.
 */
public class ObscuredSharedPreferences {

    private final Preferences preferences;

    /**
     * Needs Gdx.app, so it is built once the game has started.
     */
    public ObscuredSharedPreferences() {
        preferences = Gdx.app.getPreferences(PreferenceManager.NAME);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public synchronized void putBoolean(String key, boolean value) {
        preferences.putBoolean(key, value);
        preferences.flush();
    }

    /**
     * Reads the same boolean entry as getBoolean.
     */
    public synchronized boolean getBooleanFromPreference(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Writes the same boolean entry as putBoolean.
     */
    public synchronized void putBooleanToPreference(String key, boolean value) {
        preferences.putBoolean(key, value);
        preferences.flush();
    }

    public synchronized int getInt(String key, int defValue) {
        return preferences.getInteger(key, defValue);
    }

    public synchronized void putInt(String key, int value) {
        preferences.putInteger(key, value);
        preferences.flush();
    }

    public synchronized long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public synchronized void putLong(String key, long value) {
        preferences.putLong(key, value);
        preferences.flush();
    }

    public synchronized String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public synchronized void putString(String key, String value) {
        preferences.putString(key, value);
        preferences.flush();
    }
}
