/*
 * Shows the tournament's matches grouped by tournament date, built from two local databases, and
 * refreshes them from a remote service. loadData reads every stored tournament date and turns each
 * of its matches into a MatchData. It then inflates one group view per date, with one row per
 * match, and scrolls to the bottom. doSpecificTaskStart starts a ServiceTask whose result arrives
 * in onSuccess; when the server's last-update time is later than the one kept in the app's
 * key-values, an UpdateDbTask writes the matches through saveToDb, the stored time is advanced,
 * the list is rebuilt and the host HomeActivity reloads its matches. Tapping a match row calls
 * goToMatch with that row's MatchData.
 */
package com.alteria.eliminatorias.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alteria.eliminatorias.EliminatoriasApplication;
import com.alteria.eliminatorias.HomeActivity;
import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.api.reponse.ApiResponse;
import com.alteria.eliminatorias.api.reponse.GetMatchesResponse;
import com.alteria.eliminatorias.datatypes.MatchData;
import com.alteria.eliminatorias.db.MatchesDb;
import com.alteria.eliminatorias.db.TournamentDatesDb;
import com.alteria.eliminatorias.services.actions.GetMatchesAction;
import com.alteria.eliminatorias.services.core.AsyncCallback;
import com.alteria.eliminatorias.services.core.ServiceResult;
import com.alteria.eliminatorias.services.core.ServiceTask;
import com.alteria.eliminatorias.tasks.UpdateDbTask;
import com.alteria.eliminatorias.utils.AppUtils;
import com.alteria.eliminatorias.utils.TournamentDate;
import com.alteria.eliminatorias.utils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MatchesFragment extends EliminatoriasFragment implements View.OnClickListener, AsyncCallback<ServiceResult> {
	protected static String tag = "MatchesFragment";

	/**
	 * Single shared instance handed out by getInstance; onDestroy clears it so the next call
	 * builds a fresh fragment.
	 */
	private static MatchesFragment mInstance = null;
	private LayoutInflater mInflater;
	private static final String MATCHES_LAST_UPDATE = "MATCHES_LAST_UPDATE";

	private ServiceTask mTask;
	private UpdateDbTask updateDbTask;
	private MatchesDb matchesDb;
	private TournamentDatesDb tournamentDatesDb;
	/**
	 * Number of scored matches, added to on each loadData pass and only used in a log line.
	 */
	private int mMatchesPlayed;

	/**
	 * Pattern of the last-update time kept under MATCHES_LAST_UPDATE; onSuccess both parses the
	 * stored text and writes the server time with it, so one pattern must serve both.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * Heading date of each match group; with no locale given, the month name follows the device's
	 * default locale.
	 */
	private SimpleDateFormat tournamentDateFormat = new SimpleDateFormat("dd 'de' MMMM yyyy");

	public enum MatchState {
		played, playing, scheduled, no_date
	}

	public MatchesFragment() {
	}

	public final static MatchesFragment getInstance() {
		if (mInstance == null) {
			mInstance = new MatchesFragment();
		}
		return mInstance;
	}

	@Override
	public int getInitSelectedTab() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate");
		// Kept because loadMatchGroup and findMatchViewInGroup inflate views outside onCreateView.
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRetainInstance(false);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		return inflater.inflate(R.layout.partidos, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i(tag, "onViewCreated");
		// The list is built here because loadData looks its containers up through getView(), which
		// is only set once the view exists.
		loadData();
	}

	@Override
	public String getShareImageUrl() {
		return "http://test.example/eliminatorias/images/partidos.png";
	}

	@Override
	public String getShareMsg() {
		return "Sigue los partidos de la próxima fecha con Eliminatorias Brasil 2014";
	}

	private void doGetMatches() {
		// An AsyncTask can run only once, so a finished task is replaced by a new one. A pending
		// or running one is left alone, so repeated starts do not stack requests.
		if (mTask == null || mTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mTask = new ServiceTask(getActivity(), new GetMatchesAction(getActivity()));
			mTask.setCallback(this);
			EliminatoriasApplication app = (EliminatoriasApplication) getActivity().getApplication();
			mTask.execute(app.getLangParam(), app.getVersionNameParam());
		} else if (mTask.getStatus().equals(AsyncTask.Status.PENDING) || mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			Log.i(tag, "The task was already started and it is pending or running");
		}

	}

	/**
	 * Adds one group per tournament date, with rows in list order, titled with the date number and
	 * dated with the earliest match time found; matches with no date are skipped for the heading,
	 * and if none has a date the heading date keeps its inflated text.
	 */
	private void loadMatchGroup(TournamentDate td, LinearLayout matchGroupViewParent) {
		View matchGroupView = mInflater.inflate(R.layout.match_group, null);
		Calendar tournamentDateDate = null;
		int i = 0;
		LinkedList<MatchData> results = td.getMatchResults();
		for (MatchData matchResult : results) {
			Log.d(tag, "Loading match result for " + matchResult.toString());
			// The running index decides the row shading in findMatchViewInGroup.
			View matchView = findMatchViewInGroup(matchGroupView, i);
			loadMatchResult(matchResult, matchView);
			if (matchResult.getDate() != null) {
				if (tournamentDateDate == null) {
					tournamentDateDate = matchResult.getDate();
				} else if (matchResult.getDate().before(tournamentDateDate)) {
					tournamentDateDate = matchResult.getDate();
				}
			}
			i++;
		}

		TextView matchgroupTitle = (TextView) matchGroupView.findViewById(R.id.matchGroupTitle);
		TextView matchgroupDate = (TextView) matchGroupView.findViewById(R.id.matchGroupDate);
		matchgroupTitle.setText(("Fecha " + td.getDateNumber()).toUpperCase());
		if (tournamentDateDate != null) {
			String date = tournamentDateFormat.format(tournamentDateDate.getTime());
			matchgroupDate.setText(date);
		}
		matchGroupViewParent.addView(matchGroupView);
	}

	private void loadMatchResult(MatchData matchResult, View matchView) {
		Log.d(tag, "Loading match result " + matchResult.toString());

		TextView country1Name = (TextView) matchView.findViewById(R.id.country1Name);
		TextView country2Name = (TextView) matchView.findViewById(R.id.country2Name);
		country1Name.setText(matchResult.getCountry1Name());
		country2Name.setText(matchResult.getCountry2Name());
		Button score = (Button) matchView.findViewById(R.id.matchScoreButton);
		// Both scores go in one button, separated by three spaces.
		score.setText(matchResult.getCountry1ScoreString() + "   " + matchResult.getCountry2ScoreString());

		ImageView country1Flag = (ImageView) matchView.findViewById(R.id.country1Flag);
		country1Flag.setImageDrawable(loadImageFromCountryName(matchResult.getCountry1Name()));
		ImageView country2Flag = (ImageView) matchView.findViewById(R.id.country2Flag);
		country2Flag.setImageDrawable(loadImageFromCountryName(matchResult.getCountry2Name()));

		// onClick reads this MatchData back when the clicked view's id is matchResultContainer.
		matchView.setTag(matchResult);
		matchView.setOnClickListener(this);
	}

	/**
	 * For each stored tournament date, fetches its matches, skips a date that has none, copies
	 * each row into MatchData, counts the scored ones and appends one group. Both databases are
	 * opened here and closed in finally, even when a step throws.
	 */
	private void loadData() {
		try {
			matchesDb = new MatchesDb(this.getActivity());
			tournamentDatesDb = new TournamentDatesDb(this.getActivity());
			LinearLayout matchGroupView = (LinearLayout) getView().findViewById(R.id.gamesLinearLayout);
			List<TournamentDatesDb.TournamentDateObj> tournamentDates = tournamentDatesDb.fetchAllTournamentDates();
			for (TournamentDatesDb.TournamentDateObj tournamentDateObj : tournamentDates) {
				List<MatchesDb.Match> matches = matchesDb.fetchMatchesByDateNumber(tournamentDateObj.matchDateNumber);
				if (matches != null && matches.size() > 0) {
					LinkedList<MatchData> matchResults = new LinkedList<MatchData>();
					for (MatchesDb.Match match : matches) {
						MatchData mr = new MatchData(tournamentDateObj.matchDateNumber, match.country1Name, match.country2Name, match.country1Score,
								match.country2Score);
						mr.setMatchId(match.matchId);
						mr.setCity(match.matchCity);
						mr.setMatchCountry(match.matchCountry);
						mr.setReferee(match.matchReferee);
						mr.setStadium(match.matchStadium);
						// Date text of length 0 or 1 counts as missing and leaves the MatchData
						// date unset.
						if (match.matchDate != null && match.matchDate.length() > 1) {
							mr.setDate(ViewUtils.getDateFromText(match.matchDate));
						}
						matchResults.add(mr);
					}
					TournamentDate td = new TournamentDate(matchResults, tournamentDateObj.tournamentDateTitle, tournamentDateObj.matchDateNumber);
					mMatchesPlayed += getPlayedMatchesNumber(matchResults);
					loadMatchGroup(td, matchGroupView);
				} else {
					Log.i(tag, "This tournament date doesn't have any matches, not including. ");
				}
			}
			Log.i(tag, "The are " + mMatchesPlayed + " matches with score in local db");
			// Posted so the scroll runs on the UI thread after the new groups are laid out,
			// letting it reach the real bottom.
			final ScrollView sv = (ScrollView) getView().findViewById(R.id.gamesScrollView);
			sv.post(new Runnable() {
				public void run() {
					sv.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		} catch (Exception e) {
			// The list stays as far as it was built; the databases are closed below
			Log.e(tag, "Could not load the matches", e);
		} finally {
			if (matchesDb != null) {
				matchesDb.close();
			}
			if (tournamentDatesDb != null) {
				tournamentDatesDb.close();
			}
		}

	}

	/**
	 * The drawable is named by the first three letters of the country name, lowercased, within the
	 * app package; for example "Brasil" gives "bra". A name shorter than three characters throws
	 * from substring.
	 */
	private Drawable loadImageFromCountryName(String countryName) {
		int id = getResources().getIdentifier(countryName.substring(0, 3).toLowerCase(), "drawable", "com.alteria.eliminatorias");
		return getResources().getDrawable(id);
	}

	/**
	 * Each call inflates a new row rather than finding an existing one and appends it to the
	 * group's inner layout. Even indexes (0, 2, 4) get row_even_background; odd rows keep the
	 * layout's own background.
	 */
	private View findMatchViewInGroup(View matchGroupView, int index) {
		Log.d(tag, "Loading view for index " + index);
		LinearLayout matchGroupLinearLayout = (LinearLayout) matchGroupView.findViewById(R.id.matchGroupLinearLayout);
		View v = mInflater.inflate(R.layout.match_result, null);
		if (index % 2 == 0) {
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.matchResultContainer);
			rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.row_even_background));
		}
		matchGroupLinearLayout.addView(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy");
		// Both background tasks are cancelled with interruption allowed, so their work does not go
		// on for a destroyed fragment.
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (updateDbTask != null) {
			updateDbTask.cancel(true);
		}
		if (matchesDb != null) {
			matchesDb.close();
		}
		if (tournamentDatesDb != null) {
			tournamentDatesDb.close();
		}
		mInstance = null;
	}

	@Override
	public void onClick(View v) {
		Log.i(tag, "MatchesFragment OnClick");
		// Only match rows are handled here; every other view goes to the base class handler.
		if (v.getId() == R.id.matchResultContainer) {
			MatchData mr = (MatchData) v.getTag();
			goToMatch(mr);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public String getActivityTitle() {
		return "Partidos";
	}

	@Override
	protected String getAnalyticsPageName() {
		return "Partidos";
	}

	/**
	 * Counts entries whose first team's score differs from SCORE_NOT_SET; a null or empty list
	 * gives 0. For example, first scores of 1, SCORE_NOT_SET and 0 count 2.
	 */
	public static int getPlayedMatchesNumber(List<MatchData> remoteMatchResults) {
		int matchesPlayed = 0;
		// Counting how many matches have score on the raw response
		if (remoteMatchResults != null && remoteMatchResults.size() != 0) {
			for (MatchData matchData : remoteMatchResults) {
				if (matchData.getCountry1Score() != MatchData.SCORE_NOT_SET) {
					matchesPlayed++;
				}
			}
		}
		return matchesPlayed;
	}

	/**
	 * Runs in the UpdateDbTask background step. When at least one match has a score it writes
	 * every given match, scored or not. Rows whose match id exists are updated and the others are
	 * inserted under their championship date number.
	 */
	public void saveToDb(List<MatchData> remoteMatchResults) {
		int updatedMatches = getPlayedMatchesNumber(remoteMatchResults);
		Log.i(tag, "The are " + updatedMatches + " matches with score in the server response");
		if (updatedMatches > 0) {
			Log.i(tag, "Updating matches...");
			MatchesDb matchesDb = new MatchesDb(this.getActivity());
			for (MatchData matchResult : remoteMatchResults) {
				if (matchesDb.rowExists(matchResult.getMatchId())) {
					Log.i(tag, "The match exist on the db. Updating row.");
					matchesDb.updateMatchResult(matchResult);
				} else {
					Log.i(tag, "The match doesn't exist on the db. Inserting new row");
					matchesDb.createRow(matchResult.getMatchDateNumber().getChampionshipDateNumber(), matchResult);
				}
			}
			matchesDb.close();
		} else {
			Log.i(tag, "There are no match updates");
		}
	}

	@Override
	public void onSuccess(ServiceResult result) {
		GetMatchesResponse response = (GetMatchesResponse) result.getResult(0);
		Calendar lastUpdate = response.getLastUpdate();
		String myLastUpdateStr = AppUtils.getKeyValue(getActivity(), MATCHES_LAST_UPDATE, "10/10/2011 12:12:12");
		try {
			Date d = sdf.parse(myLastUpdateStr);
			Calendar myLastUpdate = Calendar.getInstance();
			myLastUpdate.setTime(d);
			if (lastUpdate != null && lastUpdate.after(myLastUpdate)) {
				// Formatted with the same sdf so that the next comparison can parse it back.
				final String lastUpdateStr = sdf.format(lastUpdate.getTime());
				updateDbTask = new UpdateDbTask(getActivity(), new UpdateDbTask.UpdateDbBackgroundMethod() {

					@Override
					public void updateDb(ApiResponse res) {
						GetMatchesResponse matchesResponse = (GetMatchesResponse) res;
						saveToDb(matchesResponse.getMatches());
					}
				});
				updateDbTask.setListener(new UpdateDbTask.UpdateDbListener() {
					@Override
					public void onDbUpdated() {
						// The timestamp is stored once the results are saved, so the same server time
						// will not start another update later, and a cancelled one is asked for again.
						Log.i(tag, "Saving the last update date to " + lastUpdateStr);
						AppUtils.putKeyValue(getActivity(), MATCHES_LAST_UPDATE, lastUpdateStr);
						// Old groups are removed first because loadData only appends; without this
						// every group would appear twice.
						LinearLayout matchGroupView = (LinearLayout) MatchesFragment.this.getView().findViewById(R.id.gamesLinearLayout);
						matchGroupView.removeAllViews();
						loadData();
						// The host activity must be a HomeActivity, or this cast throws.
						HomeActivity ha = (HomeActivity) MatchesFragment.this.getActivity();
						ha.reloadMatches();
					}
				});
				updateDbTask.execute(response);
			} else {
				Log.i(tag, "There is no upadte");
				showToast("Los datos están actualizados");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doSpecificTaskStart() {
		// Hook from the base class that starts the remote fetch.
		doGetMatches();
	}

}
