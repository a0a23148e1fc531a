/*
 * Holds one round's matches with the title and number it was built with. getDate works out the
 * round's day from the matches on every call, so it follows later changes to the shared list.
 */
package com.alteria.eliminatorias.utils;

import com.alteria.eliminatorias.datatypes.MatchData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * One date (round) of the tournament with its matches.
 */
public class TournamentDate {

	private final LinkedList<MatchData> matchResults;

	private final String title;

	private final int dateNumber;

	/**
	 * @param matchResults the matches of the date, kept by reference
	 * @param title the date's title as stored
	 * @param dateNumber the number of the date
	 */
	public TournamentDate(LinkedList<MatchData> matchResults, String title, int dateNumber) {
		// The list is shared, not copied: changes made by the caller or through getMatchResults
		// show up in getDate.
		this.matchResults = matchResults;
		this.title = title;
		this.dateNumber = dateNumber;
	}

	public LinkedList<MatchData> getMatchResults() {
		return matchResults;
	}

	public int getDateNumber() {
		return dateNumber;
	}

	/**
	 * @return the title the date was built with
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the day of its earliest match as stored in TOURNAMENT_DATES (dd/MM/yyyy), or null when
	 *         no match has a date
	 */
	public String getDate() {
		Calendar earliest = null;
		for (MatchData match : matchResults) {
			// Matches without a date are skipped. before is strict, so when two matches share the
			// earliest instant, the first in list order is kept.
			if (match.getDate() != null && (earliest == null || match.getDate().before(earliest))) {
				earliest = match.getDate();
			}
		}
		return earliest == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(earliest.getTime());
	}

}
