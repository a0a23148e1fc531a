/*
 * Shows one player's profile. The factory stores the player name and team as arguments, and once
 * the view exists a GetPlayerAction task is sent with both values. The fragment is its own
 * callback: onSuccess keeps the returned PlayerData and fills the labels, flag and photo. The
 * share getters use the loaded data when present and fall back to the arguments before that.
 */
package com.alteria.eliminatorias.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.api.reponse.GetPlayerResponse;
import com.alteria.eliminatorias.datatypes.PlayerData;
import com.alteria.eliminatorias.services.actions.GetPlayerAction;
import com.alteria.eliminatorias.services.core.AsyncCallback;
import com.alteria.eliminatorias.services.core.Param;
import com.alteria.eliminatorias.services.core.ServiceResult;
import com.alteria.eliminatorias.services.core.ServiceTask;
import com.alteria.eliminatorias.utils.AppUtils;
import com.alteria.eliminatorias.utils.bitmaps.ImageFetcher;
import com.alteria.eliminatorias.utils.bitmaps.ImageWorker;

import java.text.SimpleDateFormat;

public class PlayerFragment extends EliminatoriasFragment implements
		View.OnClickListener, AsyncCallback<ServiceResult> {

	/**
	 * Index 0 holds the team argument key and index 1 the player-name key; the getters below read
	 * these same indices.
	 */
	private static final String[] argKeys = new String[] {"teamName", "playerName"};
	private ServiceTask mTask;
	public SimpleDateFormat playerSourceDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public SimpleDateFormat playerDestDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private ImageWorker downloader;
	/**
	 * The player this fragment loaded, set only in onSuccess. Until then the share getters use the
	 * arguments.
	 */
	private PlayerData mPlayerData;
	
	/**
	 * Note the parameter order: the name comes first and the team second, and each is stored under
	 * its own key.
	 */
	public static PlayerFragment getFragmentInstance(String playerName,
			String playerTeam) {
		Bundle args = new Bundle();
		args.putString(argKeys[0], playerTeam);
		args.putString(argKeys[1], playerName);
		PlayerFragment f = new PlayerFragment();
		f.setArguments(args);

		return f;
	}

	private String getPlayerName() {
		return getArguments().getString(argKeys[1]);
	}

	private String getPlayerTeam() {
		return getArguments().getString(argKeys[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.player, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The request starts once the view exists, so loadPlayerData can find its views when the
		// result arrives.
		doSpecificTaskStart();
	}

	@Override
	public void doSpecificTaskStart() {
		doGetPlayerStuff(getPlayerName(), getPlayerTeam());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image fetcher is created in onCreate, which runs before onViewCreated starts the
		// request that later uses it in loadPlayerData.
		downloader = new ImageFetcher(getActivity(), 300, 300);
	}

	private void doGetPlayerStuff(String playerName, String playerTeam) {

		// Shows the app_loading dialog while the request runs; results come back to this
		// fragment's onSuccess.
		mTask = new ServiceTask(getActivity(), R.string.app_loading,
				new GetPlayerAction(getActivity()));
		mTask.setCallback(this);

		// We add both params
		Param pPlayerName = new Param("playerName", playerName);
		// The request names the team parameter playerTeam, unlike the teamName key used for the
		// fragment arguments.
		Param pTeamName = new Param("playerTeam", playerTeam);

		mTask.execute(pPlayerName, pTeamName);
	}

	@Override
	public String getShareImageUrl() {
		// There is no image to share until onSuccess has stored the player.
		return mPlayerData != null ? mPlayerData.getPlayerImageUrl() : null;
	}

	@Override
	public String getShareName() {
		// Before the response, the name passed to the factory is used.
		return mPlayerData != null ? mPlayerData.getPlayerName() : getPlayerName();
	}

	@Override
	public String getShareMsg() {
		return "Descarga Eliminatoria Brasil 2014 para seguir a "
				+ (mPlayerData != null ? mPlayerData.getPlayerTeam() : getPlayerTeam()) + " en el camino a Brasil 2014.";
	}

	/**
	 * Copies the player's fields into the profile views. If the view is already gone, it only logs
	 * an error.
	 */
	private void loadPlayerData(PlayerData pd) {

		Log.d(tag, "Loading match result " + pd.toString());
		if (getView() == null) {
			Log.e(tag, "Something is clearly wrong as getview is not here yet. ");
		} else {

			// Load labels
			TextView playerNameView = (TextView) getView().findViewById(
					R.id.playerName);
			TextView playerPositionView = (TextView) getView().findViewById(
					R.id.playerPosition);
			TextView playerDateView = (TextView) getView().findViewById(
					R.id.playerDateBirth);
			TextView playerHeightView = (TextView) getView().findViewById(
					R.id.playerHeight);
			TextView playerWeightView = (TextView) getView().findViewById(
					R.id.playerWeight);
			TextView playerGoalsView = (TextView) getView().findViewById(
					R.id.playerGoalsScoredText);
			TextView playerAgeView = (TextView) getView().findViewById(R.id.playerAge);

			// Set values.
			playerNameView.setText(pd.getPlayerName());
			playerPositionView.setText(pd.getPlayerPosition());
			String playerBirthDate = pd.getPlayerBirthDate();
			int age = pd.getPlayerAge();
			
			playerAgeView.setText(String.valueOf(age));
			playerDateView.setText(playerBirthDate);
			playerHeightView.setText(pd.getPlayerHeight());
			playerWeightView.setText(pd.getPlayerWeight());
			// A zero or negative goal count leaves the layout's own goal text in place.
			if (pd.getPlayerGoalsScored() > 0) {
				playerGoalsView.setText(String.valueOf(pd.getPlayerGoalsScored()));
			}

			// Team flag and player photo
			ImageView country1Flag = (ImageView) getView().findViewById(
					R.id.countryFlag);
			// The flag drawable is looked up from the team name.
			country1Flag.setImageDrawable(AppUtils
					.loadImageFromCountryName(getActivity(), pd.getPlayerTeam()));
			ImageView playerPhoto = (ImageView) getView().findViewById(
					R.id.playerPicture);
			// The photo is requested only when a URL is present; ImageFetcher was set up for 300
			// by 300.
			if (pd.getPlayerImageUrl() != null) {
				downloader.loadImage(pd.getPlayerImageUrl(), playerPhoto);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
		GetPlayerResponse res = (GetPlayerResponse) result.getResult(0);
		// Stored before the views are filled, so the share getters switch to the loaded data from
		// here on.
		mPlayerData = res.getPlayerData();
		loadPlayerData(mPlayerData);
	}

	@Override
	public int getInitSelectedTab() {
		return 3;
	}

	@Override
	public String getActivityTitle() {
		return "Jugador";
	}
	
    @Override
    protected String getAnalyticsPageName() {
    	return "Jugador";
    }
}
