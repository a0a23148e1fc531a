/*
 * Runs caller-supplied database work on one response and then gives notice. The
 * UpdateDbBackgroundMethod from the constructor receives params[0] in doInBackground. The optional
 * listener from setListener is called in onPostExecute.
 */
package com.alteria.eliminatorias.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.alteria.eliminatorias.api.reponse.ApiResponse;

/**
 * Saves a response to the local database off the main thread, then tells its listener on the
 * main thread. A cancelled task does not call the listener.
 */
public class UpdateDbTask extends AsyncTask<ApiResponse, Void, Void> {

	/**
	 * The database work, run off the main thread.
	 */
	public interface UpdateDbBackgroundMethod {
		void updateDb(ApiResponse res);
	}

	/**
	 * Called on the main thread once the database work is done.
	 */
	public interface UpdateDbListener {
		void onDbUpdated();
	}

	private final UpdateDbBackgroundMethod backgroundMethod;

	/**
	 * Not final and may stay unset; onPostExecute checks for null. setListener must therefore be
	 * called before the task finishes for the notice to arrive.
	 */
	private UpdateDbListener listener;

	/**
	 * @param context the caller's context; the background method does the database work
	 * @param backgroundMethod what saves the response
	 */
	public UpdateDbTask(Context context, UpdateDbBackgroundMethod backgroundMethod) {
		this.backgroundMethod = backgroundMethod;
	}

	public void setListener(UpdateDbListener listener) {
		this.listener = listener;
	}

	/**
	 * Hands the first response given to execute to the background method.
	 */
	@Override
	protected Void doInBackground(ApiResponse... params) {
		// execute must be given at least one response. Only params[0] is read, and an empty
		// argument list throws ArrayIndexOutOfBoundsException here.
		backgroundMethod.updateDb(params[0]);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (listener != null) {
			listener.onDbUpdated();
		}
	}

}
