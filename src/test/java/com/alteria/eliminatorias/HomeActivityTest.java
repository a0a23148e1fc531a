/*
 * Robolectric tests of HomeActivity that need no server. Each test gets a freshly set-up activity
 * from the field initializer, switches tabs through showTab, and checks action bar titles, the
 * match list, the standings order and the bold preferred team, all taken from the bundled
 * database. Screens are read with the texts helper, which lists the visible TextViews of the home
 * container in layout order.
 */
package com.alteria.eliminatorias;

import static com.alteria.eliminatorias.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.eliminatorias.fragments.FragmentPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start and the tabs that work from the pre-filled database alone: matches, standings and the
 * team preference.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts with its own activity; the
	 * preference test replaces it, and tearDown closes whichever one is current.
	 */
	private ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * Selects a tab, runs the queued main-thread work so the fragment transaction completes,
	 * checks that the action bar agrees, and returns the container whose visible child is that
	 * tab's screen.
	 */
	private View showTab(int tab) {
		HomeActivity home = controller.get();
		home.moveToTab(tab);
		// Without idling, the new tab's fragment would not yet be attached to the container.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tab, home.getSupportActionBar().getSelectedNavigationIndex());
		return home.findViewById(R.id.home_container);
	}

	@Test
	public void startsWithFourTabsAndTitlesFollowTheShownTab() {
		HomeActivity home = controller.get();
		assertEquals(4, home.getSupportActionBar().getTabCount());
		assertEquals("Goleadores", home.getSupportActionBar().getTabAt(3).getText());
		// Tab 0 is shown at start, so the title belongs to the news tab.
		assertEquals("Noticias", home.getSupportActionBar().getTitle());
		showTab(2);
		assertEquals("Posiciones", home.getSupportActionBar().getTitle());
	}

	@Test
	public void aMatchOpensInPlaceOfItsTabsListAndBackReturnsToTheList() {
		HomeActivity home = controller.get();
		// The first child of the matches list is a date group; the first match row inside it is
		// clicked.
		ViewGroup group = (ViewGroup) ((ViewGroup) showTab(1).findViewById(R.id.gamesLinearLayout)).getChildAt(0);
		group.findViewById(R.id.matchResultContainer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Partido", home.getSupportActionBar().getTitle());
		// The match screen replaces the list inside the same container, so its texts start with
		// the date heading.
		assertTrue(texts(home.findViewById(R.id.home_container)).startsWith("FECHA 1\n"));

		// The first back pops the match screen and restores the tab's title; the second has
		// nothing left to pop, so it finishes the activity.
		home.onBackPressed();
		assertEquals("Partidos", home.getSupportActionBar().getTitle());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void matchesTabListsTheTournamentDatesOfTheDatabase() {
		View screen = showTab(1);
		String shown = texts(screen);
		// (?s) lets .* span lines, so the four date headings must appear in order 1 to 4, with
		// anything between them.
		assertTrue(shown, shown.matches("(?s)FECHA 1\n.*FECHA 2\n.*FECHA 3\n.*FECHA 4\n.*"));
		// A played match shows both goal counts separated by three spaces; an unplayed one shows
		// underscores in their place.
		assertTrue(shown, shown.contains("Argentina\n4   1\nChile\n"));
		assertTrue(shown, shown.contains("Perú\n_   _\nUruguay\n"));
		ViewGroup group = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.gamesLinearLayout)).getChildAt(0);
		ImageView flag = (ImageView) group.findViewById(R.id.country1Flag);
		// The home flag of the first row must be drawn from the arg drawable resource.
		assertEquals(R.drawable.arg, shadowOf(flag.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void standingsRankByPointsThenGoalDifferenceThenGoals() {
		ViewGroup rows = (ViewGroup) showTab(2).findViewById(R.id.gamesLinearLayout);
		// Argentina, Colombia, Paraguay and Venezuela all have 4 points, so their order comes from
		// the tie-breakers alone.
		String[] expected = { "Uruguay 7", "Argentina 4", "Colombia 4", "Paraguay 4", "Venezuela 4", "Ecuador 3", "Perú 3",
				"Chile 3", "Bolivia 1" };
		// Exactly nine rows, one per team and no header row, so the index of each row is its rank.
		assertEquals(expected.length, rows.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			View row = rows.getChildAt(i);
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.countryName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.positionPoints)).getText());
		}
	}

	@Test
	public void chosenTeamShowsInThePreferenceSummaryAndIsBoldInTheStandings() {
		showTab(2);
		// Under Robolectric the menu click only records the intent, so the preference activity is
		// built from that intent by hand.
		shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(FragmentPreferences.class.getName(), started.getComponent().getClassName());

		ActivityController<FragmentPreferences> prefs = Robolectric.buildActivity(FragmentPreferences.class, started).setup();
		ListPreference myTeam = (ListPreference) prefs.get().findPreference(FragmentPreferences.PREF_MY_TEAM_KEY);
		// The value is set directly instead of through the list dialog; the summary must name the
		// chosen team right away.
		myTeam.setValue("Uruguay");
		assertEquals("Equipo seleccionado: Uruguay", myTeam.getSummary());
		prefs.pause().stop().destroy();

		// Home is rebuilt so that the standings are drawn again and read the stored team.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		ViewGroup rows = (ViewGroup) showTab(2).findViewById(R.id.gamesLinearLayout);
		TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.countryName);
		TextView second = (TextView) rows.getChildAt(1).findViewById(R.id.countryName);
		// Uruguay leads the standings, so the first row is bold and the second has either the
		// default typeface or a non-bold one.
		assertEquals(Typeface.BOLD, first.getTypeface().getStyle());
		assertTrue(second.getTypeface() == null || !second.getTypeface().isBold());
	}

}
