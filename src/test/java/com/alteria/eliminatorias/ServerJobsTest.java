/*
 * Each test starts ApiStubServer, builds HomeActivity, and waits for the first-start work to
 * settle before acting. tearDown stops whatever is still running; tests that destroy the activity
 * or stop the server themselves null the field, so nothing is stopped twice. Screens are read
 * through shown and screen, which pick the one visible child of the home container, while rows and
 * click take list rows straight from the adapter. Background work is awaited with idleUntil, or,
 * for AsyncTask's serial queue, by queuing a marker task behind it.
 */
package com.alteria.eliminatorias;

import static com.alteria.eliminatorias.AppTestSupport.idleUntil;
import static com.alteria.eliminatorias.AppTestSupport.texts;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.eliminatorias.api.reponse.GetTeamResponse;
import com.alteria.eliminatorias.datatypes.MatchData;
import com.alteria.eliminatorias.datatypes.NewsData;
import com.alteria.eliminatorias.db.NewsDb;
import com.alteria.eliminatorias.fragments.EliminatoriasFragment;
import com.alteria.eliminatorias.fragments.MatchesFragment;
import com.alteria.eliminatorias.fragments.NewsFragment;
import com.alteria.eliminatorias.fragments.TeamFragment;
import com.alteria.eliminatorias.services.actions.GetTeamAction;
import com.alteria.eliminatorias.services.core.Param;
import com.alteria.stubs.ApiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The jobs that go to the server (the ApiStubServer stand-in), driven through HomeActivity: the
 * news fetched on a first start, the matches and top scorers refreshes, a match's cast, team and
 * player screens, the app configuration dialogs, and the toasts of the error paths; the screens
 * that the system restores, and answers that come after their screen is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * The headline that setUp waits for, proving the first news fetch has been stored and shown.
	 */
	private static final String NEWEST_HEADLINE = "Empate en Lima y Uruguay sigue arriba";

	private ApiStubServer server;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() throws IOException {
		server = ApiStubServer.start();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		// A first start fetches the news (none are stored) and the app configuration.
		idleUntil(() -> screen().contains(NEWEST_HEADLINE) && dialog() != null
				&& home.getSupportFragmentManager().findFragmentByTag("progress") == null);
	}

	@After
	public void tearDown() {
		// Null when a test has already destroyed the activity or stopped the server itself.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void newsAreFetchedStoredAndShownWithTheirPictures() {
		NewsDb db = new NewsDb(home);
		List<NewsDb.NewsDbEntity> stored = db.fetchAllNews();
		db.close();
		// All five fetched items are stored, and each carries its downloaded picture.
		assertEquals(5, stored.size());
		for (NewsDb.NewsDbEntity news : stored) {
			assertNotNull("picture of news " + news.newsId, news.image);
		}
		View newsScreen = shown();
		assertThat(screen(), containsString(NEWEST_HEADLINE + "\nDiario del Gol\n"));
		// The first carousel slot holds a decoded bitmap, so the picture downloads finished before
		// the check.
		assertTrue(((ImageView) newsScreen.findViewById(R.id.home_starred_news_1)).getDrawable() instanceof BitmapDrawable);
		// The three newest fill the carousel, the two others the list (newest first).
		ListView list = (ListView) newsScreen.findViewById(R.id.home_news_lst);
		assertEquals("Venezuela sorprende a la Argentina\nFútbol Sudamericano\n"
				+ "Arranca el camino a Brasil 2014\nDiario del Gol\n", rows(list));

		// Opening a list row shows its headline, update day, summary and body, and ends with the
		// source line.
		click(list, "Arranca el camino");
		assertTrue(screen(), screen().startsWith("Arranca el camino a Brasil 2014\nActualizado 06/10/2011\n"
				+ "Nueve selecciones buscan cuatro plazas y media.\nLas eliminatorias sudamericanas comienzan"));
		assertTrue(screen(), screen().endsWith("\nvia Diario del Gol\n"));
		ImageView picture = (ImageView) shown().findViewById(R.id.news_image);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void matchesRefreshSavesNewResultsAndTheStandingsFollow() {
		home.moveToTab(2);
		// Argentina after three dates: played, won, drawn, lost, goals for, against, points.
		assertThat(screen(), containsString("Argentina\n3\n1\n1\n1\n5\n3\n4\n"));
		home.moveToTab(1);
		// Match 401 has no result yet, so its score shows underscores.
		assertEquals("_   _", score(401));

		refresh();
		// The refresh stores a 1-2 result for 401, and Argentina's row gains one game, one win,
		// two goals for, one against and three points: 3,1,1,1,5,3,4 becomes 4,2,1,1,7,4,7.
		idleUntil(() -> "1   2".equals(score(401)));
		home.moveToTab(2);
		assertThat(screen(), containsString("Argentina\n4\n2\n1\n1\n7\n4\n7\n"));

		home.moveToTab(1);
		refresh();
		// A second refresh finds nothing new and reports that in a toast.
		idleUntil(() -> "Los datos están actualizados".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void matchOpensItsCastTheTeamAndThePlayer() {
		home.moveToTab(1);
		matchRow(101).performClick();
		ListView cast = (ListView) shown().findViewById(R.id.gameCastListView);
		// The cast is loaded in the background; the adapter holds 8 rows once the answer arrives.
		idleUntil(() -> cast.getAdapter() != null && cast.getAdapter().getCount() == 8);
		assertThat(screen(), containsString("FECHA 1\n"));
		// Team names are upper-cased on the match screen.
		assertThat(screen(), containsString("ARGENTINA\n4   1\nCHILE\n"));
		assertThat(rows(cast), containsString("Adrián Peluffo"));
		assertThat(rows(cast), containsString("Estadio Monumental"));
		assertThat(rows(cast), containsString("24'\nGol de Lucas Ferreyra de cabeza\n"));
		assertThat(rows(cast), containsString("75'\nSale Arturo Valdés, entra Humberto Soto\n"));

		// The home team's flag opens that team's screen.
		shown().findViewById(R.id.country1Flag).performClick();
		ListView team = (ListView) shown().findViewById(R.id.teamPlayersListView);
		idleUntil(() -> team.getAdapter() != null);
		String players = rows(team);
		assertThat(players, containsString("Alejandro Sosa"));
		// Birth date lines are removed so that each position header can be matched followed by its
		// players, in order.
		assertThat(players.replaceAll("Fecha de Nacimiento: .*\n", ""), containsString("Arquero\nSergio Romano\n"
				+ "Defensor\nPablo Zabala\nVolante\nJavier Mansilla\nDelantero\nGonzalo Ibarra\nLucas Ferreyra\n"));

		click(team, "Lucas Ferreyra");
		ImageView photo = (ImageView) shown().findViewById(R.id.playerPicture);
		// Waits until the player's photo has been downloaded and decoded.
		idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertThat(screen(), containsString("Lucas Ferreyra"));
		assertThat(screen(), containsString("Delantero"));
		// The height is shown with a decimal comma and the unit.
		assertThat(screen(), containsString("1,70 m"));
		assertEquals("4", ((TextView) shown().findViewById(R.id.playerGoalsScoredText)).getText().toString());

		// Another player shares his own name while his answer is still on its way.
		click(team, "Gonzalo Ibarra");
		// The fragment in the container is already the new player's, and it is read before his
		// answer comes back.
		EliminatoriasFragment player = (EliminatoriasFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
		assertEquals("Gonzalo Ibarra", player.getShareName());
	}

	@Test
	public void anActionAsksWithTheParamsOfEachCall() throws Exception {
		// One action instance is reused; the second call must send Uruguay rather than repeat
		// Argentina's params or return Argentina's answer.
		GetTeamAction action = new GetTeamAction(home);
		assertEquals("Argentina", action.execute(new Param("playerTeam", "Argentina")).getTeamData().getTeamName());
		GetTeamResponse second = action.execute(new Param("playerTeam", "Uruguay"));
		assertEquals("Uruguay", second.getTeamData().getTeamName());
	}

	@Test
	public void screensComeBackWhenTheSystemRestoresTheApp() {
		// Opens the first starred news item and keeps its headline to compare after the restore.
		home.findViewById(R.id.home_starred_news_1).performClick();
		String headline = ((TextView) shown().findViewById(R.id.news_title)).getText().toString();
		home.moveToTab(2);
		home.moveToTab(3);
		home.moveToTab(1);
		matchRow(101).performClick();
		shown().findViewById(R.id.country1Flag).performClick();
		Bundle state = new Bundle();
		// State is saved and the activity destroyed, as the system does; the field is nulled so
		// tearDown skips it if the rebuild fails.
		controller.saveInstanceState(state).pause().stop().destroy();
		controller = null;
		controller = Robolectric.buildActivity(HomeActivity.class).setup(state);
		// findViewById also searches hidden children, so the screen last opened on each tab must
		// have been rebuilt.
		View restored = controller.get().findViewById(R.id.home_container);
		assertEquals(headline, ((TextView) restored.findViewById(R.id.news_title)).getText().toString());
		assertNotNull(restored.findViewById(R.id.gameCastListView));
		assertNotNull(restored.findViewById(R.id.teamPlayersListView));
	}

	@Test
	public void leavingWhileTheNewScorersAreSavedEndsQuietly() throws Exception {
		home.moveToTab(3);
		refresh();
		// Waits until the refresh request queued on the serial executor has run.
		serialTasksDone();
		// The answer starts the database update, which waits behind this until it is let go.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		// Idling delivers the answer on the main thread, which queues the database update behind
		// the held task.
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		// The update has now run on the executor; its result is posted to the main looper but not
		// yet delivered.
		serialTasksDone();

		// The activity is destroyed before that result is delivered; the idle below delivers it,
		// and the test passes as long as nothing throws.
		controller.pause().stop().destroy();
		controller = null;
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newsPicturesThatArriveAfterLeavingAreDropped() {
		NewsData late = new NewsData();
		late.setNewsId(6);
		late.setHeadline("Última fecha");
		late.setSummary("Todo se define en casa");
		late.setImageUrl("http://test.example:8080/eliminatorias/images/news_1.png");
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool's completed count is taken first, so the wait below ends once the late picture
		// download has finished.
		long downloaded = pool.getCompletedTaskCount();
		// Starts the picture download for an item that is not on screen yet.
		NewsFragment.getInstance().processResult(Arrays.asList(late));

		controller.pause().stop().destroy();
		controller = null;
		// The download ends after the activity is gone; idling then hands its result to a
		// destroyed screen, which must not throw.
		idleUntil(() -> pool.getCompletedTaskCount() > downloaded);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the tasks queued on AsyncTask's serial executor so far have run. */
	private static void serialTasksDone() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time in order, so this marker runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	@Test
	public void topScorersRefreshReplacesTheList() {
		home.moveToTab(3);
		LinearLayout scorers = (LinearLayout) shown().findViewById(R.id.gamesLinearLayout);
		// Five scorers at first; the refresh adds a sixth and raises the leader's goals from 4 to
		// 5.
		assertEquals(5, scorers.getChildCount());
		assertThat(texts(scorers), containsString("1\nLuis Castro\n4\n"));

		refresh();
		idleUntil(() -> scorers.getChildCount() == 6);
		assertThat(texts(scorers), containsString("1\nLuis Castro\n5\n"));
		assertThat(texts(scorers), containsString("6\nTeófilo Zapata\n3\n"));
	}

	@Test
	public void appConfigShowsTheNoticeOnceAndThenTheUpdate() {
		// The notice dialog comes from the configuration fetched on the first start.
		DialogFragment notice = dialog();
		assertThat(dialogTexts(notice), containsString("Aviso"));
		notice.dismiss();

		// Once the notice has been seen, asking again shows the update dialog.
		home.doGetAppConfig();
		idleUntil(() -> dialog() != null && dialog() != notice);
		DialogFragment update = dialog();
		assertThat(dialogTexts(update), containsString("Nueva versión"));
		update.dismiss();

		// A third ask shows the update again and no notice, so the notice appears only once.
		home.doGetAppConfig();
		idleUntil(() -> dialog() != null && dialog() != update);
		assertThat(dialogTexts(dialog()), not(containsString("Aviso")));
		assertThat(dialogTexts(dialog()), containsString("Nueva versión"));
	}

	@Test
	public void unknownTeamAndStoppedServerGiveAToast() {
		// What EliminatoriasFragment.goToTeam does for a team the server does not know.
		home.setSecondaryFragmentVisible(2, TeamFragment.getFragmentInstance("Brasil"));
		home.moveToTab(2);
		// The server's error code and message reach the user as a toast in the form Error:code -
		// message.
		idleUntil(() -> "Error:2 - No se encontró el equipo Brasil".equals(ShadowToast.getTextOfLatestToast()));

		// With the server stopped, the refresh fails and the app's common service error string is
		// toasted.
		server.stop();
		server = null;
		home.moveToTab(1);
		refresh();
		String serviceError = home.getString(R.string.app_common_service_exception);
		idleUntil(() -> serviceError.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void refresh() {
		// Clicks the menu item the way the action bar would.
		shadowOf(home).clickMenuItem(R.id.action_refresh);
	}

	/** The view of the fragment shown (the others stay added, hidden). */
	private View shown() {
		ViewGroup container = (ViewGroup) home.findViewById(R.id.home_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return container.getChildAt(i);
			}
		}
		throw new AssertionError("no screen shown");
	}

	private String screen() {
		return texts(shown());
	}

	private DialogFragment dialog() {
		// Dialogs are added under the tag dialog, so this finds only the latest one.
		return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private static String dialogTexts(DialogFragment dialog) {
		// The dialog lives in its own window, not the activity's view tree, so its texts are read
		// from that window's decor view.
		return texts(dialog.getDialog().getWindow().getDecorView());
	}

	/** The texts of every row the list's adapter gives, laid out or not. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row each time, including rows that
			// are not on screen.
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/** Clicks the first row of the list whose texts hold the text. */
	private static void click(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				// performItemClick calls the list's item click listener with the row, position and
				// id, just as a tap would.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	private View matchRow(long matchId) {
		// Searches the matches fragment's view for the row tagged with that match.
		View row = findTagged(MatchesFragment.getInstance().getView(), matchId);
		assertNotNull("row of match " + matchId, row);
		return row;
	}

	private String score(long matchId) {
		return ((TextView) matchRow(matchId).findViewById(R.id.matchScoreButton)).getText().toString();
	}

	private static View findTagged(View view, long matchId) {
		// Match rows carry their MatchData as the tag; the first match found depth first wins.
		if (view.getTag() instanceof MatchData && ((MatchData) view.getTag()).getMatchId() == matchId) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findTagged(((ViewGroup) view).getChildAt(i), matchId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
