package com.nornezo.promotion.utils;

import com.nornezo.platform.util.WasuLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a Serializable object in a file by Java serialization.
 */
public class File2ObjectUtils {
	private static final String TAG = "File2ObjectUtils";

	public static void writeToFile(String path, Object object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			WasuLog.e(TAG, "write " + path + ": " + e);
		}
	}

	/** The object kept in the file, null when there is none or it can't be read. */
	public static Object readFromFile(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				return in.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			WasuLog.e(TAG, "read " + file + ": " + e);
			return null;
		}
	}
}
