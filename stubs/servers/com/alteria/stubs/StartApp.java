/*
 * The README's start command, not part of the app: runs the app in its host here (Robolectric)
 * against the app server stand-in (ApiStubServer) and prints what each of the four tabs shows.
 */
package com.alteria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.eliminatorias.HomeActivity;
import com.alteria.eliminatorias.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command, not a test (surefire runs it only when named with -Dtest=StartApp):
 * starts the app server stand-in, launches HomeActivity in Robolectric, the app's host here, and
 * prints what each of the four tabs shows, one line per row of views; a flag or picture from the
 * app's resources shows as [name].
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiStubServer server = ApiStubServer.start();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		try {
			HomeActivity home = controller.get();
			for (int tab = 0; tab < 4; tab++) {
				home.moveToTab(tab);
				settle();
				StringBuilder out = new StringBuilder();
				print(home.findViewById(R.id.home_container), out);
				System.out.println("===== " + home.getSupportActionBar().getTitle() + " =====\n" + out);
			}
		} finally {
			controller.pause().stop().destroy();
			server.stop();
		}
	}

	/**
	 * Lets the app's background work (requests, pictures) finish and its results reach the screen.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup && !isRow((ViewGroup) view)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), out);
			}
		} else {
			String row = text(view).trim();
			if (!row.isEmpty()) {
				out.append(row).append('\n');
			}
		}
	}

	/**
	 * A row is a group of plain views only.
	 */
	private static boolean isRow(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ViewGroup) {
				return false;
			}
		}
		return true;
	}

	private static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "  ";
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			Drawable drawable = ((ImageView) view).getDrawable();
			int resId = shadowOf(drawable).getCreatedFromResId();
			return resId > 0 ? "[" + view.getResources().getResourceEntryName(resId) + "]  " : "[picture]  ";
		}
		StringBuilder row = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				row.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return row.toString();
	}

}
