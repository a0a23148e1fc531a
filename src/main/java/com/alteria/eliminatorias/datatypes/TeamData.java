package com.alteria.eliminatorias.datatypes;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable team snapshot. Int fields default to 0, so an unset ranking, standing or position
 * cannot be told apart from a real 0.
 */
public class TeamData implements Serializable {

    private static final long serialVersionUID = -5990723304439725046L;

    private String teamName;

    private int teamAppeareances;

    private int teamCurrentStanding;

    private int teamCurrentFifaRanking;

    private String teamDT;

    private int teamCurrentPosition;

    private List<PlayerData> teamPlayers;

    /**
     * Starts with an empty, non-null player list, so callers can add players without a null check.
     */
    public TeamData() {
        this.setTeamPlayers(new LinkedList<PlayerData>());
    }

    /**
     * @return the teamName
     */
    public String getTeamName() {
        return this.teamName;
    }

    /**
     * @param teamName
     *            the teamName to set
     */
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * @return the teamAppeareances
     */
    public int getTeamAppeareances() {
        return this.teamAppeareances;
    }

    /**
     * @param teamAppeareances
     *            the teamAppeareances to set
     */
    public void setTeamAppeareances(int teamAppeareances) {
        this.teamAppeareances = teamAppeareances;
    }

    /**
     * @return the teamCurrentStanding
     */
    public int getTeamCurrentStanding() {
        return this.teamCurrentStanding;
    }

    /**
     * @param teamCurrentStanding
     *            the teamCurrentStanding to set
     */
    public void setTeamCurrentStanding(int teamCurrentStanding) {
        this.teamCurrentStanding = teamCurrentStanding;
    }

    /**
     * @return the teamCurrentFifaRanking
     */
    public int getTeamCurrentFifaRanking() {
        return this.teamCurrentFifaRanking;
    }

    /**
     * @param teamCurrentFifaRanking
     *            the teamCurrentFifaRanking to set
     */
    public void setTeamCurrentFifaRanking(int teamCurrentFifaRanking) {
        this.teamCurrentFifaRanking = teamCurrentFifaRanking;
    }

    /**
     * @return the teamDT
     */
    public String getTeamDT() {
        return this.teamDT;
    }

    /**
     * @param teamDT
     *            the teamDT to set
     */
    public void setTeamDT(String teamDT) {
        this.teamDT = teamDT;
    }

    /**
     * @return the teamCurrentPosition
     */
    public int getTeamCurrentPosition() {
        return this.teamCurrentPosition;
    }

    /**
     * @param teamCurrentPosition
     *            the teamCurrentPosition to set
     */
    public void setTeamCurrentPosition(int teamCurrentPosition) {
        this.teamCurrentPosition = teamCurrentPosition;
    }

    /**
     * @return the teamPlayers
     */
    public List<PlayerData> getTeamPlayers() {
        // Returns the live list. Changes made through it alter this team.
        return this.teamPlayers;
    }

    /**
     * @param teamPlayers
     *            the teamPlayers to set
     */
    public void setTeamPlayers(List<PlayerData> teamPlayers) {
        // Stored by reference, not copied. It may be null, which replaces the constructor's
        // empty-list default.
        this.teamPlayers = teamPlayers;
    }

}
