/*
 * Shows one match. newInstance stores the MatchData in the fragment arguments, and getMatchData
 * reads it back from there. onViewCreated fills the header from that data: names, score, city,
 * round, emblems, and a non-selectable list header with referee, stadium and date. It then starts
 * a ServiceTask whose onSuccess or onFailure callback builds the cast list adapter. The menu can
 * search YouTube or add a calendar event, and tapping either emblem opens that team. The running
 * task is kept in mTask so onDestroy can cancel it.
 */
package com.alteria.eliminatorias.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.adapter.MatchCastListAdapter;
import com.alteria.eliminatorias.api.reponse.GetMatchCastResponse;
import com.alteria.eliminatorias.datatypes.MatchCastData;
import com.alteria.eliminatorias.datatypes.MatchData;
import com.alteria.eliminatorias.services.actions.GetMatchCastAction;
import com.alteria.eliminatorias.services.core.Action;
import com.alteria.eliminatorias.services.core.AsyncCallback;
import com.alteria.eliminatorias.services.core.Param;
import com.alteria.eliminatorias.services.core.ServiceResult;
import com.alteria.eliminatorias.services.core.ServiceTask;
import com.alteria.eliminatorias.utils.AppUtils;
import com.alteria.eliminatorias.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MatchCastFragment extends EliminatoriasFragment implements View.OnClickListener, AsyncCallback<ServiceResult> {
    
    private ListView matchCastListView;
    
    /**
     * Index 0 is the bundle key shared by newInstance, which writes the match data, and
     * getMatchData, which reads it.
     */
    private static final String[] argKeys = {
        "matchData"
    };
    
    /**
     * Holds the latest cast request. It stays null until onViewCreated calls doGetMatchCast.
     */
    private ServiceTask mTask;
    
    public static MatchCastFragment newInstance(MatchData matchData) {
        MatchCastFragment f = new MatchCastFragment();
        Bundle args = new Bundle();
        // MatchData goes in as a Serializable, so getMatchData must cast it back.
        args.putSerializable(argKeys[0], matchData);
        f.setArguments(args);
        return f;
    }
    
    public MatchData getMatchData() {
        // Relies on arguments set by newInstance. A fragment built with the bare constructor has
        // none, and getArguments then returns null.
        return (MatchData) getArguments().getSerializable(argKeys[0]);
    }
    
    /**
     * Instances are made through newInstance so the arguments carry the match data that
     * getMatchData reads. Public so the system can recreate the fragment with its arguments.
     */
    public MatchCastFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before loadMatchResult runs, because loadMatchData adds its header view
        // to this list.
        matchCastListView = (ListView) getView().findViewById(R.id.gameCastListView);

        // bind controls to listener
        View mCountryOneFlagView = getView().findViewById(R.id.country1Flag);
        View mCountryTwoFlagView = getView().findViewById(R.id.country2Flag);

        // Both flags share this listener, and onClick tells them apart by view id.
        mCountryOneFlagView.setOnClickListener(this);
        mCountryTwoFlagView.setOnClickListener(this);   
        
        // The static details come straight from the arguments. Only the cast list waits for the
        // service.
        loadMatchResult(getMatchData());
        
        doSpecificTaskStart();        
    } 

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a placeholder entry is written. The match data survives recreation through the
        // fragment arguments, not through this bundle.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }

    @Override
    public void doSpecificTaskStart() {
        // The match id comes from the arguments. The outcome comes back through onSuccess or one
        // of the onFailure overloads.
        doGetMatchCast(getMatchData().getMatchId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Items are matched by title text against string resources, not by item id. A title that
        // differs from the resource falls through to the superclass.
        if (getString(R.string.app_action_watch_on_youtube).equals(item.getTitle())) {
            // Despite its name, this is a search query: a fixed phrase followed by both country
            // names.
            String url = "eliminatoria brasil 2014 " + getMatchData().getCountry1Name()
                    + " " + getMatchData().getCountry2Name();
            AppUtils.searchYoutubeVideo(getActivity(), url);
        } else if (getString(R.string.app_action_add_to_calendar).equals(item.getTitle())) {
            addMatchToCalendar();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    private void addMatchToCalendar() {
        long dtstart = getMatchData().getDate().getTimeInMillis();
        // 6,300,000 ms is 105 minutes. For example, a 20:00 kickoff gives an event ending at
        // 21:45.
        long dtend = dtstart + 6300000l; // Add 1:45 match duration
        // Any failure while adding the event is only printed, so onOptionsItemSelected still
        // returns true.
        try {
            String eventTitle = "Eliminatorias: " + getMatchData().getCountry1Name() + " - "
                    + getMatchData().getCountry2Name();
            AppUtils.addEventToPhoneCalendar(getActivity(), eventTitle, dtstart, dtend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doGetMatchCast(long matchId) {
        final Action action = new GetMatchCastAction(getActivity());
        // The task gets a loading message resource and reports back to this fragment through
        // setCallback.
        mTask = new ServiceTask(getActivity(), R.string.app_loading, action);
        mTask.setCallback(this);

        Param matchIdParam = new Param("matchId", matchId);
        mTask.execute(matchIdParam);
    }
    
    private void processResult(List<MatchCastData> matchCastList) {
        // The list is copied into an ArrayList for the adapter, so the LinkedList built in
        // onFailure is accepted too. Each call installs a new adapter that replaces the previous
        // one.
        ArrayList<MatchCastData> matchCastArrayList = new ArrayList<MatchCastData>();
        matchCastArrayList.addAll(matchCastList);
        MatchCastListAdapter adapter = new MatchCastListAdapter(getActivity(), matchCastArrayList);
        matchCastListView.setAdapter(adapter);
    }
    
    private void loadMatchResult(MatchData matchResult) {
        Log.d(tag, "Loading match result " + matchResult.toString());

        TextView cityView = (TextView) getView().findViewById(R.id.gameStadiumName);
        TextView tournamentDateView = (TextView) getView().findViewById(R.id.gameTournamentDateView);
        
        TextView country1Name = (TextView) getView().findViewById(R.id.country1Name);
        TextView country2Name = (TextView) getView().findViewById(R.id.country2Name);
        
        /**
         * Load match data from header view
         */
        View matchDataView = getActivity().getLayoutInflater().inflate(R.layout.gamedatasection, null);
        loadMatchData(matchDataView, matchResult);
        // The round label is "FECHA " followed by the championship date number, for example "FECHA
        // 5".
        ViewUtils.setTextViewText(tournamentDateView, "FECHA " + matchResult.getMatchDateNumber().getChampionshipDateNumber());
        
        ViewUtils.setTextViewText(cityView, matchResult.getCity());
        
        country1Name.setText(matchResult.getCountry1Name().toUpperCase());
        country2Name.setText(matchResult.getCountry2Name().toUpperCase());
        
        Button score = (Button) getView().findViewById(R.id.matchScoreButton);
        // Both scores share one button, separated by three spaces, for example "2   1".
        score.setText(matchResult.getCountry1ScoreString() + "   " + matchResult.getCountry2ScoreString());

        /**
         * Load team emblems
         */
        ImageView country1Flag = (ImageView) getView().findViewById(R.id.country1Flag);
        // The emblem is looked up from the team name, the same name gogoToTeam receives on click.
        country1Flag.setImageDrawable(AppUtils.loadTeamEmblemFromTeamName(getActivity(),
                matchResult.getCountry1Name()));
        
        ImageView country2Flag = (ImageView) getView().findViewById(R.id.country2Flag);
        country2Flag.setImageDrawable(AppUtils.loadTeamEmblemFromTeamName(getActivity(),
                matchResult.getCountry2Name()));
    }

    private void loadMatchData(View matchDataView, MatchData matchResult) {
        TextView refereeView = (TextView) matchDataView.findViewById(R.id.gameRefereeName); 
        TextView dateView = (TextView) matchDataView.findViewById(R.id.gameDateText);
        TextView stadiumView = (TextView) matchDataView.findViewById(R.id.gameStadiumName);
        
        ViewUtils.setTextViewText(refereeView, matchResult.getReferee());
        ViewUtils.setTextViewText(stadiumView, matchResult.getStadium());
        String defaultTimeZoneDate = AppUtils.convertDateToTimeZone(matchResult.getDate());
        ViewUtils.setTextViewText(dateView, defaultTimeZoneDate);
        
        // Added here, before processResult ever sets an adapter. Passing false keeps the header
        // from being selected.
        matchCastListView.addHeaderView(matchDataView, null, false /*isSelectable*/);
    }
    
    public void setTextView(TextView textView, String text) {
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // mTask stays null if onViewCreated never ran, so nothing is cancelled then.
        if (mTask != null) {
            mTask.cancel(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Any other id is handed to the superclass handler.
        if (v.getId() == R.id.country1Flag) {
            goToTeam(getMatchData().getCountry1Name());
        } else if (v.getId() == R.id.country2Flag) {
            goToTeam(getMatchData().getCountry2Name());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onSuccess(ServiceResult result) {
        // Assumes the first result is a GetMatchCastResponse. Any other type makes this cast
        // throw.
        GetMatchCastResponse response = (GetMatchCastResponse) result.getResult(0);
        List<MatchCastData> matchCastList = response.getMatchCast();
        processResult(matchCastList);
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onFailure(int status, String errors) {
        // The toast shows the status and errors joined, for example "Error:404 - not found".
        AppUtils.showToast(getActivity(), "Error:" + status + " - " + errors);
    }

    @Override
    public void onFailure(String title, String msg, Throwable caught) {

        // Only when both title and msg are present is the list rebuilt empty and msg shown.
        // Otherwise the failure is just logged and the list is left as it was.
        if (title != null && msg != null) {
            List<MatchCastData> emptyMatchCastList = new LinkedList<MatchCastData>();
            /**
             * Re-build list view with empty data
             */
            processResult(emptyMatchCastList);
            // Uses the application context for the toast instead of the activity.
            AppUtils.showToast(getActivity().getApplicationContext(), msg);
        } else {
            Log.e(tag, "Something is wrong with the Failure msg");
        }
    }

    @Override
    public int getInitSelectedTab() {
        // Reports tab index 1 to the base class as the initially selected tab.
        return 1;
    }

    @Override
    public String getActivityTitle() {
        // The same "Partido" text is used here and as the analytics page name.
        return "Partido";
    }

    @Override
    protected String getAnalyticsPageName() {
        return "Partido";
    }
}
