package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.util.Constants;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * The game's texts by key, read once from the strings file of the default language,
 * assets/lang/&lt;code&gt;.properties (UTF-8). Texts with arguments hold String.format placeholders
 * (%s, %d, %1$s ...); callers fill them with getString(key, args) or with String.format on the
 * result.
 */
public class LanguagesManager {

    private static LanguagesManager instance;

    private final Properties strings = new Properties();

    /**
     * Created on first use and safe to call from any thread. The strings file is read then, so
     * Gdx.files must be set up by that time.
     */
    public static synchronized LanguagesManager getInstance() {
        if (instance == null) {
            instance = new LanguagesManager();
        }
        return instance;
    }

    private LanguagesManager() {
        String path = "lang/" + Constants.LANGUAGES[0] + ".properties";
        Reader reader = null;
        try {
            reader = Gdx.files.internal(path).reader("UTF-8");
            strings.load(reader);
        } catch (Exception e) {
            Gdx.app.error("LanguagesManager", "cannot read " + path, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A key with no text returns the key itself, so text that is already translated passes through
     * unchanged.
     */
    public String getString(String key) {
        return strings.getProperty(key, key);
    }

    /**
     * The text for key with its placeholders filled by String.format, e.g. "Level %s" with 7 gives
     * "Level 7".
     */
    public String getString(String key, Object... args) {
        return String.format(getString(key), args);
    }
}
