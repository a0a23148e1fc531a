/*
 * A subclass supplies doExecute; a caller builds it with or without a loading message, sets the
 * callback, then runs execute with Params. onPreExecute shows the dialog, doInBackground traps a
 * ServiceException into the exception field, and onPostExecute dismisses the dialog before
 * choosing the callback path, so the dialog is gone whichever way the task ends.
 */
package com.alteria.eliminatorias.services.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alteria.eliminatorias.api.reponse.ApiResponse;
import com.alteria.eliminatorias.widgets.EliminatoriasProgresDialog;

/**
 * Runs doExecute off the main thread and reports to its AsyncCallback on the main thread:
 * onSuccess for a result with code 1, onFailure(code, message) for any other code and
 * onFailure(title, message, exception) when doExecute throws a ServiceException. Nothing is
 * reported once the task is cancelled.
 */
public abstract class Task<R extends ApiResponse> extends AsyncTask<Param, Void, R> {

	private static final String tag = "Task";

	/**
	 * Marks a task built without a loading message, which shows no progress dialog.
	 */
	private static final int NO_LOADING_MESSAGE = 0;

	private final Context context;

	private final int resId;

	/**
	 * Must be set before the task finishes, since onPostExecute calls it without a null check.
	 */
	private AsyncCallback<R> callback;

	/**
	 * Set in the background when doExecute throws, read in onPostExecute.
	 */
	private volatile ServiceException exception;

	private EliminatoriasProgresDialog progressDialog;

	/**
	 * A task that shows no progress dialog.
	 * @param context
	 */
	public Task(Context context) {
		this(context, NO_LOADING_MESSAGE);
	}

	/**
	 * A task that shows a progress dialog while it runs.
	 * @param context the context that shows the dialog
	 * @param resId string resource of the loading message, the dialog's title
	 */
	public Task(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}

	public void setCallback(AsyncCallback<R> callback) {
		this.callback = callback;
	}

	/**
	 * The work of the task, run off the main thread.
	 * @param params the params given to execute
	 * @return the result handed to the callback
	 * @throws ServiceException reported through onFailure(title, message, exception)
	 */
	protected abstract R doExecute(Param... params) throws ServiceException;

	@Override
	protected void onPreExecute() {
		if (resId != NO_LOADING_MESSAGE) {
			showProgressDialog();
		}
	}

	@Override
	protected R doInBackground(Param... params) {
		try {
			// Only ServiceException is caught; any other exception from doExecute is not caught
			// here.
			return doExecute(params);
		} catch (ServiceException e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(R result) {
		dismissProgressDialog();
		// The exception is checked first, since result is null when it is set.
		if (exception != null) {
			callback.onFailure(exception.getDisplayTitle(), exception.getDisplayMsg(), exception);
		} else if (result.getRespondeCode() == ApiResponse.RESPONSE_OK) {
			callback.onSuccess(result);
		} else {
			// For any code other than RESPONSE_OK, the server's code and message are handed over
			// as they came.
			callback.onFailure(result.getRespondeCode(), result.getResponseMsg());
		}
	}

	@Override
	protected void onCancelled() {
		// The dialog is closed here because onPostExecute does not run for a cancelled task.
		dismissProgressDialog();
	}

	/**
	 * The task goes on without a dialog when the context cannot show one (for example an
	 * activity that is gone).
	 */
	private void showProgressDialog() {
		try {
			// The resource class is named in full: R is this class's type parameter.
			progressDialog = new EliminatoriasProgresDialog(context, com.alteria.eliminatorias.R.style.CustomDialogTheme);
			progressDialog.setDialogIcon(com.alteria.eliminatorias.R.drawable.ic_launcher);
			progressDialog.setTitle(resId);
			progressDialog.show();
		} catch (RuntimeException e) {
			Log.w(tag, "Could not show the progress dialog: " + e);
			// Left null so dismissProgressDialog has nothing to close.
			progressDialog = null;
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// The window of the dialog is already gone with its activity
				Log.w(tag, "Could not dismiss the progress dialog: " + e);
			}
			// Cleared so a later dismiss call does nothing.
			progressDialog = null;
		}
	}

}
