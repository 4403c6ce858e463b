package com.ralbetec.ads.advertiser.util;

import android.util.Log;

import com.ralbetec.ads.advertiser.storage.FileStorage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Remembers per package whether the app's first launch came through a publisher's deep link. The
 * record is a file in FileStorage's data folder holding "1" (flagged) or "0".
 */
public final class PirateChecker {

	private static File recordFile(String packageName) {
		return new File(FileStorage.DATA_DIR + packageName, FileStorage.DATA_FILE_NAME);
	}

	public static boolean isRecorded(String packageName) {
		return recordFile(packageName).exists();
	}

	public static boolean isFlagged(String packageName) {
		try {
			return "1".equals(FileStorage.readFile(recordFile(packageName).getPath()));
		} catch (Exception e) {
			Log.e("PirateChecker", "Cannot read the record: " + e);
			return false;
		}
	}

	public static void record(String packageName, boolean flagged) {
		File file = recordFile(packageName);
		file.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(flagged ? "1" : "0");
			writer.close();
		} catch (IOException e) {
			Log.e("PirateChecker", "Cannot write the record: " + e);
		}
	}
}
