/*
 * Renders the players of a section list as player_item rows, using the ImageWorker handed in by
 * the caller for the photos; SectionListAdapter can wrap it to add the section headers.
 */
package com.alteria.eliminatorias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.datatypes.PlayerData;
import com.alteria.eliminatorias.utils.bitmaps.ImageWorker;
import com.alteria.eliminatorias.widgets.SectionListItem;

import java.util.ArrayList;

/**
 * Player rows of a team: name, birth date and photo. Each item holds a PlayerData.
 */
public class PlayerAdapter extends ArrayAdapter<SectionListItem> {

	private final LayoutInflater inflater;

	private final ImageWorker imageWorker;

	public PlayerAdapter(Context context, int textViewResourceId, ArrayList<SectionListItem> items, ImageWorker imageWorker) {
		super(context, textViewResourceId, items);
		this.inflater = LayoutInflater.from(context);
		this.imageWorker = imageWorker;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every item's payload must be a PlayerData, or this cast throws ClassCastException.
		PlayerData player = (PlayerData) getItem(position).item;
		// A fresh row is inflated each time, so convertView is ignored; the birth date is then
		// shown as its raw text after a fixed label.
		View view = inflater.inflate(R.layout.player_item, parent, false);
		((TextView) view.findViewById(R.id.playerItemName)).setText(player.getPlayerName());
		((TextView) view.findViewById(R.id.playerItemBirthDate)).setText("Fecha de Nacimiento: " + player.getPlayerBirthDate());
		// The photo is requested only when the player has one.
		if (player.getPlayerImageUrl() != null) {
			imageWorker.loadImage(player.getPlayerImageUrl(), (ImageView) view.findViewById(R.id.playerItemPicture));
		}
		return view;
	}

}
