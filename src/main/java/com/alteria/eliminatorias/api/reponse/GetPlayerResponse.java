/*
 * Carries the result of a player lookup; the data is only read through getPlayerData, and the code
 * and message checked by Task come from ApiResponse.
 */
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
     * Leaves playerData null until Gson sets it from the answer.
     */
    public GetPlayerResponse() {
    }

    public PlayerData getPlayerData() {
        return playerData;
    }
}
