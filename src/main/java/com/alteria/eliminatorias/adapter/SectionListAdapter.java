/*
 * Builds two position maps once in the constructor and answers every adapter call through them: a
 * position found in sectionPositions is a header, any other is looked up in itemPositions and
 * forwarded to the wrapped adapter. Changes to the wrapped adapter after construction are not
 * seen, since the maps are never rebuilt. To get clicks translated, the list must use this adapter
 * as its OnItemClickListener, and the real listener is set with setOnItemClickListener.
 */
package com.alteria.eliminatorias.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.widgets.SectionListItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an adapter of SectionListItem rows, already sorted by section, and puts a header row before
 * each new section. Item clicks are handed on with the position in the wrapped adapter.
 */
public class SectionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final LayoutInflater inflater;

	private final ListAdapter linkedAdapter;

	/**
	 * Section title of each header row, by position in this adapter.
	 */
	private final Map<Integer, String> sectionPositions = new HashMap<Integer, String>();

	/**
	 * Position in the wrapped adapter of each item row, by position in this adapter.
	 */
	private final Map<Integer, Integer> itemPositions = new HashMap<Integer, Integer>();

	private AdapterView.OnItemClickListener linkedListener;

	public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		String currentSection = null;
		int position = 0;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			String section = ((SectionListItem) linkedAdapter.getItem(i)).section;
			// A header is added whenever the section differs from the previous item's, so sections
			// A, A, B give header A at 0, items 0 and 1 at 1 and 2, header B at 3 and item 2 at 4,
			// a count of 5. Each section must be non-null.
			if (!section.equals(currentSection)) {
				sectionPositions.put(position++, section);
				currentSection = section;
			}
			itemPositions.put(position++, i);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.linkedListener = listener;
	}

	@Override
	public int getCount() {
		return sectionPositions.size() + itemPositions.size();
	}

	@Override
	public Object getItem(int position) {
		if (isSection(position)) {
			return sectionPositions.get(position);
		}
		return linkedAdapter.getItem(itemPositions.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The header rows take the last view type, after the wrapped adapter's own.
	 */
	@Override
	public int getViewTypeCount() {
		return linkedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (isSection(position)) {
			// For example, with a wrapped adapter of one view type, items keep type 0 and headers
			// get type 1.
			return linkedAdapter.getViewTypeCount();
		}
		return linkedAdapter.getItemViewType(itemPositions.get(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSection(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSection(position)) {
			// Reusing convertView works because the list only recycles a view of the same type,
			// which for a header row is always a header.
			TextView header = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.section_header, parent, false));
			header.setText(sectionPositions.get(position));
			return header;
		}
		return linkedAdapter.getView(itemPositions.get(position), convertView, parent);
	}

	private boolean isSection(int position) {
		return sectionPositions.containsKey(position);
	}

	/**
	 * A header row, or a position outside this adapter (such as a list header's), is not handed on.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Integer itemPosition = itemPositions.get(position);
		if (itemPosition != null && linkedListener != null) {
			// The id passed on is this adapter's, which getItemId makes equal to the position
			// here, not the wrapped adapter's id.
			linkedListener.onItemClick(parent, view, itemPosition, id);
		}
	}

}
