/*
 * Shows a dialog with one confirm button, built from the dialog_one_button layout. It reuses
 * EliminatoriasDialog's positive-button callback type, so one listener implementation can serve
 * both dialogs. The constructor inflates the layout, binds the title, icon, message and button
 * views, and installs the layout. The title and message setters then write into those bound views.
 */
package com.alteria.eliminatorias.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.eliminatorias.R;

public class EliminatoriasOneButtonDialog extends Dialog implements View.OnClickListener {

	public final static String TAG = "EliminatoriasOneButtonDialog";

	private LayoutInflater mInflater;
	private View layout;
	private Context context;
	private TextView mMsg;

	private Button vPositiveButton;
	private EliminatoriasDialog.PostiveButtonListener postitiveButtonDialogListener;

	public interface NegativeButtonListener {
		public void onNegativeButtonClick();
	}

	private TextView mTitle;
	private ImageView mIcon;

	public EliminatoriasOneButtonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		layout = mInflater.inflate(R.layout.dialog_one_button, null);

		mTitle = (TextView) layout.findViewById(R.id.dialogTitle);
		mIcon = (ImageView) layout.findViewById(R.id.dialogLeftIcon);
		mMsg = (TextView) layout.findViewById(R.id.dialogContent);
		vPositiveButton = (Button) layout.findViewById(R.id.button1);

		vPositiveButton.setOnClickListener(this);

		setContentView(layout);
	}

	public void setDialogIcon(int iconResourceId){
		mIcon.setImageDrawable(this.context.getResources().getDrawable(iconResourceId));
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	/**
	 * Resolves the resource through the constructor's context and delegates to the CharSequence
	 * overload, so the text lands in the layout's title view rather than the window title.
	 */
	public void setTitle(int titleResId) {
		setTitle(context.getString(titleResId));
	}

	public void setMessage(String msg) {
		mMsg.setText(msg);
	}

	public void setMessage(int msgResId) {
		setMessage(context.getString(msgResId));
	}

	/**
	 * A press only calls the stored listener when one is set. Nothing here dismisses or cancels
	 * the dialog, so the listener or the caller has to close it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button1:
				if (getPostitiveButtonDialogListener() != null){
					getPostitiveButtonDialogListener().onPositiveButtonClick();
				}
				break;
			default:
				break;

		}
	}

	public EliminatoriasDialog.PostiveButtonListener getPostitiveButtonDialogListener() {
		return postitiveButtonDialogListener;
	}

	public void setPostitiveButtonDialogListener(EliminatoriasDialog.PostiveButtonListener postitiveButtonDialogListener) {
		this.postitiveButtonDialogListener = postitiveButtonDialogListener;
	}

}
