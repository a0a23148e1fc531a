package com.alteria.eliminatorias.utils;

import com.alteria.eliminatorias.datatypes.MatchData;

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
	public String getDate() {
		return title;
	}

}
