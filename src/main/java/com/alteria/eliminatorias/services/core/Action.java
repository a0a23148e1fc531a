/*
 * Contract for a request run with named params that returns a typed ApiResponse or throws
 * ServiceException.
 */
package com.alteria.eliminatorias.services.core;

import com.alteria.eliminatorias.api.reponse.ApiResponse;

import java.util.List;

public interface Action<R extends ApiResponse> {
	
	R execute(Param... params) throws ServiceException;
	R execute(List<Param> params) throws ServiceException;
	
}
