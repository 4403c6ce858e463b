/*
 * Provides file helpers for external storage under fixed data directories. Before writing, the
 * storage must be mounted and have at least 10 MiB free. writeFile puts text under
 * DATA_DIR/<package name>, and readFile reads a file back as one string. Other helpers create
 * subdirectories, decode bitmaps, format byte counts and delete file trees. All paths are built
 * once, at class load, from Environment.getExternalStorageDirectory.
 */
package com.ralbetec.ads.advertiser.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public final class FileStorage {

	public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String DATA_DIR = EXTERNAL_ROOT + ".RalbetecGameSDK/data/";
	public static final String DATA_FILE_NAME = "aks9xasdn0859asd.dat";
	/**
	 * %1$s is a String.format placeholder, so callers must format this path before using it.
	 */
	public static final String SESSION_PATH = EXTERNAL_ROOT + "RalbetecSDK/data/%1$s.data/session.sdk";
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	private static final long MIN_FREE_BYTES = 10 * 1024 * 1024;
	
	private static boolean isStorageReady() {
		return isExternalStorageMounted() && isMounted()
				&& hasEnoughSpace();
	}
	
	private static boolean isMounted() {
	    String state = Environment.getExternalStorageState();
	    return state.equals(Environment.MEDIA_MOUNTED);
	}


	private static long getAvailableBytes() {
	    String dir = Environment.getExternalStorageDirectory().toString();
	    long avail = 0;
	    try {
	    	StatFs stats = new StatFs(dir);
	    	// The cast to long happens before the multiplication, so the product cannot overflow
	    	// int; for example, 3,000,000 blocks of 4096 bytes is 12,288,000,000 bytes. If StatFs
	    	// throws a RuntimeException, avail stays 0, which hasEnoughSpace treats as too little
	    	// space.
	    	avail = (long) stats.getAvailableBlocks()
	    			* stats.getBlockSize();
	    } catch (RuntimeException ignored) {
	    }
	    return avail;
	}


	private static boolean hasEnoughSpace() {
	    long avail = getAvailableBytes();
	    if (avail < MIN_FREE_BYTES) {
	    	return false;
	    }
	    return true;
	}

	private static boolean isExternalStorageMounted() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	public static boolean isUsable() {
		// Runs the same three checks as isStorageReady in a different order; && stops at the first
		// false.
		return (isExternalStorageMounted() && hasEnoughSpace() && isMounted());
	}
	
	private static void createDir(String dir) {
		File root = new File(DATA_DIR + dir);
		if (!root.exists() || !root.isDirectory()) {
			// mkdirs also creates any missing parent directories under DATA_DIR.
			root.mkdirs();
		}
	}
	
	private static Bitmap decodeBitmap(String path){
		Bitmap bitmap  = null;
		// The try-with-resources block closes the stream on every path. The method returns null
		// when opening fails or when BitmapFactory cannot decode the data.
		try (FileInputStream in = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private static String formatSize(long size) {
        String suffix = null;
        // Examples: 1,572,864 bytes gives "1.5MB" (up to two decimals). 1,536 bytes gives "1KB",
        // because integer division drops the remainder. 512 bytes gives "512B".
        if (size/(1024*1024) > 0) {
            suffix = "MB";
            float size1 =  size/(float) (1024 * 1024);
            DecimalFormat formatter = new DecimalFormat("#.##");
            return formatter.format(size1) + suffix;
        } else if (size/1024 > 0) {
            suffix = "KB";
            size /= 1024;
            return String.valueOf(size) + suffix;
        } else {
            return String.valueOf(size) + "B";
        }
    }
	
	/**
	 * Children are deleted first because File.delete removes only empty directories. Once a
	 * directory is deleted, isFile is false, so it is not deleted twice. A path that does not
	 * exist returns false.
	 */
	private static boolean deleteRecursively(File directory) {
		boolean success = true;
	    if (directory.exists()) {
	    	if (directory.isDirectory()) {
	    		for (File child : directory.listFiles()) {
	    			success &= deleteRecursively(child);
	    		}
	    		success &= directory.delete();
	    	}
	    	if (directory.isFile()) {
	    		success &= directory.delete();
	    	}
	    	if (!success) {
	    		Log.e(null, "Delete failed;");
	    	}
	    	return success;
	    }
	    Log.e(null, "File does not exist.");
	    return false;
	}
	
	private static void writeFile(Context context, String content, String fileName) {
		// Returns silently when storage is not ready, so callers cannot tell whether anything was
		// written.
		if (!isStorageReady()) {
			return;
		}
		File root = new File(DATA_DIR + context.getPackageName());
		if (!root.exists()) {
			root.mkdirs();
		}
		File file = new File(DATA_DIR + context.getPackageName(), fileName);
		try {
			// FileWriter without the append flag replaces any existing content of the file.
			FileWriter fWriter = new FileWriter(file);
			fWriter.write(content);
			fWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static String readStream(InputStream in) throws Exception{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    // readLine strips line terminators and the lines are joined with no separator, so "a\nb"
	    // comes back as "ab".
	    while((line = reader.readLine()) != null) {
	      sb.append(line);
	    }
	    return sb.toString();
	}
	
	public static String readFile(String filePath) throws Exception{
	    File fl = new File(filePath);
	    // A missing file yields an empty string rather than an exception.
	    if(!fl.exists()) {
	    	return "";
	    }
	    FileInputStream fin = new FileInputStream(fl);
	    String ret = readStream(fin);
	    fin.close();
	    return ret;
	}
	
	private static boolean fileExists(String filename) {
		return new File(filename).exists();
	}
	
}
