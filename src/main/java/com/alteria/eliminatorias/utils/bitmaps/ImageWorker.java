/*
 * Keeps one pending load per ImageView so a reused view shows only its latest picture. loadImage
 * records the new task in pendingLoads before starting it, and each task's onPostExecute checks it
 * is still the recorded one before touching the view. Subclasses only supply processBitmap, which
 * runs on a pool thread. Earlier tasks for the same view are not cancelled: they run to the end
 * and their result is dropped.
 */
package com.alteria.eliminatorias.utils.bitmaps;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures into ImageViews: processBitmap gets the picture off the main thread and the
 * bitmap is set on the view on the main thread. Loads run on AsyncTask's thread pool. When a view
 * is asked for another picture before the first arrives (a recycled list row), only the last
 * request is shown. A picture that could not be loaded leaves the view as it was.
 */
public abstract class ImageWorker {

	/**
	 * The latest load asked for each view. Only touched on the main thread.
	 */
	private final Map<ImageView, BitmapWorkerTask> pendingLoads = new WeakHashMap<ImageView, BitmapWorkerTask>();

	/**
	 * Starts loading the picture at url into imageView.
	 * @param url the picture's address
	 * @param imageView the view that shows it
	 */
	public void loadImage(String url, ImageView imageView) {
		BitmapWorkerTask task = new BitmapWorkerTask(url, imageView);
		// Putting the task in the map before starting it replaces any earlier task for this view,
		// so that earlier result fails the check in onPostExecute.
		pendingLoads.put(imageView, task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Gets the picture, off the main thread.
	 * @param url the picture's address
	 * @return the bitmap, or null when it could not be had
	 */
	protected abstract Bitmap processBitmap(String url);

	/**
	 * One picture load. It keeps its view weakly so a load does not hold a screen that is gone.
	 */
	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

		private final String url;

		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(String url, ImageView imageView) {
			this.url = url;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return processBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			// Identity check against the map: a task whose view has since been given to a newer
			// load, or whose view was collected, shows nothing. The WeakHashMap keys are weak as
			// well, so the map does not keep views alive either.
			if (imageView != null && pendingLoads.get(imageView) == this) {
				pendingLoads.remove(imageView);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

}
