/*
 * A static registry: the add and remove methods change two lists, and each on... method passes the
 * event to every listener registered at that moment. Because the lists are static, a listener
 * stays registered, and reachable, until it is removed, even after the object that added it is
 * gone.
 */
package com.alteria.sharekit.fb;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered listener about Facebook sign-in and sign-out events. The listeners are
 * static, so they are shared by all the share kits of the process.
 */
public class SessionEvents {

	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();
	private static final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		// Duplicates are allowed: a listener added twice is called twice and needs two removes.
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	/**
	 * Calls onAuthFail with the error on each auth listener.
	 */
	public static void onLoginError(String error) {
		// Iterates over a copy, so a listener may remove itself, or add another, during the
		// callback without a ConcurrentModificationException.
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthFail(error);
		}
	}

	/**
	 * Calls onLogoutFinish on each logout listener.
	 */
	public static void onLogoutFinish() {
		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.onLogoutFinish();
		}
	}

	public interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}
}
