/*
 * Strategy that converts a raw response stream into the typed result; ServiceAction calls it on
 * the buffered body.
 */
package com.alteria.eliminatorias.services.core;

import com.alteria.eliminatorias.api.reponse.ApiResponse;

import java.io.InputStream;

public interface Parser<R extends ApiResponse> {

	public abstract R parse(InputStream response) throws ParseResultException;

}
