/*
 * Shows a ranked list of top scorers read from a local TopScorersDb, then checks a remote service
 * for newer data. When the view is created, loadData inflates one row per stored scorer.
 * doSpecificTaskStart runs GetTopScorersAction. onSuccess compares the response's last-update time
 * with the one saved in key-value storage. If the remote one is newer, an UpdateDbTask saves the
 * scorers through saveToDb. onDbUpdated then stores the new time and rebuilds the rows through
 * reloadData. Each row opens the player through goToPlayer.
 */
package com.alteria.eliminatorias.fragments;

import android.content.Context;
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

import com.alteria.eliminatorias.EliminatoriasApplication;
import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.api.SharedConstants;
import com.alteria.eliminatorias.api.reponse.ApiResponse;
import com.alteria.eliminatorias.api.reponse.GetTopScorersResponse;
import com.alteria.eliminatorias.datatypes.ScorerPosition;
import com.alteria.eliminatorias.db.TopScorersDb;
import com.alteria.eliminatorias.services.actions.GetTopScorersAction;
import com.alteria.eliminatorias.services.core.AsyncCallback;
import com.alteria.eliminatorias.services.core.Param;
import com.alteria.eliminatorias.services.core.ServiceResult;
import com.alteria.eliminatorias.services.core.ServiceTask;
import com.alteria.eliminatorias.tasks.UpdateDbTask;
import com.alteria.eliminatorias.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TopScorersFragment extends EliminatoriasFragment implements View.OnClickListener, AsyncCallback<ServiceResult> {

   private static final String tag = "Eliminatorias";
   
   /**
    * A cached instance returned by getInstance. onDestroy clears it, so the next getInstance call
    * builds a new fragment.
    */
   private static TopScorersFragment mInstance = null;

   //data holder
   private TopScorersDb topScorersDb;
   private UpdateDbTask updateDbTask;

   /**
    * Used both to parse the saved last-update string and to format the new one, so stored values
    * always use the same pattern.
    */
   private SimpleDateFormat sdf;
   private ServiceTask mTask;
   
   private LayoutInflater mInflater;
   
   public TopScorersFragment() {
      sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
   }

   public static TopScorersFragment getInstance() {
      if (mInstance == null) {
         mInstance = new TopScorersFragment();
      }
      return mInstance;
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
   {
      return inflater.inflate(R.layout.top_scorers, container, false);
   }
   
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Set here because loadData inflates rows with it, and loadData runs right after this line
      // and again from reloadData.
      mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         loadData();

   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }
   
   
   @Override
   public String getShareImageUrl() {
      return "http://test.example/eliminatorias/images/goleadores.png";
   }
   
   private void doGetTopScorers() {
      mTask = new ServiceTask(getActivity(), new GetTopScorersAction(getActivity()));
      mTask.setCallback(this);
      EliminatoriasApplication app = (EliminatoriasApplication) getActivity().getApplication();
      mTask.execute(app.getLangParam(), app.getVersionNameParam());
   }

   /*
    * Load the data from the local storage
    */
   private void loadData() {
      // The database is opened per load and closed at the end, so topScorersDb is null between
      // loads.
      if (topScorersDb == null) {
         topScorersDb = new TopScorersDb(getActivity());
      }
      // Rows are appended to this layout. reloadData empties it first, so a reload does not
      // duplicate them.
      LinearLayout matchGroupView = (LinearLayout) getView().findViewById(R.id.gamesLinearLayout);

      List<TopScorersDb.TopScorer> topScorers = topScorersDb.fetchAllTopScorers();
      Log.i(tag, "There are " + topScorers.size() + " elements on the position hash");
      int index = 0;
      for (final TopScorersDb.TopScorer topScorer : topScorers) {
         View positionView = mInflater.inflate(R.layout.top_scorers_position_item, null);
         // Rows at even indexes get the even background. Index 0 is shown as position 1, index 1
         // as 2, so positions 1, 3, 5 are shaded.
         if (index % 2 == 0) {
            RelativeLayout rl = (RelativeLayout) positionView.findViewById(R.id.position);
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.row_even_background));
         }
         setPositionViewData(index, topScorer, positionView);
         matchGroupView.addView(positionView);
         index++;
      }
      
      // The helper is always non-null here, so the database is closed after each load and the
      // field is left null for the next load.
      if (topScorersDb != null) {
         topScorersDb.close();
         topScorersDb = null;
      } 

   }

   private void setPositionViewData(final int pos, final TopScorersDb.TopScorer topScorer, View positionView) {

      TextView nameview = (TextView) positionView.findViewById(R.id.playerName);
      nameview.setText(topScorer.playerName);
      
      TextView goals = (TextView) positionView.findViewById(R.id.playerGoals);
      goals.setText(String.valueOf(topScorer.playerGoalsScored));
      
      TextView position = (TextView) positionView.findViewById(R.id.countryPosition);
      // The shown rank comes from the order of fetchAllTopScorers, not from the position stored in
      // each row.
      position.setText(String.valueOf(pos + 1));
      
      ImageView imageView = (ImageView) positionView.findViewById(R.id.country1Flag);
      Drawable drawable = loadImageFromCountryName(topScorer.playerTeam);
      imageView.setImageDrawable(drawable);
      positionView.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
            goToPlayer(topScorer.playerName, topScorer.playerTeam);
         }
      });
   }
   
   private Drawable loadImageFromCountryName(String countryName) {
      // The drawable name is the first three letters of the team name in lower case. Names shorter
      // than three characters make substring throw.
      int id = getResources().getIdentifier(countryName.substring(0, 3).toLowerCase(),
            "drawable", "com.alteria.eliminatorias");
      // getIdentifier returns 0 when no drawable has that name, and the flag is then left empty.
      return id != 0 ? getResources().getDrawable(id) : null;
   }
   
   @Override
   public void onDestroy() {
      if (mTask != null) {
         mTask.cancel(true);
      }
      if (updateDbTask != null) {
         updateDbTask.cancel(true);
      }
      // Cleared so getInstance does not hand out a destroyed fragment.
      mInstance = null;
      super.onDestroy();
   }


   
  
   @Override
   public void onClick(View v) {
      super.onClick(v);
   }

   @Override
   public int getInitSelectedTab() {
      return 3;
   }
   
   @Override  
   public String getActivityTitle() {
      return "Goleadores";
   }

   @Override
   protected String getAnalyticsPageName() {
      return "Goleadores";
   }

   public void saveToDb(List<ScorerPosition> remoteScorers) {
      Log.i(tag, "Saving to DB " + remoteScorers.size());
      // Its own helper, not the field that loadData uses on the main thread.
      TopScorersDb topScorersDb = new TopScorersDb(getActivity());

      // An empty remote list leaves the stored rows as they are instead of wiping them.
      if (remoteScorers.size() > 0) {
         topScorersDb.deleteRows();
         for (ScorerPosition scorer : remoteScorers) {
            //Saving the result to the DB
            Log.i(tag, scorer.toString());
            topScorersDb.createRow(
                  scorer.getPosition(), scorer.getPlayerName(), 
                  scorer.getTeamName(), scorer.getGoalsScored());
         }
      }
      
      if (topScorersDb != null) {
         topScorersDb.close();
         topScorersDb = null;
      }
   }

   /**
    * Reload the top scorers already saved into the local storage
    * @param remoteScorers
    */
   public void reloadData(List<ScorerPosition> remoteScorers) {
      Log.i(tag, "Got the results " + remoteScorers.size());
      showToast("Actualizando el contenido...");

      // Like saveToDb, an empty list changes nothing on screen, but the toast is still shown.
      if (remoteScorers.size() > 0) {
         LinearLayout matchGroupView = (LinearLayout) getView().findViewById(R.id.gamesLinearLayout);
         // All current rows are removed before loadData adds the fresh set read back from the
         // database.
         matchGroupView.removeViews(0, matchGroupView.getChildCount());
         
         loadData();
      }
   }
   
   public void setResult(List<ScorerPosition> remoteScorers) {
   }

   @Override
   public void onSuccess(ServiceResult serviceResult) {
      final GetTopScorersResponse res =  (GetTopScorersResponse) serviceResult.getResult(0); 
      
      Calendar lastUpdate = res.getLastUpdate();      
      
      // The key combines the section name with a suffix, so each section can keep its own
      // last-update time.
      final String sectionLastUpdateKey = SharedConstants.Section.TOP_SCORERS.toString() + "_LASTUPDATE";
      //Saved value
      String sectionLastUpdateStr = AppUtils.getKeyValue(getActivity(), sectionLastUpdateKey, "10/10/2011 12:12:12");

      
      Date d;
      try {
         // The saved string, or a fixed default when nothing is saved, must match the sdf pattern.
         // If it does not, the ParseException below skips the update check entirely.
         d = sdf.parse(sectionLastUpdateStr);
         Calendar myLastUpdate = Calendar.getInstance();
         myLastUpdate.setTime(d);
         
         // A response without a last-update time is treated as having no update.
         if (lastUpdate != null && lastUpdate.after(myLastUpdate)) {
            //We need to update our data
            final String lastUpdateStr = sdf.format(lastUpdate.getTime());
         
            // The database write is passed in as a callback, and the task calls it with the
            // response given to execute.
            updateDbTask = new UpdateDbTask(getActivity(), 
                  new UpdateDbTask.UpdateDbBackgroundMethod() {
   
                     @Override
                     public void updateDb(ApiResponse res) {
                        GetTopScorersResponse scorersResponse = (GetTopScorersResponse)res;
                        saveToDb(scorersResponse.getScorers());
                     }
            });
            updateDbTask.setListener(new UpdateDbTask.UpdateDbListener() {
   
               @Override
               public void onDbUpdated() {
                  // The new date is stored once the rows are saved, so a cancelled update is asked
                  // for again.
                  Log.i(tag, "Saving the last update date to " + lastUpdateStr);
                  // Uses the time string formatted before the task started, so later checks
                  // compare against this response's time.
                  AppUtils.putKeyValue(getActivity(), sectionLastUpdateKey, lastUpdateStr);
                  reloadData(res.getScorers());
               }
            });
   
            updateDbTask.execute(res);
         } else {
            Log.i(tag, "There is no update");
            showToast("Los datos están actualizados");
         }
      } catch (ParseException e) {
         // On a parse failure, only the stack trace is printed: no update runs and no toast is
         // shown.
         e.printStackTrace();
      }
   }

   @Override
   public void doSpecificTaskStart() {
      // The remote request is sent with the language and version-name parameters from the
      // application object.
      doGetTopScorers();
   }
}
