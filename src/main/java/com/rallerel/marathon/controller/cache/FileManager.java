/*
 * Resolves cache directories for four content types under an "app" folder, placed on external
 * storage when it is mounted and otherwise in the app's cache directory. getCacheDir(int) builds
 * and creates the directory, and the typed getters append a file name to it. clearCache deletes
 * all four trees, and readFile and writeByte do whole-file byte I/O, printing and swallowing
 * errors. The injected context must be set before the fallback path or the String overloads are
 * used.
 */
package com.rallerel.marathon.controller.cache;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.inject.Inject;

import org.json.JSONObject;

public class FileManager {
	public static final int CACHE_PDF = 1;
	public static final int CACHE_HTML = 2;
	public static final int CACHE_IMAGE = 3;
	public static final int CACHE_JSON = 4;

	/**
	 * Injected through javax.inject; it is null if the class is built without injection.
	 */
	@Inject
	Context context;

	public File getImageCacheFile(String fileName) {
		// Example: getImageCacheFile("a.png") with storage mounted gives <external>/app/img/a.png;
		// the directory is created, the file is not.
		String filePath = getCacheDir(CACHE_IMAGE).getAbsolutePath() + File.separator + fileName;
		return new File(filePath);
	}

	public File getPDFCacheFile(String fileName) {
		String filePath = getCacheDir(CACHE_PDF).getAbsolutePath() + File.separator + fileName;
		return new File(filePath);
	}

	public File getHtmlCacheFile(String fileName) {
		String filePath = getCacheDir(CACHE_HTML).getAbsolutePath() + File.separator + fileName;
		return new File(filePath);
	}

	public File getJsonCacheFile(String fileName) {
		String filePath = getCacheDir(CACHE_JSON).getAbsolutePath() + File.separator + fileName;
		return new File(filePath);
	}

	public File getCacheDir(int cacheType) {
		File cacheFile;
		String direcoryPath = "";

		if (cacheType == CACHE_HTML) {
			direcoryPath = "app" + File.separator + "htmls";
		} else if (cacheType == CACHE_PDF) {
			direcoryPath = "app" + File.separator + "pdfs";
		} else if (cacheType == CACHE_IMAGE) {
			direcoryPath = "app" + File.separator + "img";
		} else if (cacheType == CACHE_JSON) {
			direcoryPath = "app" + File.separator + "json";
		}

		// The mount state is checked on every call, so the same type can resolve to different
		// roots over time.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// if SD card exist
			cacheFile = new File(Environment.getExternalStorageDirectory(), direcoryPath);
		} else {
			// use cache directory of App
			cacheFile = new File(context.getCacheDir(), direcoryPath);
		}

		// Created on each lookup so callers can write straight into returned paths.
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}

		return cacheFile;
	}

	/**
	 * clear cached file
	 */
	public void clearCache() {
		// Each getCacheDir call creates the directory if missing, and deleteCacheDir then removes
		// it, so the folders are gone until the next lookup.
		try {
			deleteCacheDir(getCacheDir(CACHE_HTML));
			deleteCacheDir(getCacheDir(CACHE_IMAGE));
			deleteCacheDir(getCacheDir(CACHE_PDF));
			deleteCacheDir(getCacheDir(CACHE_JSON));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file in 1 KB chunks into memory; an empty file yields an empty array.
	 */
	public byte[] readFile(File file) {
		FileInputStream fin = null;
		byte[] buf = new byte[1024];
		ByteArrayOutputStream bout = null;
		byte[] raw = null;
		try {
			fin = new FileInputStream(file);
			bout = new ByteArrayOutputStream();
			int n;
			while ((n = fin.read(buf)) != -1) {
				bout.write(buf, 0, n);
			}
			raw = bout.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Stays null if the file is missing or a read fails, so callers must check for null.
		return raw;
	}

	/**
	 * Overwrites any existing file; failures are only printed, so the caller cannot tell the write
	 * failed.
	 */
	public void writeByte(byte[] buf, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(buf);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Both overloads skip the typed folders and the external-storage check and always use the
	 * internal app cache directory; the first uses the given context, the second the injected one.
	 */
	public File getCacheDir(Context context, String fileName) {
		return new File(context.getCacheDir(), fileName);
	}

	public File getCacheDir(String fileName) {
		return new File(context.getCacheDir(), fileName);
	}

	/**
	 * Reads one serialized object from the path cacheName; returns null if the file is absent or
	 * on any exception, including a failed cast.
	 */
	private Object load(String cacheName) {

		JSONObject entities = null;
		ObjectInputStream ois = null;
		File file = new File(cacheName);
		try {
			if (file.exists()) {
				ois = new ObjectInputStream(new FileInputStream(file));
				entities = (JSONObject) ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return entities;
	}

	/**
	 * Writes entities with Java serialization to cacheName, replacing the file; any exception is
	 * printed and swallowed.
	 */
	private void save(JSONObject entities, String cacheName) {

		ObjectOutputStream oos = null;

		try {
			oos = new ObjectOutputStream(new FileOutputStream(new File(cacheName)));
			oos.writeObject(entities);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes recursively: null returns at once, a plain file is deleted, and a directory has its
	 * contents removed depth first before itself.
	 */
	public void deleteCacheDir(File dir) throws IOException {
		if (null == dir)
			return;

		if (dir.isFile()) {
			dir.delete();
			return;
		}

		File[] files = dir.listFiles();
		// listFiles() returns null when the directory is missing or unreadable
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteCacheDir(file);
				} else {
					file.delete();
				}
			}
		}
		// Removed last because a directory can only be deleted once it is empty.
		dir.delete();
	}

}
