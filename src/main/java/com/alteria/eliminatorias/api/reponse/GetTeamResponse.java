/*
 * Wraps a single TeamData with the inherited code and message; the constructors differ only in
 * whether teamData starts null.
 */
package com.alteria.eliminatorias.api.reponse;

import com.alteria.eliminatorias.datatypes.TeamData;

import java.io.Serializable;

public class GetTeamResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 7773785922597626990L;

    private TeamData teamData;

    /**
     * Leaves teamData null until setTeamData is called.
     */
    public GetTeamResponse() {
    }

    /**
     * Java's implicit super() still sets the code to RESPONSE_OK here.
     */
    public GetTeamResponse(TeamData teamData) {
        this.teamData = teamData;
    }

    public TeamData getTeamData() {
        return teamData;
    }

    public void setTeamData(TeamData teamData) {
        this.teamData = teamData;
    }
}
