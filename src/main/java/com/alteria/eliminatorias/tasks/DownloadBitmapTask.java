/*
 * Fetches one picture whole for a listener. execute(url) puts the task on the thread pool, and
 * doInBackground passes the URL to ImageFetcher.downloadBitmap with Integer.MAX_VALUE for both
 * sides. onPostExecute hands the bitmap, or null, to the listener given at construction.
 */
package com.alteria.eliminatorias.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alteria.eliminatorias.utils.bitmaps.ImageFetcher;

/**
 * Downloads and decodes one picture at its full size off the main thread, then hands it to the
 * listener on the main thread (null when the download or the decoding failed).
 */
public class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Receives the picture on the main thread.
	 */
	public interface BitmapDownloadListener {
		void onBitmapDownloaded(Bitmap bmp);
	}

	/**
	 * A requested size no picture exceeds, so the picture is not sampled down.
	 */
	private static final int FULL_SIZE = Integer.MAX_VALUE;

	private final BitmapDownloadListener listener;

	public DownloadBitmapTask(BitmapDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the download on the thread pool, so it does not wait behind the service tasks on the
	 * serial executor.
	 * @param url the picture's address
	 */
	public AsyncTask<String, Void, Bitmap> execute(String url) {
		// This overload takes a single String, so a call to execute(url) resolves to it rather
		// than to AsyncTask's varargs execute, which would run on the serial executor.
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// With both requested sides at Integer.MAX_VALUE, calculateInSampleSize never enters its
		// loop and returns 1.
		return ImageFetcher.downloadBitmap(params[0], FULL_SIZE, FULL_SIZE);
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		listener.onBitmapDownloaded(bmp);
	}

}
