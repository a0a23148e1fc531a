/*
 * Default base URL for actions that don't override getBaseURL.
 */
package com.alteria.eliminatorias.services.core;

public class ServiceConfiguration {
	
	public static final String WS_BASE_URL = "http://test.example:8080/eliminatorias/eliminatorias";

}
