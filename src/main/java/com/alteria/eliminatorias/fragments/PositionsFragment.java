/*
 * Builds a standings table from stored match results and shows one row per team. After the view is
 * created, loadData reads every tournament date, fetches each date's matches and folds every
 * scored match into the shared positionsPerCountry map through calculatePositions and
 * computeMatchResult. It then sorts the totals and inflates and fills a row for each team with
 * setPositionViewData. The map only grows between loads, so reloadFragment empties it and the row
 * container before loading again. The team stored under "prefMyTeamKey" is shown in bold, and
 * onResume removes the bold once that preference changes.
 */
package com.alteria.eliminatorias.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.datatypes.MatchData;
import com.alteria.eliminatorias.datatypes.TeamPosition;
import com.alteria.eliminatorias.db.MatchesDb;
import com.alteria.eliminatorias.db.TournamentDatesDb;
import com.alteria.eliminatorias.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PositionsFragment extends EliminatoriasFragment implements View.OnClickListener {

    private static final String tag = "Eliminatorias";
    /**
     * Shared instance that getInstance creates lazily; onDestroy resets it to null so the next
     * getInstance call builds a fresh fragment.
     */
    private static PositionsFragment mInstance = null;
    private LayoutInflater mInflater;
    private TournamentDatesDb tournamentDatesDb;
    private MatchesDb matchesDb;
    /**
     * Name view of the row in bold for the preferred team, kept so onResume can remove the bold;
     * stays null until such a row has been filled.
     */
    private TextView mMyTeamNameView;

    /**
     * Running totals keyed by team name; loadData adds into it and never clears it itself.
     */
    private HashMap<String, TeamPosition> positionsPerCountry = new HashMap<String, TeamPosition>();
    /**
     * Stays null when the preference was never set, and then no row is put in bold.
     */
    private String mMyTeam = null;

    /**
     * Public so the system can recreate the fragment; the app takes its instance from getInstance().
     */
    public PositionsFragment() {
    }

    public static PositionsFragment getInstance() {
        if (null == mInstance) {
            mInstance = new PositionsFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the framework adds the returned view to the container.
        return inflater.inflate(R.layout.positions, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reads the preference only when it is set, so mMyTeam stays null rather than taking the
        // empty default.
        if (AppUtils.isPreferenceSet(this.getActivity(), "prefMyTeamKey")) {
            mMyTeam = AppUtils.getKeyValue(this.getActivity(), "prefMyTeamKey", "");
        }
    }

    @Override
    public String getShareImageUrl() {
        return "http://test.eliminatorias.example/eliminatorias/images/posiciones.png";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;
        // The settings item opens the preferences; any other item is left to the base class.
        if (R.id.action_settings == item.getItemId()) {
            consumed = true;
            Log.i(tag, "My team click");
            goToPreferences();
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for loadData, which inflates one row layout per team with it.
        mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        loadData();
    }

    @Override
    public void reloadFragment() {
        // Without clearing, every match would be counted again: a team with one 2-1 win would show
        // 2 played and 4 goals scored.
        positionsPerCountry.clear();
        LinearLayout groupview = (LinearLayout) this.getView().findViewById(R.id.gamesLinearLayout);
        // Drops the old rows so the new ones replace them instead of being appended below.
        groupview.removeViews(0, groupview.getChildCount());
        loadData();
    }

    private void loadData() {
        LinearLayout groupview = (LinearLayout) this.getView().findViewById(R.id.gamesLinearLayout);
        tournamentDatesDb = new TournamentDatesDb(getActivity());
        matchesDb = new MatchesDb(getActivity());
        List<TournamentDatesDb.TournamentDateObj> tournamentDates = tournamentDatesDb.fetchAllTournamentDates();
        for (TournamentDatesDb.TournamentDateObj tournamentDateObj : tournamentDates) {
            List<MatchesDb.Match> matches = matchesDb.fetchMatchesByDateNumber(tournamentDateObj.matchDateNumber);
            LinkedList<MatchData> matchResults = new LinkedList<MatchData>();
            for (MatchesDb.Match match : matches) {
                MatchData mr = new MatchData(match.country1Name, match.country2Name, match.country1Score, match.country2Score);
                matchResults.add(mr);
            }
            // Adds this date's results into the shared map; totals don't depend on the order of
            // dates.
            calculatePositions(matchResults);
        }

        Set<String> keys = positionsPerCountry.keySet();
        View gameRow;
        int i = 0;

        List<TeamPosition> list = new ArrayList<TeamPosition>(positionsPerCountry.values());
        // Orders teams by points descending, then by goal difference, then by goals scored. For
        // example, two teams on 7 points with differences +3 and +1 place the +3 team first. Full
        // ties return 0 and keep the order of the map's values, which HashMap leaves unspecified.
        Collections.sort(list, new Comparator<TeamPosition>() {
            @Override
            public int compare(TeamPosition lhs, TeamPosition rhs) {
                int result;
                if (lhs.getPoints() > rhs.getPoints()) {
                    result = -1;
                } else if (lhs.getPoints() < rhs.getPoints()) {
                    result = 1;
                } else {
                    if ((lhs.getGoalsScored() - lhs.getGoalsReceived()) > (rhs.getGoalsScored() - rhs.getGoalsReceived())) {
                        result = -1;
                    } else if ((lhs.getGoalsScored() - lhs.getGoalsReceived()) < (rhs.getGoalsScored() - rhs.getGoalsReceived())) {
                        result = 1;
                    } else {
                        if (lhs.getGoalsScored() > rhs.getGoalsScored()) {
                            result = -1;
                        } else if (lhs.getGoalsScored() < rhs.getGoalsScored()) {
                            result = 1;
                        } else {
                            result = 0;
                        }
                    }
                }
                return result;
            }
        });

        Log.i(tag, "There are " + keys.size() + " elements on the position hash");
        for (TeamPosition teamPos : list) {
            gameRow = mInflater.inflate(R.layout.position_item, null);
            // Only rows at even indices (0, 2, 4…) get the even background; odd rows keep the
            // layout's own.
            if ((i % 2) == 0) {
                RelativeLayout rl = (RelativeLayout) gameRow.findViewById(R.id.position);
                rl.setBackgroundDrawable(this.getResources().getDrawable(
                        R.drawable.row_even_background));
            }
            // The name lookup returns the same object as teamPos, since every map value holds its
            // own key as team name.
            setPositionViewData(i, positionsPerCountry.get(teamPos.getTeamName()), gameRow);
            groupview.addView(gameRow);
            i++;
        }

        // Both helpers were created at the start of this call, so closing them here leaves none
        // open between loads.
        if (matchesDb != null) {
            matchesDb.close();
        }
        if (tournamentDatesDb != null) {
            tournamentDatesDb.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only acts once a row has been put in bold. If the preference, defaulting to "Uruguay",
        // no longer matches that row's text, the bold is removed; the new team is not put in bold
        // until the data is loaded again.
        if(mMyTeamNameView!=null){
            String selectedTeam = AppUtils.getKeyValue(this.getActivity(), "prefMyTeamKey", "Uruguay");
            if (!mMyTeamNameView.getText().equals(selectedTeam)) {
                mMyTeamNameView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void setPositionViewData(int pos, TeamPosition teamPosition, View positionView) {
        TextView nameview = ((TextView) positionView.findViewById(R.id.countryName));
        nameview.setText(teamPosition.getTeamName());

        // If more than one row matched, the field would keep the last one filled.
        if(mMyTeam!=null && mMyTeam.equals(teamPosition.getTeamName())){
            nameview.setTypeface(null, Typeface.BOLD);
            mMyTeamNameView = nameview;
        }

        TextView goals = ((TextView) positionView.findViewById(R.id.positionGoalsScored));
        goals.setText(String.valueOf(teamPosition.getGoalsScored()));

        TextView goalsReceived = ((TextView) positionView.findViewById(R.id.positionGoalsReceived));
        goalsReceived.setText(String.valueOf(teamPosition.getGoalsReceived()));

        TextView gamesPlayed = ((TextView) positionView.findViewById(R.id.positionPlayed));
        gamesPlayed.setText(String.valueOf(teamPosition.getPlayed()));

        TextView gamesWon = ((TextView) positionView.findViewById(R.id.positionWins));
        gamesWon.setText(String.valueOf(teamPosition.getWins()));

        TextView gamesLost = ((TextView) positionView.findViewById(R.id.positionLost));
        gamesLost.setText(String.valueOf(teamPosition.getLoses()));

        TextView position = ((TextView) positionView.findViewById(R.id.countryPosition));
        // pos is the zero-based index in the sorted list, so the first row shows 1.
        position.setText(String.valueOf(pos + 1));

        TextView gamesDraw = ((TextView) positionView.findViewById(R.id.positionDraws));
        gamesDraw.setText(String.valueOf(teamPosition.getDraws()));

        ImageView imageView = ((ImageView) positionView.findViewById(R.id.country1Flag));
        Drawable drawable = this.loadImageFromCountryName(teamPosition.getTeamName());
        imageView.setImageDrawable(drawable);

        TextView points = ((TextView) positionView.findViewById(R.id.positionPoints));
        points.setText(String.valueOf(teamPosition.getPoints()));

        // Tapping a row opens that team through goToTeam with the row's team name.
        positionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTeam(teamPosition.getTeamName());
            }
        });
    }

    private void calculatePositions(LinkedList<MatchData> matchResults) {
        for (MatchData matchResult : matchResults) {
            this.computeMatchResult(matchResult);
        }
    }

    private void computeMatchResult(MatchData matchResult) {
        // Only the first team's score is checked; a match whose first score is SCORE_NOT_SET is
        // skipped for both teams.
        if (matchResult.getCountry1Score() != MatchData.SCORE_NOT_SET) {
            String country1Name = matchResult.getCountry1Name();
            if (positionsPerCountry.containsKey(country1Name)) {
                Log.d(tag, "Country was already in hash " + country1Name);
                this.addMatchResultDataForCountry1(matchResult, positionsPerCountry.get(country1Name));
            } else {
                Log.d(tag, "Adding country to hash " + country1Name);
                positionsPerCountry.put(country1Name, new TeamPosition());
                this.addMatchResultDataForCountry1(matchResult, positionsPerCountry.get(country1Name));
            }
            // The name is set on every match, which also names entries that were just created
            // empty.
            positionsPerCountry.get(country1Name).setTeamName(country1Name);
            String country2Name = matchResult.getCountry2Name();
            if (positionsPerCountry.containsKey(country2Name)) {
                Log.d(tag, "Country was already in hash " + country2Name);
                this.addMatchResultDataForCountry2(matchResult, positionsPerCountry.get(country2Name));
            } else {
                Log.d(tag, "Adding country to hash " + country2Name);
                positionsPerCountry.put(country2Name, new TeamPosition());
                this.addMatchResultDataForCountry2(matchResult, positionsPerCountry.get(country2Name));
            }
            positionsPerCountry.get(country2Name).setTeamName(country2Name);
        }
    }

    private void addMatchResultDataForCountry1(MatchData matchResult,
                                               TeamPosition teamPosition) {
        // The first team adds its own score as scored and the other as received. For a 2-1 result
        // this adds 2 scored, 1 received, 1 played and 1 win, while the second team gets 1 scored,
        // 2 received and a loss.
        teamPosition.setGoalsScored(teamPosition.getGoalsScored() + matchResult.getCountry1Score());
        teamPosition.setGoalsReceived(teamPosition.getGoalsReceived() + matchResult.getCountry2Score());
        teamPosition.setPlayed(teamPosition.getPlayed() + 1);
        if (matchResult.getCountry1Score() > matchResult.getCountry2Score()) {
            teamPosition.setWins(teamPosition.getWins() + 1);
        } else if ((matchResult.getCountry1Score() == matchResult.getCountry2Score())) {
            teamPosition.setDraws(teamPosition.getDraws() + 1);
        } else {
            teamPosition.setLoses(teamPosition.getLoses() + 1);
        }
    }

    private void addMatchResultDataForCountry2(MatchData matchResult,
                                                TeamPosition teamPosition) {
        teamPosition.setGoalsScored(teamPosition.getGoalsScored() + matchResult.getCountry2Score());
        // Mirror of the first team's update with the scores swapped; equal scores count as a draw
        // for both teams.
        teamPosition.setGoalsReceived(teamPosition.getGoalsReceived() + matchResult.getCountry1Score());
        teamPosition.setPlayed(teamPosition.getPlayed() + 1);
        if (matchResult.getCountry2Score() > matchResult.getCountry1Score()) {
            teamPosition.setWins(teamPosition.getWins() + 1);
        } else if ((matchResult.getCountry1Score() == matchResult.getCountry2Score())) {
            teamPosition.setDraws(teamPosition.getDraws() + 1);
        } else {
            teamPosition.setLoses(teamPosition.getLoses() + 1);
        }
    }

    private Drawable loadImageFromCountryName(String countryName) {
        Drawable drawable = null;
        // The drawable name is the first three letters of the team name in lower case, e.g.
        // "Uruguay" gives "uru", looked up in this app's package. Names of three letters or fewer,
        // or null, log an error and yield a null drawable, which leaves the row's flag empty.
        if (countryName != null && countryName.length() > 3) {
            String country1Resource = countryName.substring(0, 3).toLowerCase();
            int resourceId = getResources().getIdentifier(country1Resource,
                    "drawable", "com.alteria.eliminatorias");
            drawable = getResources().getDrawable(resourceId);
        } else {
            Log.e(tag, "could not load image resource for " + countryName);
        }
        return drawable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared instance so a destroyed fragment is not handed out again.
        mInstance = null;
    }

    @Override
    public void doSpecificTaskStart() {
    }

    @Override
    public int getInitSelectedTab() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public String getActivityTitle() {
        // The same text serves as the screen title and, below, as the analytics page name.
        return "Posiciones";
    }

    @Override
    protected String getAnalyticsPageName() {
        return "Posiciones";
    }

}
