/*
 * Shows a title, icon and message from the progress_dialog layout with no buttons and no click
 * handling, so showing and closing it is left to the caller through the Dialog methods. The
 * constructor inflates the layout and binds the three views, which the setters then fill. The int
 * overloads resolve resources through the stored context.
 */
package com.alteria.eliminatorias.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.eliminatorias.R;

public class EliminatoriasProgresDialog extends Dialog {
	public final static String TAG = "CustomProgressDialog";

	private LayoutInflater mInflater;
	private View layout;
	private Context context;
	private TextView mMsg;

	private TextView mTitle;
	private ImageView mIcon;


	public EliminatoriasProgresDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		layout = mInflater.inflate(R.layout.progress_dialog, null);

		mTitle = (TextView) layout.findViewById(R.id.dialogTitle);
		mIcon = (ImageView) layout.findViewById(R.id.dialogLeftIcon);
		mMsg = (TextView) layout.findViewById(R.id.dialogContent);


		setContentView(layout);
	}

	/**
	 * Resources.getDrawable throws when the id does not name an existing resource.
	 */
	public void setDialogIcon(int iconResourceId){
		mIcon.setImageDrawable(this.context.getResources().getDrawable(iconResourceId));
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setTitle(int titleResId) {
		setTitle(context.getString(titleResId));
	}

	public void setMessage(String msg) {
		mMsg.setText(msg);
	}

	public void setMessage(int msgResId) {
		setMessage(context.getString(msgResId));
	}

}
