/*
 * Describes the team request: a GET on the default base URL with action=team.json, parsed into
 * GetTeamResponse.
 */
package com.alteria.eliminatorias.services.actions;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.GetTeamResponse;
import com.alteria.eliminatorias.services.core.JsonAction;

public class GetTeamAction extends JsonAction<GetTeamResponse> {

	public GetTeamAction(Context context) {
		super(context, GetTeamResponse.class);
	}

	@Override
	protected String getAction() {
		return "team.json";
	}

	@Override
	protected String[] getParamsNames() {
		// Only app and playerTeam are forwarded; params with other names are discarded.
		return new String[] {
				"app",
				"playerTeam"
		};
	}

}
