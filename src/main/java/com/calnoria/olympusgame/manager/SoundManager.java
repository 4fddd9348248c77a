/*
 * Singleton that plays game audio through libGDX. Short effects are Sound objects cached in sMap,
 * and longer clips are Music objects cached in soundMap, both keyed by their full path under
 * snd/pet/. Files load lazily on first play and stay cached for reuse, while loadSounds loads the
 * names in preloadSounds up front. Each play method does nothing while isPlaySound is false. The
 * static stop and pause helpers take any Music, including tracks held elsewhere such as the racing
 * music.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.calnoria.olympusgame.data.CreatureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundManager
{

    public static final String SOUND_CLEAN = "clean";
    public static final String SOUND_PURR = "purr";
    public static final String SOUND_BREATH = "breath";

    public static final String SOUND_MENU_BTN = "menu_btn";
    public static final String SOUND_BABY_CRY = "baby_cry";
    public static final String SOUND_COIN = "coin";
    public static final String SOUND_LEVEL_UP = "level_up";
    public static final String SOUND_DIALOG_POPUP = "dialog_popup";
    public static final String SOUND_SPEED_UP = "speed_up";
    public static final String SOUND_ENTER_FARM = "enter_farm";
    public static final String SOUND_ENTER_HABITAT = "habitat";
    public static final String SOUND_RACING = "snd/Racing_Theme.mp3";
    public static final String SOUND_RACING_TGDIN = "snd/tgdin.mp3";

    private static final String SOUND_PATH = "snd/pet/";

    /**
     * Bare names, without folder or extension; "coin" resolves to "snd/pet/coin.mp3".
     */
    public List<String> preloadSounds = new ArrayList<String>();
    /**
     * Music cache keyed by full path, filled by playSoundDefault and read by stopSound.
     */
    private Map<String, Music> soundMap = new HashMap<String, Music>();
    private Map<String, Sound> sMap = new HashMap<String, Sound>();

    private static SoundManager instance = null;

    /**
     * Defaults to false, so no audio plays until it is set.
     */
    public boolean isPlaySound;

    public SoundManager()
    {

        preloadSounds.add(SoundManager.SOUND_ENTER_HABITAT);
        preloadSounds.add(SoundManager.SOUND_ENTER_FARM);
        preloadSounds.add(SoundManager.SOUND_COIN);
        preloadSounds.add(SoundManager.SOUND_BABY_CRY);
        preloadSounds.add(SoundManager.SOUND_CLEAN);
        preloadSounds.add(SoundManager.SOUND_DIALOG_POPUP);
        preloadSounds.add(SoundManager.SOUND_LEVEL_UP);
        preloadSounds.add(SoundManager.SOUND_MENU_BTN);
        preloadSounds.add(SoundManager.SOUND_SPEED_UP);

       }

    public static SoundManager $()
    {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }

    public static void setInstanceNull()
    {
        instance = null;
    }

    public void play(Sound sound)
    {
        if (isPlaySound)
            sound.play();
    }

    /**
     * If loading throws, the default path is tried once. If that also fails, the error is
     * swallowed and nothing plays.
     */
    public void playSound(String soundName, boolean loop)
    {
        if (isPlaySound) {
            String fname = getSoundFilePath(soundName);
            Sound sound = sMap.get(fname);
            if (sound == null)
            {
                try {
                    sound = Gdx.audio.newSound(Gdx.files.getFileHandle(fname, Files.FileType.Internal));
                    sMap.put(fname, sound);
                }
                catch (Exception ex)
                {
                    fname = getDefaultFilemname(soundName);
                    sound = sMap.get(fname);
                    if (sound == null) {
                        try {
                            sound = Gdx.audio.newSound(Gdx.files.getFileHandle(fname, Files.FileType.Internal));
                            sMap.put(fname, sound);
                        }
                        catch (Exception ex2) {}
                    }
                }
            }
            if (sound != null) {
                sound.play();
            }
        }
    }

    /**
     * Same lookup and fallback as playSound, but it loads Music, which honours loop through
     * setLooping before play.
     */
    public void playSoundDefault(String soundName, boolean loop)
    {
        if (isPlaySound) {
            String fname = SOUND_PATH + soundName + ".mp3";
            Music sound = soundMap.get(fname);
            if (sound == null)
            {
                try {
                    sound = Gdx.audio.newMusic(Gdx.files.getFileHandle(fname, Files.FileType.Internal));
                    soundMap.put(fname, sound);
                }
                catch (Exception ex)
                {
                    fname = getDefaultFilemname(soundName);
                    sound = soundMap.get(fname);
                    if (sound == null) {
                        try {
                            sound = Gdx.audio.newMusic(Gdx.files.getFileHandle(fname, Files.FileType.Internal));
                            soundMap.put(fname, sound);
                        }
                        catch (Exception ex2) {}
                    }
                }
            }
            if (sound != null) {
                sound.setLooping(loop);
                sound.play();
            }
        }
    }

    /**
     * Looks first for the creature-specific path, such as snd/pet/7/purr.mp3 for birdId 7 and
     * "purr", then for the default path. It only stops Music already in the cache, never loads a
     * file, and ignores isPlaySound.
     */
    public void stopSound(String soundName, CreatureData birdData)
    {
            String fname = getPetFilename(soundName, birdData);
            Music sound = soundMap.get(fname);
            if (sound == null) {
                    fname = getDefaultFilemname(soundName);
                sound = soundMap.get(fname);
            }
            if (sound != null) {
                sound.stop();
            }
    }

    /**
     * Playback starts before looping is set.
     */
    public void play(Music sound, boolean isLooping)
    {
        if (isPlaySound)
        {
            sound.play();
            sound.setLooping(isLooping);
        }
    }

    /**
     * Null-tolerant, so callers can pass a track that was never created.
     */
    public static void pause(Music sound)
    {
        if (sound != null)
            sound.pause();
    }

    public static void stop(Music sound)
    {
        if (sound != null)
            sound.stop();
    }

    private String getDefaultFilemname(String soundName)
    {
        return SOUND_PATH + soundName + ".mp3";
    }

    private String getPetFilename(String mode, CreatureData birdData)
    {
        return SOUND_PATH + birdData.birdId + "/" + mode + ".mp3";
    }

    private String getSoundFilePath(String mode) {
        return SOUND_PATH +  mode  + ".mp3";
    }

    /**
     * Loads every preloaded name eagerly; unlike playSound, a load failure here is not caught and
     * propagates to the caller.
     */
    public void loadSounds() {

        for(int i=0;i<preloadSounds.size();i++) {
            String fName = getSoundFilePath(preloadSounds.get(i));
            Sound gs = Gdx.audio.newSound(Gdx.files.getFileHandle(fName, Files.FileType.Internal));
            sMap.put(fName,gs);
        }


    }
}
