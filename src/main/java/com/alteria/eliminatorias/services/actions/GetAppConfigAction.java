/*
 * Describes the app configuration request: a JSON action, parsed into AppConfigResponse, that
 * points at its own host and forwards only the app, config_lang and app_version params.
 */
package com.alteria.eliminatorias.services.actions;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.AppConfigResponse;
import com.alteria.eliminatorias.services.core.JsonAction;

public class GetAppConfigAction extends JsonAction<AppConfigResponse> {

	public GetAppConfigAction(Context context) {
		super(context, AppConfigResponse.class);
	}

	@Override
	public String getBaseURL() {
		// Replaces the ServiceConfiguration default, so a GET here is sent to this host with
		// ?action=appconfig appended.
		return "http://scoreboard.example/scoreboard"; 
	}

	@Override
	protected String getAction() {
		return "appconfig";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {
				"app",
				"config_lang",
				"app_version"
		};
	}

}
