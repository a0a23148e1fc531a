/*
 * Builds a two-button dialog from the custom_dialog layout and reports presses through two
 * optional callback interfaces. The constructor inflates the layout, finds the title, icon,
 * message and button views, registers the dialog itself as click handler and installs the layout
 * as content. The setters then write into those stored views. onClick reads the listener fields
 * only at click time, so listeners can be set or replaced at any point before a press.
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

public class EliminatoriasDialog extends Dialog implements View.OnClickListener {
    public final static String TAG = "CustomDialog";

    private LayoutInflater mInflater;
    private View layout;
    private Context context;
    private TextView mMsg;

    private Button vPositiveButton;
    private PostiveButtonListener postitiveButtonDialogListener;

    private NegativeButtonListener negativeButtonDialogListener;

    public interface PostiveButtonListener {
        public void onPositiveButtonClick();
    }

    public interface NegativeButtonListener {
        public void onNegativeButtonClick();
    }

    private Button vNegativeButton;
    private TextView mTitle;
    private ImageView mIcon;

    /**
     * Every setter below writes into the views looked up here, so they depend on this constructor
     * having bound them to the inflated layout.
     */
    public EliminatoriasDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = mInflater.inflate(R.layout.custom_dialog, null);

        mTitle = (TextView) layout.findViewById(R.id.dialogTitle);
        mIcon = (ImageView) layout.findViewById(R.id.dialogLeftIcon);
        mMsg = (TextView) layout.findViewById(R.id.dialogContent);
        vPositiveButton = (Button) layout.findViewById(R.id.button1);
        vNegativeButton = (Button) layout.findViewById(R.id.button2);

        vPositiveButton.setOnClickListener(this);
        vNegativeButton.setOnClickListener(this);

        setContentView(layout);
    }

    public void setDialogIcon(int iconResourceId) {
        mIcon.setImageDrawable(this.context.getResources().getDrawable(iconResourceId));
    }

    /**
     * Puts the text into the layout's own title view instead of the window title; the int overload
     * resolves a string resource and routes through here.
     */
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

    /**
     * The positive button only calls its listener and leaves the dialog showing, so that listener
     * must dismiss it if needed. The negative button calls its listener first and then cancels the
     * dialog, so the dialog is still open while that callback runs. Either listener is skipped
     * when null.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                if (getPostitiveButtonDialogListener() != null) {
                    getPostitiveButtonDialogListener().onPositiveButtonClick();
                }
                break;
            case R.id.button2:
                if (getNegativeButtonDialogListener() != null) {
                    getNegativeButtonDialogListener().onNegativeButtonClick();
                }
                super.cancel();
            default:
                break;

        }
    }

    public PostiveButtonListener getPostitiveButtonDialogListener() {
        return postitiveButtonDialogListener;
    }

    public void setPostitiveButtonDialogListener(PostiveButtonListener postitiveButtonDialogListener) {
        this.postitiveButtonDialogListener = postitiveButtonDialogListener;
    }

    public NegativeButtonListener getNegativeButtonDialogListener() {
        return negativeButtonDialogListener;
    }

    public void setNegativeButtonDialogListener(NegativeButtonListener negativeButtonDialogListener) {
        this.negativeButtonDialogListener = negativeButtonDialogListener;
    }

}
