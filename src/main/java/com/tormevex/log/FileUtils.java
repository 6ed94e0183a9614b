/*
 * Static helpers for creating, checking and deleting files and for measuring space on external and
 * secondary storage. Every space query goes through getStatFs, which turns any failure into null,
 * and the query then returns 0 instead of failing. The secondary volume's root comes from the
 * SECONDARY_STORAGE environment variable, so those methods depend on it being set. Errors are
 * logged through Logger rather than thrown, and callers only see a null, false or 0 result.
 */
package com.tormevex.log;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

	/**
	 * Gives free space in megabytes as available blocks times block size divided by 1024 twice.
	 * For example, 1000 blocks of 4096 bytes gives 1000 × 0.00390625 = 3.90625. A null StatFs
	 * yields 0.
	 */
	public static float toMegabytes(StatFs statFs) {
		return statFs != null ? (statFs.getAvailableBlocks() * (statFs.getBlockSize() / 1024.0F / 1024.0F)) : 0;
	}

	public static File createFile(String filePath, String fileName) {
		// Missing parent directories are created first, then the empty file. If an exception
		// occurs after the File is built, that File is still returned. Only a failure before that
		// point, such as a null path, returns null. A null exception message is dropped, since
		// Logger skips empty messages.
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists())
				dir.mkdirs();
			file = new File(filePath, fileName);
			file.createNewFile();
		} catch (Exception e) {
			Logger.error("FileUtils", e.getMessage());
		}

		return file;
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String formatSize(float fileS) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Picks the first unit whose bound the value is below, scales by that power of 1024 and
		// keeps one decimal. For example, 1536 is not below 1024 but is below 1048576, so it gives
		// 1.5 with "K". Exactly 0 returns "0" with no unit.
		return fileS == 0 ? "0"
						: fileS < 1024
										? (df.format(fileS) + "B")
										: fileS < 1024 * 1024 ? (df.format(fileS / 1024.0) + "K")
														: fileS < 1024 * 1024 * 1024 ? (df.format(fileS / (1024.0 * 1024.0))+ "M") : (df.format(fileS / (1024.0 * 1024.0 * 1024.0)) + "G");
	}

	public static boolean exists(String filePath) {
		boolean result = false;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			result = file.exists();
		}
		return result;
	}

	public static String getSecondaryStoragePath() {
		// Null when the variable is unset; isSecondaryStorage then returns false, and the
		// secondary space queries get whatever getStatFs returns for it.
		return System.getenv("SECONDARY_STORAGE");
	}

	public static boolean deleteFile(String filePath) {
		boolean deleted = false;
		try {
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					// Directories and missing paths leave the result false.
					if (file.isFile()) {
						file.delete();
						deleted = true;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("FileUtils", e.getMessage());
		}
		return deleted;
	}

	/**
	 * Reports bytes, unlike getAvailableSpaceOf, which reports megabytes. Both counts are floats
	 * before multiplying, so block count times block size cannot overflow int.
	 */
	public static float getTotalExternalSpace() {
		float totalSpace = 0;
		StatFs sf = getStatFs(getExternalStoragePath());
		if (sf != null) {
			final float blockSize = sf.getBlockSize();
			final float totalBlocks = 1F * sf.getBlockCount();
			totalSpace = totalBlocks * blockSize;
		}
		return totalSpace;
	}

	public static boolean isSecondaryStorage(String filePath) {
		String secondaryPath = getSecondaryStoragePath();
		boolean yes = false;
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(secondaryPath)) {
			yes = false;
		} else {
			// This is a plain string prefix test, so any path whose text begins with the root
			// counts.
			yes = filePath.startsWith(secondaryPath);
		}
		return yes;
	}

	public static float getAvailableExternalSpace() {
		float availableSpace = 0;
		StatFs sf = getStatFs(getExternalStoragePath());
		if (sf != null) {
			final float blockSize = sf.getBlockSize();
			final float availCount = 1F * sf.getAvailableBlocks();
			availableSpace = availCount * blockSize;
		}
		return availableSpace;
	}

	/**
	 * Any exception while constructing StatFs is logged and turned into null, which each space
	 * query maps to 0.
	 */
	public static StatFs getStatFs(String filePath) {
		StatFs sf = null;
		try {
			sf = new StatFs(filePath);
		} catch (Exception e) {
			Logger.error("FileUtils", e.getMessage());
		}
		return sf;
	}

	public static float getTotalSecondarySpace() {
		float totalSpace = 0;
		StatFs sf = getStatFs(getSecondaryStoragePath());
		if (sf != null) {
			final float blockSize = sf.getBlockSize();
			final float totalBlocks = 1F * sf.getBlockCount();
			totalSpace = totalBlocks * blockSize;
		}
		return totalSpace;
	}

	/**
	 * The only space getter whose result is in megabytes rather than bytes.
	 */
	public static float getAvailableSpaceOf(String filePath) {
		StatFs sf = getStatFs(filePath);
		return toMegabytes(sf);
	}

	public static float getAvailableSecondarySpace() {
		float availableSpace = 0;
		StatFs sf = getStatFs(getSecondaryStoragePath());
		if (sf != null) {
			final float blockSize = sf.getBlockSize();
			final float availCount = 1F * sf.getAvailableBlocks();
			availableSpace = availCount * blockSize;
		}
		return availableSpace;
	}

}
