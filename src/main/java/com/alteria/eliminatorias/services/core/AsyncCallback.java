/*
 * Callback for a typed response on success, or for a failure given either as title, message and
 * cause or as code and message.
 */
package com.alteria.eliminatorias.services.core;

import com.alteria.eliminatorias.api.reponse.ApiResponse;

public interface AsyncCallback<R extends ApiResponse> {

	public void onSuccess(R result);
	public void onFailure(String title, String message, Throwable throwable);
	public void onFailure(int errorCode, String message);

}
