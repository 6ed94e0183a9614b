/*
 * Loads bitmaps from the app's assets and writes bitmaps to files, then asks the media scanner to
 * index each saved file. saveBitmap is the PNG shortcut for saveBitmapAs, which creates the target
 * directory, compresses into a buffered stream and broadcasts the scan only after the stream is
 * closed. Loading reports failure by returning null, while saving lets IOException reach the
 * caller.
 */
package com.tormevex.log;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	public static Bitmap loadAssetBitmap(Context context, String imagePath) {
		Bitmap bitmap = null;
		AssetManager am = context.getResources().getAssets();
		InputStream inStream = null;
		try {
			inStream = am.open(imagePath);
			// decodeStream can itself return null for data it cannot decode, so a null result
			// covers both read and decode failures.
			bitmap = BitmapFactory.decodeStream(inStream);
		} catch (Exception e) {
			Logger.error("ImageUtils", e.getMessage());
		} finally {
			try {
				inStream.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public static void saveBitmap(Context context, String saveFilePath, Bitmap bitmap) throws IOException {
		saveBitmapAs(context, saveFilePath, bitmap, Bitmap.CompressFormat.PNG, 100);
	}

	public static void saveBitmapAs(Context context, String saveFilePath, Bitmap bitmap, Bitmap.CompressFormat format,
					int quality) throws IOException {
		if (bitmap != null) {
			// The directory is everything before the last separator. For a path with no separator,
			// lastIndexOf returns -1 and substring throws.
			String saveFileDir = saveFilePath.substring(0, saveFilePath.lastIndexOf(File.separator));
			File dirFile = new File(saveFileDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(saveFilePath));
			try {
				bitmap.compress(format, quality, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
			// Reached only when compressing, flushing and closing all succeeded, since any
			// exception leaves the method before this point.
			if (context != null) {
				broadcastMediaScan(context, saveFilePath);
			}
		}
	}

	private static void broadcastMediaScan(Context context, String saveFilePath) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(saveFilePath)));
		context.sendBroadcast(intent);
	}

}
