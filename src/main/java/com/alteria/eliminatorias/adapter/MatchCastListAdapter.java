/*
 * Turns each MatchCastData of the list into a match_cast_item row, filling the row from the
 * getters of the data.
 */
package com.alteria.eliminatorias.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.datatypes.MatchCastData;
import com.alteria.sharekit.utils.MyListViewAdapter;

import java.util.ArrayList;

/**
 * Match cast rows: minute, action, the player (and the second player, e.g. the one leaving in a
 * change) and the team.
 */
public class MatchCastListAdapter extends MyListViewAdapter<MatchCastData> {

	public MatchCastListAdapter(Context context, ArrayList<MatchCastData> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The minute is shown with an apostrophe after it, so 45 reads 45'.
		MatchCastData cast = getItem(position);
		// A new row is inflated for every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.match_cast_item, parent, false);
		((TextView) view.findViewById(R.id.castMinute)).setText(cast.getActionMinute() + "'");
		((TextView) view.findViewById(R.id.castAction)).setText(cast.getActionString());
		String players = cast.getActionPlayer();
		// The second player is added only when present, so a change reads "A / B" and a
		// single-player action just "A".
		if (cast.getActionPlayer2() != null) {
			players += " / " + cast.getActionPlayer2();
		}
		((TextView) view.findViewById(R.id.castPlayers)).setText(players);
		((TextView) view.findViewById(R.id.castTeam)).setText(cast.getActionTeamName());
		return view;
	}

}
