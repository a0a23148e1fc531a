/*
 * Serializable match record with two team names and scores, referee, venue, a Calendar date and a
 * championship date entry, plus display helpers. getMatchPlayingState places the match against the
 * current clock as a MatchesFragment.MatchState, and the score-string methods show the
 * SCORE_NOT_SET sentinel as an underscore. Instances come from the no-arg constructor plus
 * setters, or from the two score-bearing constructors.
 */
package com.alteria.eliminatorias.datatypes;

import com.alteria.eliminatorias.fragments.MatchesFragment;
import com.alteria.eliminatorias.utils.AppUtils;

import java.io.Serializable;
import java.util.Calendar;

public class MatchData implements Serializable {

    private static final long serialVersionUID = 8465365833367228383L;

    /**
     * Sentinel for an unknown score.
     */
    public static final int SCORE_NOT_SET = -1;

    private int matchId;

    private String country1Name;

    private String country2Name;

    /**
     * Defaults to 0 after the no-arg constructor, not SCORE_NOT_SET, so an unset score prints 0
     * rather than _.
     */
    private int country1Score;

    private int country2Score;

    private String referee;

    private String stadium;

    private String city;

    private String matchCountry;

    private Calendar date;

    /**
     * Null after the four-argument and no-arg constructors; only the five-argument one creates it.
     */
    private ChampionshipDateData matchDateNumber;

    public MatchData() {
        // Do nothing
    }

    /**
     * Compares the match time, after AppUtils.convertDateToTimeZoneCalendar, with a window running
     * from two hours ago to now. Example with now at 18:00: a 19:00 start gives scheduled, 17:00
     * gives playing and 15:30 gives played.
     */
    public MatchesFragment.MatchState getMatchPlayingState() {
        MatchesFragment.MatchState state = MatchesFragment.MatchState.no_date;
        if (this.getDate() == null) {
            state = MatchesFragment.MatchState.no_date;
        } else {
            Calendar matchDateDefTimezone = AppUtils.convertDateToTimeZoneCalendar(this.getDate());
            Calendar futureLimitDate = Calendar.getInstance();
            // 120 * 60 * 1000 = 7,200,000 ms, so this value is now minus two hours, while
            // futureLimitDate itself holds now.
            long futureLimitDateMillis = futureLimitDate.getTimeInMillis() - (120 * 60L * 1000L);
            Calendar pastLimitDate = Calendar.getInstance();
            // getInstance returns the current time, which this call replaces, so only the derived
            // millis count.
            pastLimitDate.setTimeInMillis(futureLimitDateMillis);

            if (matchDateDefTimezone.after(futureLimitDate)) {
                state = MatchesFragment.MatchState.scheduled;
            } else if (matchDateDefTimezone.before(pastLimitDate)) {
                state = MatchesFragment.MatchState.played;
            } else if (matchDateDefTimezone.after(pastLimitDate) && matchDateDefTimezone.before(futureLimitDate)) {
                state = MatchesFragment.MatchState.playing;
            }
        }
        return state;
    }

    /**
     * SCORE_NOT_SET (-1) renders as _; any other value, 0 included, renders as its digits, so a
     * score of 2 gives "2".
     */
    public String getCountry1ScoreString() {
        return this.country1Score == SCORE_NOT_SET ? "_" : String.valueOf(this.country1Score);
    }

    public String getCountry2ScoreString() {
        return this.country2Score == SCORE_NOT_SET ? "_" : String.valueOf(this.country2Score);
    }

    /**
     * Creates a fresh ChampionshipDateData holding only this number; its description and date stay
     * null, and matchId stays 0.
     */
    public MatchData(int matchDateNumber, String country1Name, String country2Name, int country1Score, int country2Score) {
        this.matchDateNumber = new ChampionshipDateData();
        this.matchDateNumber.setChampionshipDateNumber(matchDateNumber);
        this.country1Name = country1Name;
        this.country2Name = country2Name;
        this.country1Score = country1Score;
        this.country2Score = country2Score;

    }

    /**
     * Leaves matchDateNumber null, so callers of getMatchDateNumber must check for null before
     * reading the number.
     */
    public MatchData(String country1Name, String country2Name, int country1Score, int country2Score) {
        this.country1Name = country1Name;
        this.country2Name = country2Name;
        this.country1Score = country1Score;
        this.country2Score = country2Score;
    }

    /**
     * The nested matchDateNumber prints through its own toString, or as null when it is unset.
     */
    @Override
    public String toString() {
        return "MatchData [matchId=" + this.matchId + ", country1Name=" + this.country1Name + ", country2Name=" + this.country2Name + ", country1Score=" + this.country1Score + ", country2Score=" + this.country2Score
            + ", referee=" + this.referee + ", stadium=" + this.stadium + ", city=" + this.city + ", matchCountry=" + this.matchCountry + ", date=" + this.date + ", matchDateNumber=" + this.matchDateNumber + "]";
    }

    public String getCountry1Name() {
        return this.country1Name;
    }

    public void setCountry1Name(String country1Name) {
        this.country1Name = country1Name;
    }

    public String getCountry2Name() {
        return this.country2Name;
    }

    public void setCountry2Name(String country2Name) {
        this.country2Name = country2Name;
    }

    public int getCountry1Score() {
        return this.country1Score;
    }

    public void setCountry1Score(int country1Score) {
        this.country1Score = country1Score;
    }

    public int getCountry2Score() {
        return this.country2Score;
    }

    public void setCountry2Score(int country2Score) {
        this.country2Score = country2Score;
    }

    public String getReferee() {
        return this.referee;
    }

    public void setReferee(String referee) {
        this.referee = referee;
    }

    public String getStadium() {
        return this.stadium;
    }

    public void setStadium(String stadium) {
        this.stadium = stadium;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public String getMatchCountry() {
        return matchCountry;
    }

    public void setMatchCountry(String country) {
        this.matchCountry = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public ChampionshipDateData getMatchDateNumber() {
        return matchDateNumber;
    }

    public void setMatchDateNumber(ChampionshipDateData matchDateNumber) {
        this.matchDateNumber = matchDateNumber;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

}
