/*
 * Static helpers for Robolectric tests. idleUntil polls a condition, draining the paused main
 * looper between short sleeps so that results posted by worker threads get delivered. texts walks
 * a view tree depth first, through collect, and gathers the text of each visible TextView. Both
 * run on the test thread.
 */
package com.alteria.eliminatorias;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the tests: waiting for the app's background work, and reading a screen's texts.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Runs the main looper until the condition holds, while background tasks (requests, pictures,
	 * database updates) go on in their threads; fails after ten seconds.
	 */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs what background tasks posted to the main thread, so the condition
			// sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition has failed, so a condition that
			// holds at the deadline still passes.
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				// A short sleep lets worker threads progress without a busy spin; an interrupt
				// becomes a test failure.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The texts of the visible TextViews under the view, one per line, in layout order.
	 */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone view drops its whole subtree, so the texts of hidden fragments never
		// appear.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView subclasses such as Button count as text and are not descended into.
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

}
