/*
 * Fetches an ad's icon and image into an external cache folder on a background task. Then, on the
 * libGDX render thread, it builds an Image from the cached image and passes the ad to
 * GameStage.roInstance. Calls go getAdIconsAndImages, then doInBackground, then onPostExecute,
 * then the posted Runnable. Access goes through the lazily created $() singleton, and
 * setInstanceNull clears it.
 */
package com.calnoria.olympusgame.loader.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.data.AdData;
import com.calnoria.olympusgame.loader.asyncTask.AsyncTask;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Utils;

public class AdImagesDataLoader {

    private static AdImagesDataLoader instance;

    /**
     * The first call creates the instance. After setInstanceNull, the next call creates a new one.
     */
    public static AdImagesDataLoader $() {
        if (instance == null)
            instance = new AdImagesDataLoader();
        return instance;
    }

    public static void setInstanceNull() {
        instance = null;
    }

    public void getAdIconsAndImages(AdData adData) {
        // Starts a new task on each call and returns without waiting.
        new DownloadIfNotExistImagesTask().execute(adData);
    }

    class DownloadIfNotExistImagesTask extends AsyncTask<AdData, Boolean> {

        private String iconRelativePath;
        private String imageRelativePath;
        private AdData adData;

        @Override
        protected Boolean doInBackground(AdData... adDatas) {
            // Only the first argument is used.
            adData = adDatas[0];
            String iconPath = adData.iconUrl;
            String imagePath = adData.imageUrl;
            // Cache paths come from what Utils.getFileName returns for each URL, so URLs that
            // yield the same name share one cached file.
            iconRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.adcache/" + Utils.getFileName(iconPath);
            imageRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.adcache/" + Utils.getFileName(imagePath);
            boolean success = true;
            // If the icon download throws, the image download is skipped and the result is false.
            try {
                DataLoader.downloadIfNotExist(iconPath, iconRelativePath, null);
                DataLoader.downloadIfNotExist(imagePath, imageRelativePath, null);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Texture loading and stage changes run in the posted Runnable on the render
                // thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Image image = null;
                        try {
                            image = new Image(AssetsManager.$().getTexture(imageRelativePath));
                        } catch (Exception e) {
                            // Deletes an unreadable cached file. The image stays null, and the ad
                            // is still added with that null image.
                            Gdx.files.external(imageRelativePath).delete();
                        }
                        adData.setImage(image);
                        GameStage.roInstance.addAdIcon(adData);
                    }
                });
            }
        }
    }
}
