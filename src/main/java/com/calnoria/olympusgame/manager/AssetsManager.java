/*
 * Caches libGDX textures and texture atlases so that each path is loaded once, through a lazily
 * created singleton reached by $(). Separate maps hold general, shop item, farm contract, embedded
 * goal and downloaded goal textures, each filled on first request. When a load fails, the full
 * external path is handed to DataLoader.deleteFile and a shared placeholder texture is returned
 * without being cached, so the next request for that path tries the load again. Atlases and file
 * handles are resolved under "gfx/" plus the current layout folder, and fall back to the other
 * layout folder when the first one fails.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.util.SkinConstants;

import java.util.HashMap;
import java.util.Iterator;

public class AssetsManager {

    /**
     * Null until the first $() call, and null again after setInstanceNull.
     */
    private static AssetsManager instance;
    /**
     * Keyed by the path relative to external storage that was passed to getTexture;
     * disposeTextureMap releases every value and empties the map.
     */
    public HashMap<String, Texture> textureMap = new HashMap<String, Texture>();
    public HashMap<String, TextureAtlas> atlasMap = new HashMap<String, TextureAtlas>();
    /**
     * isShopItemDownloaded only reports whether a texture was loaded into this map, not whether a
     * file exists on disk.
     */
    public HashMap<String, Texture> shopItemsTextureMap = new HashMap<String, Texture>();
    /**
     * isFarmCOntractDownloaded reads this map the same way isShopItemDownloaded reads the shop
     * map.
     */
    public HashMap<String, Texture> farmContractTextureMap = new HashMap<String, Texture>();

    public HashMap<String, Texture> embeddedGoalImagesTextureMap = new HashMap<String, Texture>();
    /**
     * Keys are the part of the given path from "Android" onward, not the full path.
     */
    public HashMap<String, Texture> downloadedGoalImagesTextureMap = new HashMap<String, Texture>();

    /**
     * Built on first use by getParticleEffectAtlas.
     */
    private TextureAtlas particleEffectAtlas;
    /**
     * The placeholder is never put into any map, so none of the map dispose methods releases it.
     */
    public Texture noImageTexture;

    private AssetsManager() {

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AssetsManager $() {
        if (instance == null) {
            instance = new AssetsManager();
        }
        return instance;
    }

    /**
     * Only drops the reference, so the next $() builds a manager with empty maps; nothing the old
     * instance held is disposed here.
     */
    public static void setInstanceNull() {
        instance = null;
    }

    public TextureAtlas getParticleEffectAtlas() {
        if (particleEffectAtlas == null) {
            particleEffectAtlas = new TextureAtlas(Gdx.files.internal("gfx/particleEffect_/pack"));
        }
        return particleEffectAtlas;
    }

    public Texture getTexture(String filePath) {
        Texture texture = textureMap.get(filePath);

        if (texture == null) {
            try {

                // Gdx.files.external resolves against the external storage root, which is why the
                // failure branches delete getExternalStoragePath() + filePath.
                texture = new Texture(Gdx.files.external(filePath));
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                DataLoader.deleteFile(Gdx.files.getExternalStoragePath() + filePath);
                // Returning here skips the put, so the placeholder is never cached under this
                // path.
                texture = getNoImageTexture();
                return texture;
            } catch (Exception e) {
                e.printStackTrace();

                DataLoader.deleteFile(Gdx.files.getExternalStoragePath() + filePath);
                texture = getNoImageTexture();
                return texture;
            }

            textureMap.put(filePath, texture);
        }
        return texture;
    }

    public void disposeTextureMap() {
        Iterator<String> keys = textureMap.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();
            // Each texture is disposed first, and the map is cleared only afterwards, because
            // removing entries during this key iteration would break the iterator.
            textureMap.get(key).dispose();
        }
        textureMap.clear();
    }

    //***********************shop items**************************
    public boolean isShopItemDownloaded(String filePath) {
        Texture texture = shopItemsTextureMap.get(filePath);
        return texture != null;
    }

    public Texture getShopItemTexture(String filePath) {
        Texture texture = shopItemsTextureMap.get(filePath);

        if (texture == null) {
            try {

                texture = new Texture(Gdx.files.external(filePath));
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                DataLoader.deleteFile(Gdx.files.getExternalStoragePath() + filePath);
                texture = getNoImageTexture();
                return texture;
            } catch (Exception e) {
                e.printStackTrace();

                DataLoader.deleteFile(Gdx.files.getExternalStoragePath() + filePath);
                texture = getNoImageTexture();
                return texture;
            }

            shopItemsTextureMap.put(filePath, texture);
        }
        return texture;
    }


    //**************farmContracts*****************
    public boolean isFarmCOntractDownloaded(String filePath) {
        Texture texture = farmContractTextureMap.get(filePath);
        return texture != null;
    }

    public Texture getFarmContractTexture(String filePath) {
        Texture texture = farmContractTextureMap.get(filePath);

        if (texture == null) {
            try {
                texture = new Texture(Gdx.files.external(filePath));
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                DataLoader.deleteFile(Gdx.files.getExternalStoragePath() + filePath);
                texture = getNoImageTexture();
                return texture;
            } catch (Exception e) {
                e.printStackTrace();
                DataLoader.deleteFile(Gdx.files.getExternalStoragePath() + filePath);
                texture = getNoImageTexture();
                return texture;
            }

            farmContractTextureMap.put(filePath, texture);
        }
        return texture;
    }


    //***************************GOALS***************************
    public Texture getEmbededGoalImageTexture(String filePath) {
        Texture texture = embeddedGoalImagesTextureMap.get(filePath);

        if (texture == null) {
            try {
                // Reads bundled internal files, so unlike the external loaders a failure deletes
                // nothing and only falls back to the placeholder.
                texture = new Texture(Gdx.files.internal(filePath));
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                texture = getNoImageTexture();
                return texture;
            } catch (Exception e) {
                e.printStackTrace();
                texture = getNoImageTexture();
                return texture;
            }
            embeddedGoalImagesTextureMap.put(filePath, texture);
        }
        return texture;
    }

    public Texture getDownloadedGoalImageTexture(String filePath) {
        // The path must contain "Android", or indexOf returns -1 and substring throws; e.g.
        // "/storage/emulated/0/Android/data/x/g.png" becomes "Android/data/x/g.png".
        String s = filePath.substring(filePath.indexOf("Android"), filePath.length());
        Texture texture = downloadedGoalImagesTextureMap.get(s);

        if (texture == null) {
            try {
                texture = new Texture(Gdx.files.external(s));
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                DataLoader.deleteFile(Gdx.files.getExternalStoragePath() + s);
                texture = getNoImageTexture();
                return texture;
            } catch (Exception e) {
                e.printStackTrace();

                DataLoader.deleteFile(Gdx.files.getExternalStoragePath() + s);
                texture = getNoImageTexture();
                return texture;
            }

            downloadedGoalImagesTextureMap.put(s, texture);
        }
        return texture;
    }

    /**
     * Releases and empties both goal caches, the embedded map first and then the downloaded map.
     */
    public void disposeGoalTextures() {
        disposeEmbededGoalTextures();
        disposeDownloadedGoalTextures();
    }

    public void disposeEmbededGoalTextures() {
        Iterator<String> keys = embeddedGoalImagesTextureMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            embeddedGoalImagesTextureMap.get(key).dispose();
        }
        embeddedGoalImagesTextureMap.clear();
    }

    public void disposeDownloadedGoalTextures() {
        Iterator<String> keys = downloadedGoalImagesTextureMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            downloadedGoalImagesTextureMap.get(key).dispose();
        }
        downloadedGoalImagesTextureMap.clear();
    }


    //*************************ATLAS*********************************

    public void disposeAtlas(String url) {
        // Does nothing when no atlas is cached under this url.
        TextureAtlas atlas = atlasMap.get(url);
        if (atlas != null) {
            atlas.dispose();
            atlasMap.remove(url);
        }
    }

    public TextureAtlas getAtlas(String url) {
        TextureAtlas atlas = atlasMap.get(url);

        if (atlas == null) {
            try {
                // The url is appended directly after "gfx/" and the layout folder, so it must
                // carry any separator it needs.
                atlas = new TextureAtlas(Gdx.files.getFileHandle("gfx/" + SkinConstants.LAYOUT + url, Files.FileType.Internal));

            } catch (Exception e) {
                // Picks LAYOUT_LOW when the current layout is LAYOUT_HIGH and LAYOUT_HIGH
                // otherwise; if this second load also fails, the exception leaves the method and
                // nothing is cached.
                String s = (SkinConstants.LAYOUT == SkinConstants.LAYOUT_HIGH) ? SkinConstants.LAYOUT_LOW : SkinConstants.LAYOUT_HIGH;
                atlas = new TextureAtlas(Gdx.files.getFileHandle("gfx/" + s + url, Files.FileType.Internal));

            }
            // Cached under the bare url, so a fallback atlas is also what later calls with the
            // same url receive.
            atlasMap.put(url, atlas);
        }

        return atlas;
    }


    //**************************FILE HANDLE******************************
    public FileHandle getFile(String url) {
        // Uses exists() instead of catching an exception; when neither layout has the file, the
        // handle for the other layout is still returned.
        FileHandle file = Gdx.files.getFileHandle("gfx/" + SkinConstants.LAYOUT + url, Files.FileType.Internal);
        if (!file.exists()) {
            String s = (SkinConstants.LAYOUT == SkinConstants.LAYOUT_HIGH) ? SkinConstants.LAYOUT_LOW : SkinConstants.LAYOUT_HIGH;
            file = Gdx.files.getFileHandle("gfx/" + s + url, Files.FileType.Internal);
        }
        return file;
    }

    //noimg
    public Texture getNoImageTexture() {
        if (noImageTexture == null) {
            // Loaded once from internal storage; the loaders call this from their catch blocks, so
            // a failure here propagates to their callers.
            noImageTexture = new Texture(Gdx.files.getFileHandle("noimg.png", Files.FileType.Internal));
        }
        return noImageTexture;
    }

}
