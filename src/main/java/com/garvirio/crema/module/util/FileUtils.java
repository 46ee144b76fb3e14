/*
 * Handles file work in two ways: the instance methods use the private app storage of the Activity
 * held from construction, and the static helpers work on plain files, cache URIs and name strings.
 * The instance methods check whether a file exists and save or load one Java-serialized object per
 * file. The static helpers stream-copy files, build a timestamped URI in the external cache
 * directory, and cut file names, paths and extensions out of strings. Failures are swallowed
 * rather than thrown: checks and copies return false, and object reads return null.
 */
package com.garvirio.crema.module.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {
	public static final String tag = "FileUtils";
	private Activity context;

	public FileUtils(Activity context) {
		this.context = context;
	}

	/**
	 * Probes for the file by opening and immediately closing it; any IOException, including a
	 * missing file, reports false.
	 */
	public boolean checkFile(String filename) {
		try {
			context.openFileInput(filename).close();
			return true;
		} catch (IOException ne) {
			Log.d(tag, filename + " File Existene false");
			return false;
		}
	}

	/**
	 * MODE_PRIVATE replaces any earlier content of the file. Errors are only printed, so the
	 * caller cannot tell whether the write succeeded.
	 */
	public void outputObjectFile(String filename, Object obj) {
		FileOutputStream fos = null;
		ObjectOutput oos = null;
		try {
			fos = context.openFileOutput(filename, Activity.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false if the source cannot be opened or any read or write fails; the input stream is
	 * closed in both cases.
	 */
	public static boolean copyFile(File fromFile, File toFile) {
		try {
			InputStream in = new FileInputStream(fromFile);
			try {
				return copyToFile(in, toFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, overwriting destFile; the output is closed
	 * even when a write throws.
	 */
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = inputStream.read(buf)) >= 0) {
					out.write(buf, 0, len);
				}
				return true;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only builds a URI named "tmp_" plus the current millisecond count; no file is created on
	 * disk.
	 */
	public static Uri createCacheFile(Context context) {
		File cacheDir = context.getExternalCacheDir();

		String filename = "tmp_" + String.valueOf(System.currentTimeMillis());
		File file = new File(cacheDir, filename);
		Uri result = Uri.fromFile(file);
		return result;
	}

	/**
	 * Returns null for a missing file, an I/O error or an unknown class, so a stored null cannot
	 * be told apart from a failure.
	 */
	public Object inputObjectFile(String filename) {
		ObjectInputStream ois = null;
		Object result = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(context.openFileInput(filename)));
			result = ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getFileNameFromURL(String url) {

		int t1 = url.lastIndexOf("/");
		int t2 = url.lastIndexOf("?");

		String result;
		if (t2 > t1)
			result = url.substring(t1 + 1, t2);
		else
			result = url.substring(t1 + 1);

		return result;
	}

	/**
	 * Adds a separator only when needed: ("dir", "a") and ("dir/", "a") both give "dir/a".
	 */
	public static String attatchPath(String path, String filename) {
		String absolPath;
		if (path.endsWith("/"))
			absolPath = path + filename;
		else
			absolPath = path + "/" + filename;

		return absolPath;
	}

	/**
	 * "Photo.JPG" gives "jpg". Returns null for names with no dot, with only a leading dot (i ==
	 * 0), or ending in a dot.
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
}
