/*
 * Base for actions whose reply body is JSON: it fixes the parser to a JsonParser built for the
 * given response class.
 */
package com.alteria.eliminatorias.services.core;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.ApiResponse;

public abstract class JsonAction<R extends ApiResponse> extends ServiceAction<R> {

	public JsonAction(Context context, Class<R> clazz) {
		super(context, new JsonParser<R>(clazz));
	}

}
