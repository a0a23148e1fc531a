/*
 * Serializable value for one championship date entry: its number, a description and a Calendar
 * date. MatchData's five-argument constructor builds one with only the number set, so the
 * description and date can be null, and toString then prints them as null.
 */
package com.alteria.eliminatorias.datatypes;

import java.io.Serializable;
import java.util.Calendar;

public class ChampionshipDateData implements Serializable {

    private static final long serialVersionUID = 8145863016882100502L;

    private int championshipDateNumber;
    private String championshipDateDescription;
    private Calendar championshipDate;

    /**
     * Leaves the number at 0 and both references null until the setters run.
     */
    public ChampionshipDateData() {
    }

    /**
     * Stores the Calendar reference as given, so changes the caller later makes to it show through
     * getChampionshipDate.
     */
    public ChampionshipDateData(int championshipDateNumber, String championshipDateDescription, Calendar championshipDate) {
        this.championshipDateNumber = championshipDateNumber;
        this.championshipDateDescription = championshipDateDescription;
        this.championshipDate = championshipDate;
    }

    /**
     * The label reads ChampionshipDate, not the class name.
     */
    @Override
    public String toString() {
        return "ChampionshipDate [championshipDateNumber=" + championshipDateNumber + ", championshipDateDescription=" + championshipDateDescription + ", championshipDate=" + championshipDate
            + "]";
    }

    public int getChampionshipDateNumber() {
        return championshipDateNumber;
    }

    public void setChampionshipDateNumber(int championshipDateNumber) {
        this.championshipDateNumber = championshipDateNumber;
    }

    public String getChampionshipDateDescription() {
        return championshipDateDescription;
    }

    public void setChampionshipDateDescription(String championshipDateDescription) {
        this.championshipDateDescription = championshipDateDescription;
    }

    public Calendar getChampionshipDate() {
        return championshipDate;
    }

    public void setChampionshipDate(Calendar championshipDate) {
        this.championshipDate = championshipDate;
    }

}
