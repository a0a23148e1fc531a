/*
 * Describes the player request: a GET on the default base URL with action=player.json, parsed into
 * GetPlayerResponse.
 */
package com.alteria.eliminatorias.services.actions;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.GetPlayerResponse;
import com.alteria.eliminatorias.services.core.JsonAction;

public class GetPlayerAction extends JsonAction<GetPlayerResponse> {

	public GetPlayerAction(Context context) {
		super(context, GetPlayerResponse.class);
	}

	@Override
	protected String getAction() {
		return "player.json";
	}

	@Override
	protected String[] getParamsNames() {
		// A player lookup sends its name and team alongside app; params with any other name are
		// dropped.
		return new String[] {
				"app",
				"playerName",
				"playerTeam"
		};
	}

}
