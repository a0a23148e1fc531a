package com.alteria.eliminatorias.api.reponse;

import com.alteria.eliminatorias.datatypes.TeamData;

import java.io.Serializable;

public class GetTeamResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 7773785922597626990L;

    private TeamData teamData;

    /**
     * Leaves teamData null until setPlayerData is called.
     */
    public GetTeamResponse() {
    }

    public GetTeamResponse(TeamData playerData) {
        this.teamData = playerData;
    }

    /**
     * These accessors read and write the teamData field.
     */
    public TeamData getPlayerData() {
        return teamData;
    }

    public void setPlayerData(TeamData playerData) {
        this.teamData = playerData;
    }
}
