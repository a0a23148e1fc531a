/*
 * Checked service failure that carries a display title and message for the UI, given either as
 * strings or as string resource ids resolved through the Context.
 */
package com.alteria.eliminatorias.services.core;

import android.content.Context;

public class ServiceException extends Exception {
	
	private static final long serialVersionUID = -6727734480634635340L;

	private ServiceException(Context context, int titleResId, int msgResId, Throwable throwable) {
		super(throwable);
		displayTitle = context.getString(titleResId);
		displayMsg = context.getString(msgResId);
	}
	
	public ServiceException(Context context, int titleResId, int msgResId) {
		super(context.getString(msgResId));
		displayTitle = context.getString(titleResId);
		displayMsg = context.getString(msgResId);
	}

	/**
	 * This form sets no exception message or cause, so getMessage returns null; the text is only
	 * available through getDisplayTitle and getDisplayMsg.
	 */
	public ServiceException(Context context, String title, String msg) {
		this.displayTitle = title;
		this.displayMsg = msg;
	}

	private String displayTitle;
	
	private String displayMsg;

	public String getDisplayTitle() {
		return displayTitle;
	}

	public String getDisplayMsg() {
		return displayMsg;
	}

	
	
}
