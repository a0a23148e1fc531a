/*
 * Turns a response stream into a typed ApiResponse. The stream is read whole into a string,
 * checked and pretty-logged as a JSON object by org.json, and then mapped onto the result class by
 * Gson, which reads dates as day/month/year hour:minute:second.
 */
package com.alteria.eliminatorias.services.core;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alteria.eliminatorias.api.reponse.ApiResponse;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser<R extends ApiResponse> implements Parser<R> {
	
	private static final String tag = JsonParser.class.getSimpleName();
	private GsonBuilder gsonb = new GsonBuilder();
	private Gson gson;
	
	private final Class<R> resultClass;
	
	public JsonParser(Class<R> resultClass) {
		this.resultClass = resultClass;
		// Date fields in the JSON must match this pattern (two-digit day and month, four-digit
		// year, 24-hour time) for Gson to fill them.
		gsonb.setDateFormat("dd/MM/yyyy HH:mm:ss");
		this.gson = gsonb.create();
	}
	
	@Override
	public R parse(InputStream response) throws ParseResultException {
		String result = convertStreamToString(response);
		
		try {
			// A body that is not a JSON object, such as an array or empty text, throws
			// JSONException here and surfaces as ParseResultException.
			JSONObject jsonResult = new JSONObject(result);
			Log.v(tag, jsonResult.toString(4));
			
			return gson.fromJson(jsonResult.toString(), resultClass);
			
		} catch (JSONException e) {
			throw new ParseResultException(e.getMessage(), e);
		}
	}
	
	public String convertStreamToString(InputStream is) {
	    Scanner scanner = new Scanner(is);
	    // The \\A delimiter makes next() return the whole stream as one token; an empty stream
	    // gives an empty string, which the JSON parsing then turns down.
	    scanner.useDelimiter("\\A");
	    return scanner.hasNext() ? scanner.next() : "";
	}


}
