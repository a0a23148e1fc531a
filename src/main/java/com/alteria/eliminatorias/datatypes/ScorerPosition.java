/*
 * One row of the top scorers table, with only getters, so nothing in this class changes a row once
 * made; toString prints all four fields.
 */
package com.alteria.eliminatorias.datatypes;

import java.io.Serializable;

/**
 * One row of the top scorers table.
 */
public class ScorerPosition implements Serializable {

    private static final long serialVersionUID = -2527578884002571210L;

    /**
     * The rank as given in the data; it is not computed from goalsScored here.
     */
    private int position;

    private String playerName;

    private String teamName;

    private int goalsScored;

    /**
     * Leaves position and goals at 0 and the names null.
     */
    public ScorerPosition() {
        // Do nothing
    }

    @Override
    public String toString() {
        return "ScorerPosition [position=" + this.position + ", playerName=" + this.playerName + ", teamName=" + this.teamName + ", goalsScored=" + this.goalsScored + "]";
    }

    public int getPosition() {
        return position;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getGoalsScored() {
        return goalsScored;
    }

}
