/*
 * Empty class with no fields or methods.
 */
package com.alteria.eliminatorias.services.core;

public class ServiceParam {

}
