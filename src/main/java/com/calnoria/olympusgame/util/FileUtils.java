package com.calnoria.olympusgame.util;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on external storage (the "SD card"), whose root is Gdx.files.getExternalStoragePath().
 */
public class FileUtils {

	/**
	 * Copies the stream into dirName/fileName under the external storage root, creating the
	 * folders, and closes the stream. dirName is relative to the root, e.g.
	 * "/Android/data/com.calnoria.olympusgame/.cache/items". If the copy fails, the partly written
	 * file is deleted so it is not taken for a finished download, and the error is thrown.
	 */
	public static File writeSdCard(String dirName, String fileName, InputStream is) throws IOException {
		File dir = new File(Gdx.files.getExternalStoragePath() + dirName);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			is.close();
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, fileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
			os.close();
			os = null;
		} catch (IOException e) {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			file.delete();
			throw e;
		} finally {
			is.close();
		}
		return file;
	}

	/**
	 * Deletes a file, or a folder with everything in it. With relativeToSd the path is taken
	 * relative to the external storage root, otherwise as given. Throws if something stays.
	 */
	public static void deleteFromSd(String path, boolean relativeToSd) throws IOException {
		File file = relativeToSd ? new File(Gdx.files.getExternalStoragePath() + path) : new File(path);
		delete(file);
	}

	private static void delete(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + file);
		}
	}
}
