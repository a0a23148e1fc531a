/*
 * Implements ImageWorker.processBitmap by downloading over HTTP at the width and height fixed at
 * construction; callers that want another size can use the static downloadBitmap directly. The
 * body is read whole into memory, then decodeSampledBitmap decodes it twice. The first pass reads
 * only the bounds, so calculateInSampleSize can choose a power-of-two factor, and the second
 * decodes the pixels. Every failure ends in a logged warning and a null result, not an exception.
 */
package com.alteria.eliminatorias.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker that downloads its pictures over HTTP and decodes them sampled down to about the
 * size it was built with (never smaller than that size, when the picture is larger).
 */
public class ImageFetcher extends ImageWorker {

	private static final String tag = "ImageFetcher";

	/**
	 * Connect and read timeout in ms, as for the service requests.
	 */
	private static final int TIMEOUT = 30000;

	private final int imageWidth;

	private final int imageHeight;

	/**
	 * @param context the caller's context
	 * @param imageWidth the width the pictures are shown at
	 * @param imageHeight the height the pictures are shown at
	 */
	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		// ImageWorker calls this from a pool thread, so the blocking download does not hold up the
		// main thread.
		return downloadBitmap(url, imageWidth, imageHeight);
	}

	/**
	 * Downloads the picture at urlString and decodes it, sampled down by a power of two while it
	 * stays at least reqWidth x reqHeight. Blocks: call it off the main thread.
	 * @param urlString the picture's address
	 * @param reqWidth the width wanted
	 * @param reqHeight the height wanted
	 * @return the bitmap, or null when the download or the decoding failed
	 */
	public static Bitmap downloadBitmap(String urlString, int reqWidth, int reqHeight) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(TIMEOUT);
			urlConnection.setReadTimeout(TIMEOUT);
			in = urlConnection.getInputStream();
			// The body is buffered whole because the bytes are decoded twice, and a network stream
			// cannot be rewound for the second pass.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			Bitmap bitmap = decodeSampledBitmap(out.toByteArray(), reqWidth, reqHeight);
			if (bitmap == null) {
				Log.w(tag, "Could not decode the picture at " + urlString);
			}
			return bitmap;
		} catch (IOException e) {
			Log.w(tag, "Could not download " + urlString + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Nothing left to read from it
				}
			}
			// Runs after the return value is computed, on every path, including when the
			// connection was opened but getInputStream failed.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Reads the picture's size first, then decodes it with the sample size that fits.
	 */
	private static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight. For bytes that are not an image both are -1, the sample size stays 1 and the
		// second decode returns null.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		// Must be reset, or the second call would again return only the size.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * The largest power of two that keeps both sides at least the size wanted. Example: 1000x800
	 * for 300x300 gives 2 (500x400).
	 */
	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// The halves are tested so no side ever falls below the request. For 4000x3000 at
			// 500x500 the halves are 2000x1500: 1500/2 = 750 ≥ 500 gives 4, and 1500/4 = 375 stops
			// the loop, so the result is 4 (1000x750).
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

}
