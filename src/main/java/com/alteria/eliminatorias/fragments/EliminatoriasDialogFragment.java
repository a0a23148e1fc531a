/*
 * Each static factory stores a dialog_id plus title, message and action values in the fragment's
 * arguments bundle, and onCreateDialog reads dialog_id back to build one of four custom dialogs,
 * so the choice survives the fragment being recreated from its arguments. The common dialog takes
 * string resource ids and finishes the host activity on its positive button, the one-button dialog
 * just dismisses, the two-button dialog opens a URI and records an action name in a private
 * preferences file before dismissing, and the progress dialog shows only a title. An id matching
 * no case yields a null dialog.
 */
package com.alteria.eliminatorias.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.widgets.EliminatoriasDialog;
import com.alteria.eliminatorias.widgets.EliminatoriasOneButtonDialog;
import com.alteria.eliminatorias.widgets.EliminatoriasProgresDialog;

public class EliminatoriasDialogFragment extends DialogFragment {

	/**
	 * These ids choose the case in onCreateDialog; ONE_BUTTON_DIALOG is 0, which is also what
	 * Bundle.getInt returns when dialog_id is absent.
	 */
	public static final int COMMON_DIALOG = 1;
	public static final int PROGRESS_DIALOG = 2;
	public static final int TWO_BUTTON_DIALOG = 3;
	public static final int ONE_BUTTON_DIALOG = 0;

	/**
	 * title and msg are string resource ids, stored as ints under the same keys the other
	 * factories use for strings, and read back with getInt only in the COMMON_DIALOG case.
	 */
	public static EliminatoriasDialogFragment newInstance(int title,
			int msg) {
		EliminatoriasDialogFragment frag = new EliminatoriasDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("msg", msg);
		args.putInt("dialog_id", COMMON_DIALOG);

		frag.setArguments(args);
		return frag;
	}

	/**Creates a new two button AlertDialog Fragment
	 * @param actionName the preference name marked as seen on the positive click
	 * @param title the title
	 * @param msg the message
	 * @param actionUri the URI for the implicit intent
	 * @return the Instance Dialog 
	 */
	public static EliminatoriasDialogFragment newTwoButtonDialogInstance(String actionName, String title, String msg, String actionUri) {
		EliminatoriasDialogFragment frag = new EliminatoriasDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialog_id", TWO_BUTTON_DIALOG);
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("actionName", actionName);
		args.putString("actionUri", actionUri);

		frag.setArguments(args);
		return frag;
	}


	public static EliminatoriasDialogFragment newOneButtonDialogInstance(String title, String msg) {
		EliminatoriasDialogFragment frag = new EliminatoriasDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialog_id", ONE_BUTTON_DIALOG);
		args.putString("title", title);
		args.putString("msg", msg);

		frag.setArguments(args);
		return frag;
	}

	public static EliminatoriasDialogFragment newProgressDialogInstance(String title) {
		EliminatoriasDialogFragment frag = new EliminatoriasDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialog_id", PROGRESS_DIALOG);
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// getArguments() is non-null only when the fragment came from one of the factories; a
		// bundle without dialog_id reads as 0 and builds the one-button dialog.
		int id = getArguments().getInt("dialog_id");
		Dialog newDialog = null;
		switch (id) {
		
		case ONE_BUTTON_DIALOG:
			final EliminatoriasOneButtonDialog obd = new EliminatoriasOneButtonDialog(
					getActivity(), R.style.CustomDialogTheme);
			obd.setDialogIcon(R.drawable.ic_launcher);
			obd.setTitle(getArguments().getString("title"));
			obd.setMessage(getArguments().getString("msg"));
			obd.setPostitiveButtonDialogListener(new EliminatoriasDialog.PostiveButtonListener() {
				
				public void onPositiveButtonClick() {
					// Dismissing the fragment also closes the dialog it owns.
					EliminatoriasDialogFragment.this.dismiss();
				}
			});
			newDialog = obd;
			break;
		case TWO_BUTTON_DIALOG:
			final EliminatoriasDialog tbd = new EliminatoriasDialog(
					getActivity(), R.style.CustomDialogTheme);
			tbd.setDialogIcon(R.drawable.ic_launcher);
			tbd.setTitle(getArguments().getString("title"));
			tbd.setMessage(getArguments().getString("msg"));
			// Held in final locals so the listener can still use them after onCreateDialog
			// returns.
			final String actionName = getArguments().getString("actionName");
			final String dialogPositiveActionUri = getArguments().getString("actionUri");
			tbd.setPostitiveButtonDialogListener(new EliminatoriasDialog.PostiveButtonListener() {
				
				public void onPositiveButtonClick() {
					
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dialogPositiveActionUri));
					// With FLAG_ACTIVITY_NO_HISTORY the opened activity is not kept in the back
					// stack once the user leaves it.
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					// If startActivity throws because nothing handles the URI, the preference
					// below is not written and the dialog stays open.
					startActivity(marketIntent);
					updateSharedPreferences(actionName);
					EliminatoriasDialogFragment.this.dismiss();
				}
			});
			newDialog = tbd;
			break;
		case COMMON_DIALOG:
			final EliminatoriasDialog ad = new EliminatoriasDialog(
					getActivity(), R.style.CustomDialogTheme);
			ad.setDialogIcon(R.drawable.ic_launcher);
			// getInt matches how newInstance stored these values as resource ids; the string-based
			// factories are read with getString instead.
			ad.setTitle(getArguments().getInt("title"));
			ad.setMessage(getArguments().getInt("msg"));
			ad.setPostitiveButtonDialogListener(new EliminatoriasDialog.PostiveButtonListener() {
				
				public void onPositiveButtonClick() {
					Log.i("FragmentAlertDialog", "Positive click!");
					// Finishes the whole host activity, not only the dialog.
					getActivity().finish();
				}
			});
			newDialog = ad;
			break;
		case PROGRESS_DIALOG:
			final EliminatoriasProgresDialog progressDialog = new EliminatoriasProgresDialog(
					getActivity(), R.style.CustomDialogTheme);
			progressDialog.setDialogIcon(R.drawable.ic_launcher);
			progressDialog.setTitle(getArguments().getString("title"));
			newDialog = progressDialog;
			break;
		default:
			break;
		}
		return newDialog;
	}
	
	/**Marks the action as seen in the update preferences file
	 * @param actionName the key name on the pref file
	 */
	protected void updateSharedPreferences(String actionName) {
		SharedPreferences shpr = getActivity()
				.getSharedPreferences(
						"com.alteria.eliminatorias.app_update_preferences",
						Context.MODE_PRIVATE);
		// Only the first positive click for a given name writes "seen"; later clicks leave the
		// stored value untouched, and commit() writes synchronously.
		if (!shpr.contains(actionName)) {
			shpr.edit().putString(actionName, "seen").commit();
		}
	}
}
