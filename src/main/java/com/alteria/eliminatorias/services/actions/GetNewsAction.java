/*
 * Describes the news request: a GET on the default base URL with action=news.json, parsed into
 * GetNewsResponse.
 */
package com.alteria.eliminatorias.services.actions;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.GetNewsResponse;
import com.alteria.eliminatorias.services.core.JsonAction;

public class GetNewsAction extends JsonAction<GetNewsResponse> {

	public GetNewsAction(Context context) {
		super(context, GetNewsResponse.class);
	}

	@Override
	protected String getAction() {
		return "news.json";
	}

	@Override
	protected String[] getParamsNames() {
		// Only a param named app is forwarded; anything else given to execute is discarded.
		return new String[] {
				"app",
		};
	}

}
