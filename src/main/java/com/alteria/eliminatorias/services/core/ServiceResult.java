/*
 * Response that bundles the ordered results of several actions. The list constructor marks it OK;
 * the package-private no-arg constructor leaves the list null for callers that set only a code and
 * message.
 */
package com.alteria.eliminatorias.services.core;

import com.alteria.eliminatorias.api.reponse.ApiResponse;

import java.util.Iterator;
import java.util.List;

public class ServiceResult extends ApiResponse {
	
	ServiceResult() {
	}
	
	public ServiceResult(List<ApiResponse> results) {
		setRespondeCode(RESPONSE_OK);
		this.results = results;
	}

	private static final long serialVersionUID = -7853600297823695968L;
	
	private List<ApiResponse> results;
	
	public List<ApiResponse> getResults() {
		return results;
	}
	
	public int size(){
		return results.size();
	}
	
	public ApiResponse getResult(int i){
		return results.get(i);
	}
	
	public <T extends ApiResponse> T getResult(int i, Class<T> type){
		Object result = results.get(i);
		// Matches the exact runtime class name, so an instance of a subclass gives null; e.g.
		// asking for ApiResponse when the entry is a GetNewsResponse returns null.
		if (result != null && type.getName().equals(result.getClass().getName())) {
			return type.cast(result);
		}
		return null;
	}
	
	public Iterator<ApiResponse> iterator(){
		return results.iterator();
	}


}
