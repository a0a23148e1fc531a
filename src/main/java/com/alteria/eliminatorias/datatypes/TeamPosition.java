/*
 * Has a setter for every count and no logic but the points, so whoever fills the standings must
 * keep played, wins, draws and loses consistent; nothing here checks that played equals their sum.
 */
package com.alteria.eliminatorias.datatypes;

import java.io.Serializable;

/**
 * One team's line in the standings, added up from its played matches. The points are not stored:
 * they follow from the wins and draws.
 */
public class TeamPosition implements Serializable {

    private static final long serialVersionUID = -7020999124586254265L;

    private static final int POINTS_PER_WIN = 3;

    private static final int POINTS_PER_DRAW = 1;

    private String teamName;

    /**
     * Goal difference is not stored; it is goalsScored minus goalsReceived when needed.
     */
    private int goalsScored;

    private int goalsReceived;

    private int played;

    private int wins;

    private int draws;

    private int loses;

    /**
     * Starts with every count at 0 and no name.
     */
    public TeamPosition() {
        // Do nothing
    }

    /**
     * 3 points a win and 1 a draw.
     */
    public int getPoints() {
        // For example 4 wins, 2 draws and 1 loss give 4 * 3 + 2 * 1 = 14; losses add nothing.
        return this.wins * POINTS_PER_WIN + this.draws * POINTS_PER_DRAW;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getGoalsScored() {
        return goalsScored;
    }

    public void setGoalsScored(int goalsScored) {
        this.goalsScored = goalsScored;
    }

    public int getGoalsReceived() {
        return goalsReceived;
    }

    public void setGoalsReceived(int goalsReceived) {
        this.goalsReceived = goalsReceived;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getDraws() {
        return draws;
    }

    public void setDraws(int draws) {
        this.draws = draws;
    }

    public int getLoses() {
        return loses;
    }

    public void setLoses(int loses) {
        this.loses = loses;
    }

}
