/*
 * Holds five optional strings describing an action (a name, a title, a message and two extra
 * values) as a plain Serializable bean with no validation; each field stays null until its setter
 * is called.
 */
package com.alteria.scoreboard.datatypes;

import java.io.Serializable;

public class ActionData implements Serializable {
	
	/**
	 * Keeps previously serialized instances readable; changing this value makes those streams fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 6363914560378720917L;
	
	private String actionName;
	private String actionTitle;
	private String actionMessage;
	private String actionExtra;
	private String actionExtra2;
	
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public String getActionTitle() {
		return actionTitle;
	}
	public void setActionTitle(String actionTitle) {
		this.actionTitle = actionTitle;
	}
	public String getActionMessage() {
		return actionMessage;
	}
	public void setActionMessage(String actionMessage) {
		this.actionMessage = actionMessage;
	}
	public String getActionExtra() {
		return actionExtra;
	}
	public void setActionExtra(String actionExtra) {
		this.actionExtra = actionExtra;
	}
	/**
	 * Lists four of the five fields; actionExtra2 does not appear in this text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActionData [actionName=");
		builder.append(actionName);
		builder.append(", actionTitle=");
		builder.append(actionTitle);
		builder.append(", actionMessage=");
		builder.append(actionMessage);
		builder.append(", actionExtra=");
		builder.append(actionExtra);
		builder.append("]");
		return builder.toString();
	}


	public String getActionExtra2() {
		return actionExtra2;
	}

	public void setActionExtra2(String actionExtra2) {
		this.actionExtra2 = actionExtra2;
	}
}
