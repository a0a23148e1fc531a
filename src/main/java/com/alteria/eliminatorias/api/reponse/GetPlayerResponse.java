package com.alteria.eliminatorias.api.reponse;

import com.alteria.eliminatorias.datatypes.PlayerData;

import java.io.Serializable;

/**
 * Response of the player action: one player's data under "playerData".
 */
public class GetPlayerResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 921987111037752134L;

    private PlayerData playerData;

    /**
     * Leaves playerData null until setPlayerData is called.
     */
    public GetPlayerResponse() {
    }

    public GetPlayerResponse(PlayerData playerData) {
        this.playerData = playerData;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public void setPlayerData(PlayerData playerData) {
        this.playerData = playerData;
    }
}
