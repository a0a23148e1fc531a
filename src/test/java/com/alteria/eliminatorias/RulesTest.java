/*
 * Robolectric tests of the app's helpers and data classes, each built straight on the application
 * context with no activity. They cover a cancelled ServiceTask, the headers that
 * SectionListAdapter inserts, MatchData's state across time zones, PlayerData's age through Gson,
 * round trips through the database helpers, JsonParser on empty input and resource lookup by name.
 * A test that changes global state, such as the default time zone, restores it in a finally block.
 */
package com.alteria.eliminatorias;

import static com.alteria.eliminatorias.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alteria.eliminatorias.adapter.SectionListAdapter;
import com.alteria.eliminatorias.api.reponse.ApiResponse;
import com.alteria.eliminatorias.datatypes.MatchData;
import com.alteria.eliminatorias.datatypes.NewsData;
import com.alteria.eliminatorias.datatypes.PlayerData;
import com.alteria.eliminatorias.db.MatchesDb;
import com.alteria.eliminatorias.db.NewsDb;
import com.alteria.eliminatorias.db.TournamentDatesDb;
import com.alteria.eliminatorias.fragments.MatchesFragment.MatchState;
import com.alteria.eliminatorias.services.core.Action;
import com.alteria.eliminatorias.services.core.AsyncCallback;
import com.alteria.eliminatorias.services.core.JsonParser;
import com.alteria.eliminatorias.services.core.Param;
import com.alteria.eliminatorias.services.core.ParseResultException;
import com.alteria.eliminatorias.services.core.ServiceResult;
import com.alteria.eliminatorias.services.core.ServiceTask;
import com.alteria.eliminatorias.utils.TournamentDate;
import com.alteria.eliminatorias.utils.ViewUtils;
import com.alteria.eliminatorias.widgets.SectionListItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the jobs rest on: cancelled requests, the team list's section rows, match times in the
 * server's zone, players' ages, the stored rows, empty answers and pictures found by name.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The Robolectric application serves as the context for tasks, adapters, inflaters and
	 * databases.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aCancelledTaskReportsNothing() throws Exception {
		// The latch keeps the action blocked, so the cancel is sure to arrive while the task is
		// still running.
		final CountDownLatch release = new CountDownLatch(1);
		final List<String> reported = new ArrayList<String>();
		ServiceTask task = new ServiceTask(context, new Action<ApiResponse>() {
			public ApiResponse execute(Param... params) {
				return execute(Arrays.asList(params));
			}

			public ApiResponse execute(List<Param> params) {
				try {
					release.await();
				} catch (InterruptedException e) {
					// cancel(true) interrupts the wait
				}
				return new ApiResponse();
			}
		});
		task.setCallback(new AsyncCallback<ServiceResult>() {
			public void onSuccess(ServiceResult result) {
				reported.add("success");
			}

			public void onFailure(String title, String message, Throwable throwable) {
				reported.add("failure");
			}

			public void onFailure(int errorCode, String message) {
				reported.add("failure " + errorCode);
			}
		});
		// The task is started and then cancelled with interruption; the latch is released
		// afterwards so the background action can return.
		task.execute();
		task.cancel(true);
		release.countDown();
		// Once the status is FINISHED and the looper has been drained, neither callback may have
		// been called.
		idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(reported.toString(), reported.isEmpty());
	}

	@Test
	public void sectionRowsComeBeforeEachNewSectionAndOnlyItemClicksAreHandedOn() {
		ArrayList<SectionListItem> items = new ArrayList<SectionListItem>();
		items.add(new SectionListItem("Cabrera", "Arquero"));
		items.add(new SectionListItem("Techera", "Defensor"));
		items.add(new SectionListItem("Godín", "Defensor"));
		final List<Integer> clicked = new ArrayList<Integer>();
		SectionListAdapter adapter = new SectionListAdapter(LayoutInflater.from(context),
				new ArrayAdapter<SectionListItem>(context, android.R.layout.simple_list_item_1, items));
		adapter.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));

		// Each change of section adds a header: Arquero, Cabrera, Defensor, Techera, Godín gives 5
		// rows.
		assertEquals(5, adapter.getCount());
		assertEquals("Arquero", adapter.getItem(0));
		assertEquals("Defensor", adapter.getItem(2));
		// Header rows are disabled, so the list does not let them be chosen.
		assertFalse(adapter.isEnabled(2));
		// Item rows return their SectionListItem, while header rows return the section string.
		assertEquals("Godín", ((SectionListItem) adapter.getItem(4)).item);
		// Only the click on Godín at row 4 reaches the listener, and it arrives as 2, his index in
		// the wrapped adapter; the out-of-range -1 and the header at row 2 are dropped.
		adapter.onItemClick(null, null, -1, 0);
		adapter.onItemClick(null, null, 2, 0);
		adapter.onItemClick(null, null, 4, 0);
		assertEquals(Arrays.asList(2), clicked);
	}

	@Test
	public void matchStateReadsTheMatchTimeInTheServersZone() {
		TimeZone deviceZone = TimeZone.getDefault();
		// With the device on UTC, the stored wall-clock time is three hours off the GMT-03:00
		// clock, so reading it in the wrong zone would shift every state.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// A match started one hour ago is playing, one started three hours ago is played, and
			// one an hour ahead is still scheduled.
			assertEquals(MatchState.playing, stateOfMatchStartedHoursAgo(1));
			assertEquals(MatchState.played, stateOfMatchStartedHoursAgo(3));
			assertEquals(MatchState.scheduled, stateOfMatchStartedHoursAgo(-1));
		} finally {
			TimeZone.setDefault(deviceZone);
		}
	}

	/**
	 * A match whose stored time, read in the device's zone as the database's text is, is the server's
	 * wall clock (GMT-03:00) that many hours ago.
	 */
	private MatchState stateOfMatchStartedHoursAgo(int hours) {
		// Takes the current time in GMT-03:00 and subtracts the hours; a negative count moves it
		// into the future.
		Calendar server = Calendar.getInstance(TimeZone.getTimeZone("GMT-03:00"));
		server.add(Calendar.HOUR_OF_DAY, -hours);
		Calendar stored = Calendar.getInstance();
		// clear leaves no milliseconds or other leftover fields, so only the copied wall-clock
		// fields count.
		stored.clear();
		// Copies the server's wall-clock fields into a calendar in the device's zone, giving the
		// same local reading in a different instant.
		stored.set(server.get(Calendar.YEAR), server.get(Calendar.MONTH), server.get(Calendar.DAY_OF_MONTH),
				server.get(Calendar.HOUR_OF_DAY), server.get(Calendar.MINUTE), server.get(Calendar.SECOND));
		MatchData match = new MatchData("Uruguay", "Chile", -1, -1);
		match.setDate(stored);
		return match.getMatchPlayingState();
	}

	@Test
	public void aPlayerIsAYearYoungerUntilHisBirthday() {
		SimpleDateFormat birthFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar birth = Calendar.getInstance();
		// Exactly 25 years ago today gives 25; one day later the birthday has not come yet this
		// year, so the age is 24.
		birth.add(Calendar.YEAR, -25);
		assertEquals(25, ageOf(birthFormat.format(birth.getTime())));
		birth.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(24, ageOf(birthFormat.format(birth.getTime())));
		// A missing birth date gives age 0 rather than an exception.
		assertEquals(0, ageOf(null));
	}

	/**
	 * The age of a player read as the server's answer is: Gson sets the birth date.
	 */
	private static int ageOf(String birthDate) {
		JsonObject json = new JsonObject();
		// A null value is added as JSON null, so Gson leaves the birth date unset.
		json.addProperty("playerBirthDate", birthDate);
		return new Gson().fromJson(json, PlayerData.class).getPlayerAge();
	}

	@Test
	public void storedRowsKeepEachValueInItsColumn() throws Exception {
		Calendar kickOff = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds, so the stored time is exactly the minute that
		// is set.
		kickOff.clear();
		kickOff.set(2011, Calendar.OCTOBER, 12, 19, 0);
		MatchData match = new MatchData("Brasil", "Chile", -1, -1);
		match.setMatchId(901);
		match.setStadium("Estadio Nacional");
		match.setDate(kickOff);
		MatchesDb matches = new MatchesDb(context);
		// The row is stored under date number 5 and is fetched back by that same number.
		matches.createRow(5, match);
		assertEquals("Estadio Nacional", matches.fetchMatchesByDateNumber(5).get(0).matchStadium);
		// The date number and one team name, here the second team, are enough to remove the row.
		matches.deleteRow(5, "Chile");
		assertTrue(matches.fetchMatchesByDateNumber(5).isEmpty());
		matches.close();

		TournamentDatesDb dates = new TournamentDatesDb(context);
		// The second tournament date gets its title and one match; its shown date comes from that
		// match's kick-off.
		dates.updateRow(2, new TournamentDate(new LinkedList<MatchData>(Arrays.asList(match)), "Segunda fecha", 2));
		TournamentDatesDb.TournamentDateObj second = dates.fetchAllTournamentDates().get(1);
		dates.close();
		// The date follows the title, written as day/month/year of the kick-off.
		assertEquals("Segunda fecha 12/10/2011", second.tournamentDateTitle + " " + second.tournamentDate);

		// A news item with neither content nor picture is stored, and its row can be written out.
		NewsData news = new NewsData();
		news.setNewsId(7);
		news.setHeadline("Sin foto");
		news.setSummary("Solo texto");
		NewsDb newsDb = new NewsDb(context);
		newsDb.createRow(news);
		List<NewsDb.NewsDbEntity> stored = newsDb.fetchAllNews();
		newsDb.close();
		assertEquals(1, stored.size());
		// writeObject throws NotSerializableException if any field of the stored entity cannot be
		// serialized, which fails the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(stored.get(0));
	}

	@Test(expected = ParseResultException.class)
	public void anEmptyAnswerIsAParseError() throws Exception {
		// Zero bytes of input must raise ParseResultException; returning any response fails the
		// test.
		new JsonParser<ApiResponse>(ApiResponse.class).parse(new ByteArrayInputStream(new byte[0]));
	}

	@Test
	public void aPictureIsFoundByItsNameInTheApp() {
		ImageView flag = new ImageView(context);
		// The drawable is found from the name arg alone and set on the view.
		ViewUtils.loadImageResourceFromName(context, "arg", flag);
		assertEquals(R.drawable.arg, shadowOf(flag.getDrawable()).getCreatedFromResId());
	}

}
