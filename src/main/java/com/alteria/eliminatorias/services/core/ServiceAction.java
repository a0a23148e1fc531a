/*
 * Runs a single HTTP request for an action and turns the reply into a typed response. execute
 * keeps only the incoming params whose names getParamsNames declares and stores them in the
 * paramNames and paramValues lists. getMethod then picks doPost or doGet, which read those lists
 * to build a form body or a query string. parseResponse rejects any status but 200, buffers the
 * body through CopyInputStream and hands it to the Parser. The lists are instance state that every
 * execute clears and refills, so calls on one instance must not overlap.
 */
package com.alteria.eliminatorias.services.core;

import android.content.Context;
import android.util.Log;

import com.alteria.eliminatorias.api.reponse.ApiResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public abstract class ServiceAction<R extends ApiResponse> implements Action<R> {

	private static final String tag = "ServiceAction";
	/**
	 * Only an exact 200 counts as success; any other code, 204 included, makes parseResponse
	 * throw.
	 */
	private static final int STATUS_CODE_OK = 200;
	/**
	 * Socket read timeout in milliseconds: a read that stalls for 30 s raises an IOException,
	 * which fails the call with a ServiceException.
	 */
	private static final int TIMEOUT = 30000;
	
	protected final Context context;

	/**
	 * Supplied through the constructor chain; JsonAction, for example, passes a JsonParser for its
	 * response class.
	 */
	private final Parser<R> parser;	
	
	/**
	 * paramNames and paramValues are parallel lists, so entry i of one pairs with entry i of the
	 * other. Each execute clears them first, so only its own params are sent.
	 */
	private ArrayList<String> paramNames;

	private ArrayList<Object> paramValues;
	
	public ServiceAction(Context context, Parser<R> parser) {
		this.context = context;
		this.parser = parser;
		paramNames = new ArrayList<String>();
		paramValues = new ArrayList<Object>();
	}
	
	/**
	 * Params with a null name or a null value are skipped, so they never reach the request and the
	 * two lists stay the same length.
	 */
	private void addParam(Param param) {
		if (param.getName()==null || param.getValue()==null) {
			return;
		}
		this.paramNames.add(param.getName());
		this.paramValues.add(param.getValue());
	}
	
	@Override
	public final R execute(Param... params) throws ServiceException {
		return execute(Arrays.asList(params));
	}
	
	@Override
	public R execute(List<Param> params) throws ServiceException {
		// onPreExecute only sees non-empty param lists; for an empty list the hook is skipped.
		if(params != null && !params.isEmpty()){
			onPreExecute(params);
		}
		
		// Keep only the params declared by this action.
		paramNames.clear();
		paramValues.clear();
		// When getParamsNames returns null, both lists stay empty and no extra params are sent.
		// Matching is by exact name: with names {app} and params app=x and matchId=7, only app=x
		// is kept.
		String[] currentNames = getParamsNames();
		if(currentNames != null){
			List<String> currentsNames = Arrays.asList(currentNames);
			for (Param param : params) {
				if(param != null && currentsNames.contains(param.getName())){
					addParam(param);
				}
			}
		}
		HttpResponse response;
		// Any method string other than post, in any letter case, leads to GET.
		if(getMethod().equalsIgnoreCase("post")) {
			response = doPost();
		} else {
			response = doGet();
		}
		String responseCode = response.getStatusLine().toString();
		Log.v(tag, "Http response code: " + responseCode);
		// parseResponse throws on a non-200 status before anything is logged or returned, so a
		// returned result always comes from a 200 reply.
		R result = parseResponse(response);
		Log.v(tag, result.toString());
		
		return result;
	}
	
	protected HttpResponse doPost() throws ServiceException {
	    // For POST the action name is appended directly to the base URL, with no separator or
	    // query string, and the params go in the body.
	    String url = getBaseURL() + getAction();
	    Log.d(tag, "POST to " + url);
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient httpclient = new DefaultHttpClient(params);
		// The timeout is set both on the client params and on the request params.
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
	    HttpPost httppost = new HttpPost(url);
	    httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
	    httppost.setHeader("Content-type", "application/x-www-form-urlencoded"); 
    	// Add your data
	    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	    // Each pair is rebuilt by looking up the name's position, and its value is sent through
	    // toString; a name that appears twice in paramNames resolves both times to its first
	    // value.
	    for(String paramName : paramNames) {
	    	int index = paramNames.indexOf(paramName);
	    	Object paramValue = paramValues.get(index);
		    pairs.add(new BasicNameValuePair(paramName, paramValue.toString()));
	    }
	    try {
	        // UrlEncodedFormEntity encodes the pairs as form text. An encoding failure becomes a
	        // ServiceException whose title and message are both the exception text.
	        httppost.setEntity(new UrlEncodedFormEntity(pairs));
	    } catch (UnsupportedEncodingException e) {
	    	throw new ServiceException(context, e.getMessage(), e.getMessage());
	    }
	    try {
	    	return httpclient.execute(httppost);
	    } catch (ClientProtocolException e) {
	    	throw new ServiceException(context, e.getMessage(), e.getMessage());
	    } catch (IOException e) {
	    	throw new ServiceException(context, e.getMessage(), e.getMessage());
	    }
	    
	}
	protected HttpResponse doGet() throws ServiceException {
	    // For GET the action goes into the query string, e.g. base URL + ?action=news.json&app=x;
	    // each value is URL-encoded as UTF-8, while names are appended unchanged.
	    final String PARAM_ACTION = "action";
	    String url = getBaseURL() + "?" +
	        PARAM_ACTION + "=" + getAction();
	    for(String paramName : paramNames) {
	    	int index = paramNames.indexOf(paramName);
	    	Object paramValue = paramValues.get(index);
	    	if (index == 0) {
	    		url += '&';
	    	} else {
		    	url += '&';
	    	}
	    	try {
		    	url += paramName + '=' +
		    			URLEncoder.encode(paramValue.toString(), HTTP.UTF_8);
	    	} catch (UnsupportedEncodingException e) {
		    	// If UTF-8 encoding throws, the raw value is appended unencoded instead of failing
		    	// the call.
		    	url += paramName + '=' +paramValue.toString();
	    	}
	    }
	    Log.d(tag, "GET to " + url);
	    HttpClient httpclient = new DefaultHttpClient();
	    httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
	    httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
	    HttpGet httpGet = new HttpGet(url);
	    httpGet.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
	    try {
	    	return httpclient.execute(httpGet);
	    } catch (ClientProtocolException e) {
	    	Log.w(tag, "Cought an exception Client Protocol Exception " + e.getLocalizedMessage());
	    	// Unlike in doPost, the display message here is an empty string, and only the title
	    	// carries the exception text.
	    	throw new ServiceException(context, e.getMessage(), "");
	    } catch (IOException e) {
	    	Log.w(tag, "Cought an exception " + e.getMessage());
	    	throw new ServiceException(context, e.getMessage(), "");
	    }
	}
	
	protected R parseResponse(HttpResponse response) throws ServiceException {

		// The status is checked first, so an error body is never parsed; the ServiceException
		// carries the numeric code as its display message, e.g. "404".
		if (response.getStatusLine().getStatusCode() != STATUS_CODE_OK) {
			throw new ServiceException(context, "Service action failed", response
					.getStatusLine().getStatusCode() + "");
		}

		R result = null;
	
		try {
			// The whole body is buffered in memory before parsing. A read error partway fails the
			// call as a ServiceException.
			CopyInputStream cis = new CopyInputStream(response.getEntity().getContent());
			// The parser reads a new in-memory stream over the copied bytes, not the network
			// stream.
			InputStream input = cis.getCopy(); 
			result = parser.parse(input);

		} catch (IllegalStateException e) {
			throw new ServiceException(context, e.getMessage(), e.getMessage());
		} catch (IOException e) {
			throw new ServiceException(context, e.getMessage(), e.getMessage());
		} catch (ParseResultException e) {
			throw new ServiceException(context, e.getMessage(), e.getMessage());
		}

		return result;
	}
	
	/**
	 * Hook for subclasses; returns no extra URL params by default.
	 * @param params
	 * @return
	 */
	protected String getUrlParams(List<Param> params) {
		return "";
	}

	/**
	 * Hook for subclasses; false by default.
	 */
	protected boolean hasParamInAction(){
		return false;
	}
	
	/**
	 * Name of the remote action: appended to the base URL for POST, and sent as the action query
	 * param for GET.
	 */
	protected abstract String getAction();
	
	/**
	 * A subclass returns "post", in any letter case, to make execute use doPost.
	 */
	protected String getMethod() {
		return "get";
	}
	
	/**
	 * Whitelist of the param names this action forwards; params with other names are dropped in
	 * execute.
	 */
	protected abstract String[] getParamsNames();
	
	/**
	 * Default host for every action; a subclass may override it, as the app config action does.
	 */
	public String getBaseURL() {
		return ServiceConfiguration.WS_BASE_URL;
	}
	
	/**
	 * A subclass wishing to execute certain tasks before falling into the execute method should override this
	 * @param params the params to execute
	 */
	protected void onPreExecute(List<Param> params){
		// Here the subclasses can access to the params before fall into the execution of the request.  
	}
	
	/**
	 * Drains a stream fully at construction so that its bytes can be read again later from memory.
	 */
	public class CopyInputStream {
		  private InputStream _is;
		  private ByteArrayOutputStream _copy = new ByteArrayOutputStream();

		  public CopyInputStream(InputStream is) throws IOException {
		    _is = is;
		    copy();
		  }

		  /**
		   * Reads in 256-byte chunks until end of stream, writing only the bytes actually read in
		   * each chunk to the copy.
		   */
		  private int copy() throws IOException {
		    int read = 0;
		    int chunk = 0;
		    byte[] data = new byte[256];
		    while (-1 != (chunk = _is.read(data))) {
		      read += data.length;
		      _copy.write(data, 0, chunk);
		    }
		    return read;
		  }

		  /**
		   * Each call returns a new, independent stream that starts at the beginning of the same
		   * bytes.
		   */
		  public InputStream getCopy() {
		    return new ByteArrayInputStream(_copy.toByteArray());
		  }
		}
	
}
