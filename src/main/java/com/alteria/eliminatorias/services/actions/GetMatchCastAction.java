/*
 * Describes the match cast request: a GET on the default base URL with action=match_cast.json,
 * parsed into GetMatchCastResponse.
 */
package com.alteria.eliminatorias.services.actions;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.GetMatchCastResponse;
import com.alteria.eliminatorias.services.core.JsonAction;

public class GetMatchCastAction extends JsonAction<GetMatchCastResponse> {

	public GetMatchCastAction(Context context) {
		super(context, GetMatchCastResponse.class);
	}

	@Override
	protected String getAction() {
		return "match_cast.json";
	}

	@Override
	protected String[] getParamsNames() {
		// Params with any other name passed to execute are dropped, so matchId must be supplied by
		// the caller.
		return new String[] {
				"app",
				"matchId"
		};
	}

}
