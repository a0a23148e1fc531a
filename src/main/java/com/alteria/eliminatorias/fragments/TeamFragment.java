/*
 * Shows one football team. The team name comes from the fragment arguments, and the header (name,
 * flag and emblem) is drawn into the empty view straight away. Then a ServiceTask running
 * GetTeamAction asks for the team. When onSuccess delivers the response, loadTeamDataToUI hides
 * the empty view and adds two non-selectable headers, one for the name and one for the team
 * figures. It then fills the SectionListView with players sorted by position and name. Tapping a
 * player calls goToPlayer with that player and this team.
 */
package com.alteria.eliminatorias.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.adapter.PlayerAdapter;
import com.alteria.eliminatorias.adapter.SectionListAdapter;
import com.alteria.eliminatorias.api.reponse.GetTeamResponse;
import com.alteria.eliminatorias.datatypes.PlayerData;
import com.alteria.eliminatorias.datatypes.TeamData;
import com.alteria.eliminatorias.services.actions.GetTeamAction;
import com.alteria.eliminatorias.services.core.AsyncCallback;
import com.alteria.eliminatorias.services.core.Param;
import com.alteria.eliminatorias.services.core.ServiceResult;
import com.alteria.eliminatorias.services.core.ServiceTask;
import com.alteria.eliminatorias.utils.AppUtils;
import com.alteria.eliminatorias.utils.bitmaps.ImageFetcher;
import com.alteria.eliminatorias.utils.bitmaps.ImageWorker;
import com.alteria.eliminatorias.widgets.SectionListItem;
import com.alteria.eliminatorias.widgets.SectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamFragment extends EliminatoriasFragment implements View.OnClickListener, AsyncCallback<ServiceResult> {

   /**
    * The only argument key. Both the factory and getTeamName read it through argKeys[0], so the
    * stored and read keys always match.
    */
   private static final String[] argKeys = { "teamName" };
   private ServiceTask mTask;
   /**
    * Static, so the last loaded team is shared by every TeamFragment instance rather than kept per
    * fragment.
    */
   private static TeamData mTeamData = null;
   private LayoutInflater mInflater;
   
   private ImageWorker downloader;
   
   private SectionListView mPlayersListView;

   
   /**
    * Use this factory rather than the bare constructor. getTeamName reads the arguments, and a
    * fragment built without them would get null from getArguments and fail there.
    */
   public static TeamFragment getFragmentInstance(String teamName) {
      Bundle data = new Bundle();
      data.putString(argKeys[0], teamName);
      TeamFragment mFragment = new TeamFragment();
      mFragment.setArguments(data);
      return mFragment;
   }

   public TeamFragment () {}
   
   /**
    * Get the name of the team shown by this fragment
    * @return team name passed in the fragment arguments
    */
   public String getTeamName() {
      // The arguments are set by getFragmentInstance, and the system keeps them when it recreates
      // the fragment.
      return getArguments().getString(argKeys[0]);
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
   {
	   // Kept for later inflation of the team data section and for the SectionListAdapter, both of
	   // which happen after the request returns.
	   mInflater = inflater;
	   
	   // The image worker is created with each new view and handed to PlayerAdapter when the
	   // player list is built.
	   downloader = new ImageFetcher(getActivity(), 200, 200);

      Log.i(tag, "onCreateView");
      
      return inflater.inflate(R.layout.team, container, false);
   }
   
   public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      
      Log.i(tag, "onViewCreated");
      
      // Looked up before the request starts, because loadTeamDataToUI and setSectionListAdapter
      // both use this field.
      mPlayersListView = (SectionListView) getView().findViewById(R.id.teamPlayersListView);
        
      // The offline header is filled first so the name and images show while the request is still
      // running.
      loadOfflineContent();
      
      doSpecificTaskStart();
   }

   
   public void doSpecificTaskStart() {
      doGetTeamStuff(getTeamName());
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);

      if (savedInstanceState != null) {
         Log.i(tag, "savedInstance exists...");
      }
      else {
         Log.i(tag, "Creating new TeamFragment instance");
      }
   }
   
   @Override
   public void onSaveInstanceState(Bundle outState) {
      //WORKAROUND
      outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
      //END OF WORKAROUND
      
      outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
   }

   private void doGetTeamStuff(String playerTeam) {
      // mTask is set on the first call and never cleared, so each fragment instance requests its
      // team at most once.
      if (mTask == null) {
         mTask = new ServiceTask(getActivity(),  R.string.app_loading, 
               new GetTeamAction(getActivity()));
         mTask.setCallback(this);
         // The team name travels to GetTeamAction under the "playerTeam" parameter name.
         Param pTeamName = new Param("playerTeam", playerTeam);
         mTask.execute(pTeamName);
      }
   }

   private void loadOfflineContent() {
      // The empty view stays visible until a response arrives, and it holds the same header layout
      // that loadHeaderView fills.
      View emptyText = getView().findViewById(android.R.id.empty);
      emptyText.setVisibility(View.VISIBLE);
      
      View teamHeaderView = emptyText.findViewById(R.id.teamEmptyViewHeader);
      loadHeaderView(teamHeaderView, getTeamName());
   }
   
   /**
    * Load the data of this team into the UI
    * @param pd
    */
   private void loadTeamDataToUI(TeamData pd) {
      // If the response arrives after the view was destroyed, getView is null and the data is not
      // shown.
      if (getView() != null) {
         Log.d(tag, "Loading match result " + pd.toString());
         
         getView().findViewById(android.R.id.empty).setVisibility(View.GONE);

         // The headers are inflated without a parent. They are added to the list below, passing
         // false for selectable, so taps on them are not delivered as selections.
         View teamHeaderView = getActivity().getLayoutInflater().inflate(R.layout.team_header, null);
         loadHeaderView(teamHeaderView, getTeamName());
         
         View teamDataView = mInflater.inflate(R.layout.teamdatasection, null);
         loadTeamData(teamDataView, pd);
         
         // The order matters: the name header takes list position 0 and the data section position
         // 1. That is why the click handler subtracts 2.
         mPlayersListView.addHeaderView(teamHeaderView, null, false);
         mPlayersListView.addHeaderView(teamDataView, null, false);
         
         setSectionListAdapter(mPlayersListView, pd.getTeamPlayers());
         mPlayersListView.setVisibility(View.VISIBLE);
      }
   }

   private void loadHeaderView(View header, String teamName) {
      TextView teamNameView = (TextView) header.findViewById(R.id.teamName);
      teamNameView.setText(teamName);
      
      ImageView country1Flag = (ImageView) header.findViewById(R.id.countryFlag);
      country1Flag.setImageDrawable(AppUtils.loadImageFromCountryName(getActivity(), teamName));
      
      ImageView teamEmblem = (ImageView) header.findViewById(R.id.teamPicture);
      teamEmblem.setImageDrawable(AppUtils.loadTeamEmblemFromTeamName(getActivity(), teamName));
   }
   
   private void loadTeamData(View teamDataView, TeamData pd) {
      
      TextView currentPosView  = (TextView) teamDataView.findViewById(R.id.teamCurrentPosition);
      TextView teamAppearancesView  = (TextView) teamDataView.findViewById(R.id.teamAppearances);
      TextView teamDtView  = (TextView) teamDataView.findViewById(R.id.teamDt);
      TextView teamFifaPositionView  = (TextView) teamDataView.findViewById(R.id.teamFifaPosition);

      currentPosView.setText(String.valueOf(pd.getTeamCurrentPosition()));
      teamAppearancesView.setText(String.valueOf(pd.getTeamAppeareances()));
      teamDtView.setText(pd.getTeamDT());
      teamFifaPositionView.setText(String.valueOf(pd.getTeamCurrentFifaRanking()));
   }
   
   private void setSectionListAdapter(SectionListView listView, List<PlayerData> list) {
      final ArrayList<SectionListItem> items = new ArrayList<SectionListItem>();
      for (PlayerData playerData : list) {
         // Each player becomes a SectionListItem whose section is its position string.
         if (playerData.getPlayerPosition() != null) {
            SectionListItem i = new SectionListItem(playerData, playerData.getPlayerPosition());
            items.add(i);
         } else {
            Log.w(tag, "This item does not have a position " + playerData.toString());
            // Players with no position are placed under Volante, and positionOf in the comparator
            // does the same, so the sort matches the sections.
            SectionListItem i = new SectionListItem(playerData, PlayerData.PlayerPosition.Volante.toString());
            items.add(i);
         }
      }
      
      
      // Sorts by position in the order Arquero, Defensor, Volante, Delantero. Within one position
      // it sorts alphabetically by name, so that each section's rows end up together.
      Collections.sort(items, new Comparator<SectionListItem>() {

         @Override
         public int compare(SectionListItem lhs, SectionListItem rhs) {
            PlayerData lpd = (PlayerData)lhs.item;
            PlayerData rpd = (PlayerData)rhs.item;
            String lpos = positionOf(lpd);
            String rpos = positionOf(rpd);
            // Positions are matched ignoring case. For two Defensor players, the names decide the
            // order, so "Ana" comes before "Luis".
            if (lpos.equalsIgnoreCase(rpos)) {
               return lpd.getPlayerName().compareTo(rpd.getPlayerName());
            } else {
               return comparePositions(lpos, rpos);
            }
         }

         // Players without a position are sorted as Volante, like their section
         private String positionOf(PlayerData playerData) {
            return playerData.getPlayerPosition() != null
                  ? playerData.getPlayerPosition()
                  : PlayerData.PlayerPosition.Volante.toString();
         }
         
         // Returns -1 when pp1 comes earlier in the order. For example, Defensor against Delantero
         // matches the second clause and gives -1, while Delantero against Arquero matches no
         // clause and gives 1. It is only called when the two positions differ.
         private int comparePositions(String pp1, String pp2) {
            int val;
            if (PlayerData.PlayerPosition.Arquero.toString().equals(pp1) || 
                  (PlayerData.PlayerPosition.Defensor.toString().equals(pp1) &&
                        (PlayerData.PlayerPosition.Volante.toString().equals(pp2) ||
                              PlayerData.PlayerPosition.Delantero.toString().equals(pp2))) ||
                  (PlayerData.PlayerPosition.Volante.toString().equals(pp1) && 
                        PlayerData.PlayerPosition.Delantero.toString().equals(pp2))) {
               val = -1;
            } else {
               val = 1;
            }

            return val;
         }

      });
      
      ListAdapter playerAdapter = new PlayerAdapter(getActivity(), android.R.id.text1, items, downloader);
      
      final SectionListAdapter sa = new SectionListAdapter(mInflater, playerAdapter);
      sa.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> adapterView, View parent,
               int position, long id) {
            
            Log.i(tag, "On Player click pos " + position + " id " + id);
            // Taps on the two headers arrive here as -2 or -1 after the offset and are ignored.
            if (position >= 0) {
                  // The position passed on by the section adapter indexes the sorted items list,
                  // not the raw player list.
                  PlayerData data = (PlayerData) items.get(position).item;
                  Log.i(tag, "The player name is " + data.getPlayerName());
                  goToPlayer(data.getPlayerName(), getTeamName());
            }
         }
         
      });
      
      listView.setAdapter(sa);
      listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view,
               int position, long id) {
            Log.i(tag, "Clicked on the listView position " + position + " id " + id);
            // Skip the two header views added to the list
            sa.onItemClick(parent, view, position-2, id);
         }
         
      });
      
   }
   @Override
   public void onDestroy() {
      super.onDestroy();
      // Cancels an unfinished request so its callback does not run for a destroyed fragment.
      if (mTask != null) {
         mTask.cancel(true);
      }
   }
   
  
   @Override
   public void onClick(View v) {
      super.onClick(v);
   }


   @Override
   public void onSuccess(ServiceResult result) {
      // The first result of the service call is expected to be a GetTeamResponse.
      GetTeamResponse res =  (GetTeamResponse) result.getResult(0);
      
      //Build the team data
      mTeamData =  res.getTeamData();
      
      loadTeamDataToUI(mTeamData);
   }

   @Override
   public int getInitSelectedTab() {
      return 2;
   }
   
   @Override
   public String getActivityTitle() {
      return "Equipo";
   }

   @Override
   protected String getAnalyticsPageName() {
      return "Equipo";
   }
}
