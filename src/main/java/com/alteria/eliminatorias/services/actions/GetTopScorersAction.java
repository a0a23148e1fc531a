/*
 * Describes the top scorers request: a GET on the default base URL with action=top_scores.json,
 * parsed into GetTopScorersResponse.
 */
package com.alteria.eliminatorias.services.actions;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.GetTopScorersResponse;
import com.alteria.eliminatorias.services.core.JsonAction;

public class GetTopScorersAction extends JsonAction<GetTopScorersResponse> {

	public GetTopScorersAction(Context context) {
		super(context, GetTopScorersResponse.class);
	}

	@Override
	protected String getAction() {
		return "top_scores.json";
	}

	@Override
	protected String[] getParamsNames() {
		// Only a param named app is forwarded; anything else given to execute is discarded.
		return new String[] {
				"app",
		};
	}

}
