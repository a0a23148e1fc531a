/*
 * Serializable record of one event within a match, as listed by GetMatchCastResponse: an id, the
 * minute, a text, a team name, up to two player names and an ActionType. It is built with the
 * no-arg constructor and filled through setters, so every field starts at 0 or null.
 */
package com.alteria.eliminatorias.datatypes;

import java.io.Serializable;

public class MatchCastData implements Serializable {

    private static final long serialVersionUID = -3827044959543282947L;

    /**
     * Constant names are lowercase and Enum.valueOf matches them case-sensitively, so renaming one
     * changes which strings map to it.
     */
    public enum ActionType {
        goal, goal_penalty, own_goal, yellow_card, red_card, penalty, change
    };

    private long matchCastId;

    private int actionMinute;

    private String actionString;

    private String actionTeamName;

    private String actionPlayer;

    /**
     * Stays null unless setActionPlayer2 is called.
     */
    private String actionPlayer2;

    /**
     * Null until set; a switch on a null enum throws NullPointerException.
     */
    private ActionType actionType;

    public MatchCastData() {
        // Do nothing
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public int getActionMinute() {
        return actionMinute;
    }

    public void setActionMinute(int actionMinute) {
        this.actionMinute = actionMinute;
    }

    public String getActionString() {
        return actionString;
    }

    public void setActionString(String actionString) {
        this.actionString = actionString;
    }

    public String getActionTeamName() {
        return actionTeamName;
    }

    public void setActionTeamName(String actionTeamName) {
        this.actionTeamName = actionTeamName;
    }

    public String getActionPlayer() {
        return actionPlayer;
    }

    public void setActionPlayer(String actionPlayer) {
        this.actionPlayer = actionPlayer;
    }

    public long getMatchCastId() {
        return matchCastId;
    }

    public void setMatchCastId(long matchCastId) {
        this.matchCastId = matchCastId;
    }

    public String getActionPlayer2() {
        return actionPlayer2;
    }

    public void setActionPlayer2(String actionPlayer2) {
        this.actionPlayer2 = actionPlayer2;
    }

}
