/*
 * Downloads a cage's art, XML, item and gene files into the app's external cache, and fetches
 * single creature, god and item packs on demand. loadCageResourcesAsync asks the backend for the
 * cage's resource manifest, then loadCageResourcesSync walks its JSON arrays and passes each path
 * to downloadIfNotExist. downloadIfNotExist fetches a file only when it is missing, and the fetch
 * goes downloadFile, then getStreamFromUrl, then setConnParams. The shared Global path and URL
 * fields are set while loading a cage, and later calls build paths from them, so the cage load
 * must come first. clearCacheForBirds and clearCacheForGenesPack delete cached folders when the
 * saved versions fall behind the config.
 */
package com.calnoria.olympusgame.loader.data;

import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.util.Constants;
import com.calnoria.olympusgame.util.FileUtils;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader implements Constants {

    /**
     * One background thread for menu icons: downloads leave the render thread but stay in call
     * order, so several calls for the same creature do not write the same file at once.
     */
    private static final ExecutorService menuIconsLoader = Executors.newSingleThreadExecutor();

    /**
     * Points the bird cache path at the configured directory before the cache clearing runs,
     * because clearCacheForBirds builds its folder paths from Global.birdsImagesPathRelative. It
     * then requests the manifest and does all downloads inside the success callback, reporting the
     * outcome to observer.
     */
    public static void loadCageResourcesAsync(final CageData cageData, final API.RequestObserver observer, final DownloadListener downloadListener) {
        Global.birdsImagesPathRelative = UserDataManager.$().userData.configData.resourceCacheDir;

        clearCacheForBirds();
        clearCacheForGenesPack();

        // Size, cage id and animation quality go with the request, so the manifest lists files for
        // this device's settings.
        API.getCageResources(Global.sizeString, cageData.userCageId, Global.animQualityString, new API.SimpleRequestObserver() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Runs on whatever thread delivers the callback and blocks it until every file
                    // is fetched; observer.onSuccess gets null because the results are stored in
                    // cageData and Global, not returned.
                    loadCageResourcesSync(response, cageData, downloadListener);
                    observer.onSuccess(null);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a JSON failure passes the raw response text on, so the observer can see
                    // the malformed manifest; any other failure reports null.
                    observer.onError(response != null ? response.toString() : null, e);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    observer.onError(null, e2);
                    return;
                }
            }
        });
    }

    /**
     * Processes the manifest in a fixed order: birds, gods, items, item icons, bird XMLs, god
     * XMLs, background, then genes. Each stage first posts a progress string, to downloadListener
     * when one is given or to the loading overlay when it is not. Any missing key or failed
     * download throws and stops the remaining stages.
     */
    public static void loadCageResourcesSync(JSONObject resJson, CageData cageData, DownloadListener downloadListener) throws Exception {

        if (downloadListener != null) {
            downloadListener.onDownload(
                    "" +
                            String.format(LanguagesManager.getInstance().getString("loading_room_info"))
            );
        } else {
            LoadingManager.getInstance().showLoading(
                    LanguagesManager.getInstance().getString("loading_room_info")
            );
        }
        // Every other path in the manifest is relative to this base URL, and storing it in
        // Global.resourceUrl lets downloadThemeIfNotExist and downloadBreedResources reuse it
        // after the load.
        String url = resJson.getString("url");
        Global.resourceUrl = url;

        if (downloadListener != null) {
            downloadListener.onDownload(
                    "" +
                            String.format(LanguagesManager.getInstance().getString("loading_creatures"))
            );
        } else {
            LoadingManager.getInstance().showLoading(
                    LanguagesManager.getInstance().getString("loading_creatures")
            );
        }
        JSONArray birdsJsonArray = resJson.getJSONArray("birds");
        JSONArray godsJsonArray = resJson.getJSONArray("gods");

        for (int i = 0; i < birdsJsonArray.length(); i++) {
            JSONArray images = ((JSONObject) birdsJsonArray.get(i)).getJSONArray("images");
            for (int j = 0; j < images.length(); j++) {
                String cur = images.getString(j);
                // The color is the name of the image's parent folder; for example
                // "birds/12/idle.png" cuts to "birds/12", then to "12". A path with no slash makes
                // lastIndexOf return -1 and substring throw.
                String birdColor = cur.substring(0, cur.lastIndexOf("/"));
                birdColor = birdColor.substring(birdColor.lastIndexOf("/") + 1, birdColor.length());
                boolean downloadResource = false;
                ArrayList<CreatureData> birdsWithThisColor = cageData.getBirdsByColor(birdColor);
                // Only the first bird of the color decides; if it is not embedded, the images are
                // downloaded.
                if (birdsWithThisColor.size() != 0 && !birdsWithThisColor.get(0).fromEmbed) {
                    downloadResource = true;
                }
                if (!downloadResource) {
                    // A color with no downloadable bird can still be needed as a breeding result,
                    // so the breed children are checked by id against the folder name.
                    for (int k = 0; k < cageData.breedDataList.size(); ++k) {
                        if (String.valueOf(cageData.breedDataList.get(k).childParrotId).equals(birdColor) && !cageData.breedDataList.get(k).fromEmbed) {
                            downloadResource = true;
                            break;
                        }
                    }
                }
                // The cache path mirrors the manifest's relative path, so the files later resolve
                // under the same relative folder.
                if (downloadResource) {
                    downloadIfNotExist(url + images.get(j), "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + cur, null);
                }
                // Icons are queued for every image of every bird, embedded or not; repeat calls
                // for the same color are skipped cheaply because downloadIfNotExist finds the
                // files.
                downloadMenuIcons(birdColor);
            }
        }
        // Set before the god loop so that code reading the god path after this load sees the
        // configured directory.
        Global.godsImagesPathRelative = UserDataManager.$().userData.configData.godResourceCacheDir;
        for (int i = 0; i < godsJsonArray.length(); i++) {
            JSONArray images = ((JSONObject) godsJsonArray.get(i)).getJSONArray("images");
            for (int j = 0; j < images.length(); j++) {
                String cur = images.getString(j);
                String godId = cur.substring(0, cur.lastIndexOf("/"));
                godId = godId.substring(godId.lastIndexOf("/") + 1, godId.length());
                // God images have no embed check and are always fetched if missing; godId is
                // worked out but not used.
                downloadIfNotExist(url + images.get(j), "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + cur, null);
            }
        }
        if (downloadListener != null) {
            downloadListener.onDownload(
                    "" +
                            String.format(LanguagesManager.getInstance().getString("loading_items"))
            );
        } else {
            LoadingManager.getInstance().showLoading(
                    LanguagesManager.getInstance().getString("loading_items")
            );
        }
        JSONArray itemsJsonArray = resJson.getJSONArray("items");
        for (int i = 0; i < itemsJsonArray.length(); i++) {
            JSONObject cur = itemsJsonArray.getJSONObject(i);
            CageData.ItemResData itmResData = new CageData.ItemResData();
            // An item pack counts as embedded only when "embed" is exactly 1; if the key is absent
            // it defaults to 0, so the pack is downloaded.
            itmResData.embed = cur.optInt("embed", 0) == 1;
            itmResData.packId = cur.getString("name");
            JSONArray images = cur.getJSONArray("images");
            // The pack folder is taken from the first image, for example "items/chair/a.png" gives
            // "items/chair". An empty images array makes getString(0) throw.
            itmResData.packPath = images.getString(0).substring(0, images.getString(0).lastIndexOf("/"));
            cageData.itemsPaths.put(itmResData.packId, itmResData);
            // Embedded packs are still recorded in itemsPaths above, so lookups work for both
            // kinds; only the download is skipped.
            if (!itmResData.embed) {
                for (int j = 0; j < images.length(); j++) {
                    downloadIfNotExist(url + images.get(j), "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + images.get(j), null);
                }
            }
        }

        // Each id becomes a single icon fetched from Global.ITEMS_URL, not from the manifest URL.
        JSONArray itemsIdJsonArray = resJson.getJSONArray("item_ids");

        for (int i = 0; i < itemsIdJsonArray.length(); i++) {
            String itemId = itemsIdJsonArray.getString(i);
            downloadItemImage(itemId);
        }

        JSONArray birdsXmlsJsonArray = resJson.getJSONArray("birds_xmls");
        // The bird XML folder comes from the first entry, so all bird XMLs are expected to share
        // that folder; with an empty array the global is left unchanged.
        if (birdsXmlsJsonArray.length() > 0) {
            Global.birdsXmlPathRelative = birdsXmlsJsonArray.getString(0).substring(0, birdsXmlsJsonArray.getString(0).lastIndexOf('/'));
        }
        for (int i = 0; i < birdsXmlsJsonArray.length(); i++) {
            String cur = birdsXmlsJsonArray.getString(i);
            downloadIfNotExist(url + cur, "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + cur, null);
        }

        JSONArray godsXmlArray = resJson.getJSONArray("gods_xmls");
        for (int i = 0; i < godsXmlArray.length(); i++) {
            String cur = godsXmlArray.getString(i);
            downloadIfNotExist(url + cur, "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + cur, null);
        }

        if (downloadListener != null) {
            downloadListener.onDownload(
                    "" +
                            LanguagesManager.getInstance().getString("loading_world")
            );
        } else {
            LoadingManager.getInstance().showLoading(
                    LanguagesManager.getInstance().getString("loading_world")
            );
        }
        // The background named by "back" is fetched only for themes that are not embedded.
        if (!cageData.themeFromEmbed) {
            downloadIfNotExist(url + resJson.getString("back"), "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + resJson.getString("back"), null);
        }
        // The flag is set before the gene files are fetched, so a gene download failure throws
        // with isResLoaded already true.
        cageData.isResLoaded = true;

        // Gene packs use a separate base URL, "res_url", not the "url" used above.
        String resUrl = resJson.getString("res_url");
        JSONArray genesPack = resJson.getJSONArray("genes");
        for (int i = 0; i < genesPack.length(); i++) {
            String cur = genesPack.getString(i);
            downloadIfNotExist(resUrl + cur, "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + cur, null);
        }
    }

    /**
     * Clears the cached image folders of the listed bird ids when the saved shop-items version is
     * lower than the config's. The saved version is not updated here, so the clearing repeats on
     * each call until something else stores the new version.
     */
    public static void clearCacheForBirds() {
        int shopItemsSavedVersion = PreferenceManager.$().getShopItemsVersion();
        int shopItemsCurrentVersion = UserDataManager.$().userData.configData.shopItemsVersion;

        if (shopItemsSavedVersion < shopItemsCurrentVersion) {
            int[] birdIds = UserDataManager.$().userData.configData.birdIdsToClearCache;
            for (int i = 0; i < birdIds.length; ++i) {
                // The folder is the bird cache path plus the id, for example
                // ".../.cache/<birdsImagesPathRelative>/7", so Global.birdsImagesPathRelative must
                // already be set.
                DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + Global.birdsImagesPathRelative + "/" + birdIds[i]));
            }
        }
    }

    /**
     * Wipes the whole genes cache folder, but only when both saved versions, for shop items and
     * for genes, are behind the config's; if just one is behind, nothing is deleted.
     */
    public static void clearCacheForGenesPack() {
        int shopItemsSavedVersion = PreferenceManager.$().getShopItemsVersion();
        int shopItemsCurrentVersion = UserDataManager.$().userData.configData.shopItemsVersion;
        int genesPackSavedVersion = PreferenceManager.$().getGenesPackVersion();
        int genesPackCurrentVersion = UserDataManager.$().userData.configData.genesPackVersion;

        if (shopItemsSavedVersion < shopItemsCurrentVersion && genesPackSavedVersion < genesPackCurrentVersion) {
            DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/genes/"));
        }
    }

    /**
     * Fetches one bird's images from a single-bird manifest and queues that bird's menu icons; a
     * missing "url" or "bird" key throws before any download.
     */
    public static void downloadBirdResourses(JSONObject resJson) throws Exception {
        String url = resJson.getString("url");
        JSONArray images = resJson.getJSONObject("bird").getJSONArray("images");
        for (int j = 0; j < images.length(); j++) {
            downloadIfNotExist(url + images.get(j), "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + images.get(j), null);
            // Same color extraction as the cage load: the parent folder name of each image path.
            String birdColor = images.getString(j).substring(0, images.getString(j).lastIndexOf("/"));
            downloadMenuIcons(birdColor.substring(birdColor.lastIndexOf("/") + 1, birdColor.length()));
        }
    }

    /**
     * Fetches one god's missing images from a single-god manifest; godId is computed but not used.
     */
    public static void downloadGodResourses(JSONObject resJson) throws Exception {
        String url = resJson.getString("url");
        JSONArray images = resJson.getJSONObject("god").getJSONArray("images");
        for (int j = 0; j < images.length(); j++) {
            String cur = images.getString(j);
            String godId = cur.substring(0, cur.lastIndexOf("/"));
            godId = godId.substring(godId.lastIndexOf("/") + 1, godId.length());
            downloadIfNotExist(url + images.get(j), "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + cur, null);
        }
    }

    /**
     * Receives the outcome of an async download; in downloadBirdResoursesAsync, data is the
     * CreatureData that was passed in.
     */
    public interface DownloadCompleteListener {
        void onDownloadComplete(boolean isSuccess, Object data);
    }

    /**
     * Receives human-readable progress text for the loading UI.
     */
    public static interface DownloadListener {
        public void onDownload(String msg);
    }

    /**
     * Starts a new thread for each call and reports through listener on that worker thread, not
     * the render thread. With a null resJson no thread starts and listener is never called.
     */
    public static void downloadBirdResoursesAsync(final JSONObject resJson, final CreatureData birdData, final DownloadCompleteListener listener) {
        if (resJson != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean isSuccess = false;
                    try {
                        downloadBirdResourses(resJson);
                        isSuccess = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed download deletes the bird's whole color folder, so a later
                        // retry does not find some files present and skip them; a JSON error
                        // leaves the folder as it is.
                        DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + Global.birdsImagesPathRelative + "/" + birdData.color));
                    }
                    // Reached on both success and failure, so the caller is always told once the
                    // thread finishes.
                    listener.onDownloadComplete(isSuccess, birdData);
                }
            }).start();
        }
    }

    /**
     * Fetches one item pack's missing images from an item manifest, with no embed check.
     */
    public static void downloadItemsResourses(JSONObject resJson) throws Exception {
        String url = resJson.getString("url");
        JSONArray images = resJson.getJSONObject("item").getJSONArray("images");
        for (int j = 0; j < images.length(); j++) {
            downloadIfNotExist(url + images.get(j), "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + images.get(j), null);
        }
    }

    /**
     * Depends on Global.resourceUrl, which only loadCageResourcesSync sets; used before that runs,
     * the URL begins with null.
     */
    public static void downloadThemeIfNotExist(String path) throws Exception {
        downloadIfNotExist(Global.resourceUrl + path, "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + path, null);
    }

    /**
     * Each entry is a path relative to the cage's resource URL, stored in the cache under the same
     * relative path.
     */
    public static void downloadBreedResources(String[] resources) throws Exception {
        for (int i = 0; i < resources.length; i++) {
            downloadIfNotExist(Global.resourceUrl + resources[i], "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + resources[i], null);
        }
    }

    /**
     * Returns at once after queuing work on the single icon thread; the declared exception is
     * never thrown by the queuing itself.
     */
    public static void downloadMenuIcons(final String birdColor) throws Exception {
        // Baby and adult menu icons are fetched on the single icon thread
        menuIconsLoader.execute(new Runnable() {

            @Override
            public void run() {
                String menuImg = "http://static.game-assets.example/isogame/resources/creature/baby/" + birdColor + ".png";
                String filePath = "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + ".creature_icons/baby/" + birdColor + ".png";
                // Each icon has its own try, so a failed baby icon does not stop the adult icon.
                try {
                    downloadIfNotExist(menuImg, filePath, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                menuImg = "http://static.game-assets.example/isogame/resources/creature/adult/" + birdColor + ".png";
                filePath = "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + ".creature_icons/adult/" + birdColor + ".png";

                try {
                    downloadIfNotExist(menuImg, filePath, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the icon URL as ITEMS_URL + id + ".png" and stores it under the cache at the name
     * that Utils.getFileNameWithParentDir returns for that URL.
     */
    public static void downloadItemImage(String itemId) throws Exception {
        String imgUrl = Global.ITEMS_URL + itemId + ".png";
        String fileRelativePath = "/Android/data/" + "com.calnoria.olympusgame" + "/.cache/" + Utils.getFileNameWithParentDir(imgUrl);
        downloadIfNotExist(imgUrl, fileRelativePath, null);
    }

    /**
     * Uses only the file's existence as the cache test, so a file already on disk is returned
     * without any network call. When the stream cannot be opened, the result is null, not a File.
     */
    public static File downloadIfNotExist(String url, String fileRelativePath, final DownloadListener downloadListener) throws Exception {
        File f = new File(Gdx.files.getExternalStoragePath() + fileRelativePath);
        if (!f.exists()) {
            // Takes the file name after the last slash for the progress message; for example
            // "/.../x/idle.png" gives "idle.png".
            String fileName = fileRelativePath.substring(fileRelativePath.lastIndexOf("/") + 1, fileRelativePath.length());
            if (downloadListener != null) {
                downloadListener.onDownload(String.format(
                        LanguagesManager.getInstance().getString(
                                "downloading_text_without_point")) + " " + fileName + " file..."
                );
            }
            f = downloadFile(url, fileRelativePath);
        }
        return f;
    }

    /**
     * Opens the URL and writes the stream to the external-storage path through
     * FileUtils.writeSdCard. It returns null when getStreamFromUrl returns null.
     */
    public static File downloadFile(String url, String fileRelativePath) throws Exception {

        // The random "?t=" value appears only in this log line; the request itself uses url
        // unchanged.
        Gdx.app.debug("NetUtils_downloadFile", url + "?t=" + Math.random() + " dirRelativeToRoot:" + fileRelativePath);
        File f = null;
        long startTime = System.currentTimeMillis();
        InputStream is = getStreamFromUrl(url);
        if (is != null) {
            String fileName = fileRelativePath.substring(fileRelativePath.lastIndexOf("/") + 1, fileRelativePath.length());
            // The path is split at its last slash into a folder and a name, for example
            // "/a/b/c.png" gives "/a/b" and "c.png".
            String dirName = fileRelativePath.substring(0, fileRelativePath.lastIndexOf("/"));
            f = FileUtils.writeSdCard(dirName, fileName, is);
            Gdx.app.debug("NetUtils_downloadFile", "---------------------------" + url
                    + " downloadTime:" + (System.currentTimeMillis() - startTime));
        }
        return f;

    }

    /**
     * Streams a zip from the URL and extracts it under path without keeping the archive. Entry
     * names are appended directly to path, so path needs a trailing separator. A file entry can be
     * written only if its parent folder exists, for example one created by an earlier directory
     * entry.
     */
    public static void downloadAndUnzipResources(String url, String path) throws IOException {
        InputStream is = null;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            is = getStreamFromUrl(url);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    String filename = ze.getName();
                    // A rejected name aborts the whole extraction; files already extracted stay on
                    // disk.
                    if (!isRelativeEntryName(filename)) {
                        throw new IOException("Zip entry outside destination: " + filename);
                    }
                    if (ze.isDirectory()) {
                        File f = new File(path + filename);
                        f.mkdirs();
                        continue;
                    } else {
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        try {
                            // The buffer is reused until read returns -1, which marks the end of
                            // the current entry, not of the archive.
                            fout = new FileOutputStream(path + filename);
                            while ((count = zis.read(buffer)) != -1) {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            if (fout != null) {
                                fout.close();
                            }
                        }
                    }
                } finally {
                    // Runs even when the entry throws, so the stream is positioned at an entry
                    // boundary before the error leaves the loop.
                    zis.closeEntry();
                }
            }
        } finally {
            // Close errors are swallowed so that they do not replace an exception already being
            // thrown from the loop.
            try {
                if (is != null) {
                    is.close();
                }
                if (zis != null) {
                    zis.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Accepts only names that stay under the destination: no leading slash or backslash, no
     * absolute path, and no ".." segment. For example "a/../b" is rejected, while "a/b..c" passes
     * because "b..c" is not exactly "..".
     */
    private static boolean isRelativeEntryName(String name) {
        if (name.startsWith("/") || name.startsWith("\\") || new File(name).isAbsolute()) {
            return false;
        }
        // Splits on both slash kinds, so "a\..\b" is rejected the same way as "a/../b".
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null, not an exception, when the URL is malformed or the connection object cannot be
     * made; in those cases an error dialog is posted to the render thread.
     */
    public static InputStream getStreamFromUrl(String url) throws IOException {
        URL urlObject = null;

        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e1) {

            // The dialog runs through postRunnable because this method usually runs on a download
            // thread, and UI changes belong to the render thread.
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    IsoGame.$().showOtherErrorDialogs(1, null);
                }
            });

        }
        HttpURLConnection urlConn = null;
        try {
            // When urlObject is null because parsing failed above, this yields null and the method
            // returns null further down.
            urlConn = (HttpURLConnection) (urlObject != null ? urlObject.openConnection() : null);
        } catch (IOException e1) {
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    IsoGame.$().showOtherErrorDialogs(4, "no internet connection");
                }
            });
        }
        // setConnParams must run before getInputStream connects, because request settings can no
        // longer be changed after connecting.
        try {
            if (urlConn != null) {
                setConnParams(urlConn);
            }
        } catch (ProtocolException e1) {

            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    IsoGame.$().showOtherErrorDialogs(4, "no internet connection");

                }
            });
        }
        if (urlConn != null) {
            // An error status or a timeout throws, so the download fails instead of passing for a
            // file.
            return new BufferedInputStream(urlConn.getInputStream());
        } else {
            return null;
        }
    }

    /**
     * Turns off local caching and sends no-cache headers so that servers and proxies return a
     * fresh copy. Called on an open, not yet connected connection; setRequestMethod throws
     * ProtocolException otherwise.
     */
    public static void setConnParams(HttpURLConnection urlConn) throws ProtocolException {
        urlConn.setDefaultUseCaches(false);
        urlConn.setAllowUserInteraction(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestMethod("GET");
        urlConn.setRequestProperty("Pragma", "no-cache");
        urlConn.setRequestProperty("Cache-Control", "no-cache");
        urlConn.setRequestProperty("Expires", "-1");
    }

    /**
     * Deletes depth first, so each folder is emptied before its own delete. The result reflects
     * only the top-level delete: a child that fails to delete leaves the folder non-empty and
     * returns false. A path that does not exist also returns false.
     */
    public static boolean clearDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                DataLoader.clearDir(new File(dir, children[i]));
            }
        }
        // The directory is now empty or this is a file so delete it
        return dir.delete();
    }

    /**
     * Returns true only when FileUtils.deleteFromSd completes without throwing; what it does with
     * the second argument is not shown here.
     */
    public static boolean deleteFile(String path) {
        boolean deleted = false;
        try {
            FileUtils.deleteFromSd(path, false);
            deleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }
}
