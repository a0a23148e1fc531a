/*
 * Describes the match list request: a GET on the default base URL with action=matches.json, parsed
 * into GetMatchesResponse.
 */
package com.alteria.eliminatorias.services.actions;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.GetMatchesResponse;
import com.alteria.eliminatorias.services.core.JsonAction;

public class GetMatchesAction extends JsonAction<GetMatchesResponse> {

	public GetMatchesAction(Context context) {
		super(context, GetMatchesResponse.class);
	}

	@Override
	protected String getAction() {
		return "matches.json";
	}

	@Override
	protected String[] getParamsNames() {
		// Only a param named app is forwarded; anything else given to execute is discarded.
		return new String[] {
				"app",
		};
	}

}
