package com.alteria.eliminatorias.services.core;

import android.content.Context;

import com.alteria.eliminatorias.api.reponse.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its actions in order and shares one growing Param list among them. It stops at the first
 * result whose code is not 1.
 */
public class ServiceTask extends Task<ServiceResult> {

	private Action<?>[] actions;
	
	private OnPrepareNextExecutionListener onPrepareNextExecutionListener;
	
	/**
	 * Constructor for a service task
	 * @param context
	 * @param resId resource id passed to the task
	 * @param actions to execute
	 */
	public ServiceTask(Context context, int resId, Action<?>... actions) {
		super(context, resId);
		this.actions = actions;
	}
	
	/**
	 * Constructor for a service task
	 * @param context
	 * @param actions to execute
	 */
	public ServiceTask(Context context, Action<?>... actions) {
		super(context);
		this.actions = actions;
	}
	
	public Action<?>[] getActions(){
		return actions;
	}
	
	public void setOnPrepareNextExecutionListener(OnPrepareNextExecutionListener listener){
		this.onPrepareNextExecutionListener = listener;
	}
	
	/**
	 * Listener to make operations to prepare the next call to be executed. The method results can modify params lists before next request happens
	 *
	 */
	public interface OnPrepareNextExecutionListener {
		
		/**
		 * Invoked after each action has been executed
		 * @param result
		 * @param actionExecutionPosition
		 * @return params to add for the following actions
		 */
		public abstract List<Param> onPrepareNextExcecution(ApiResponse result, int actionExecutionPosition);
		
	}

	/**
	 * Do execute
	 * @param params for the specific request
	 */
	@Override
	protected ServiceResult doExecute(Param... params) throws ServiceException {
		List<ApiResponse> results = new ArrayList<ApiResponse>();
		List<Param> listParams = new ArrayList<Param>();
		if(params != null){
			for (Param param : params) {
				listParams.add(param);
			}
		}
		
		int i =0;
		for (Action<?> action : getActions()) {
			// Cancellation is checked only between actions, not during a request.
			if (isCancelled()) {
				break;
			}
			ApiResponse result = action.execute(listParams);
			
			// The listener runs even for a failed result, because it comes before the code check
			// below.
			if(onPrepareNextExecutionListener != null){
				// modifying the "local" params to then persits/send to the next call/request 
				List<Param> newParams = onPrepareNextExecutionListener.onPrepareNextExcecution(result, i);
				if(newParams != null && !newParams.isEmpty()){
					// Added params accumulate, so every later action sees them alongside the
					// original ones, but each action forwards only the names it declares.
					listParams.addAll(newParams);
				}
			}
			
			// Code 1 means success. On any other code, the results gathered so far are discarded
			// and only the code and message are returned.
			if (ApiResponse.RESPONSE_OK != result.getRespondeCode()) {
				ServiceResult serviceResult = new ServiceResult();
				serviceResult.setRespondeCode(result.getRespondeCode());
				serviceResult.setResponseMsg(result.getResponseMsg());
				return serviceResult;
			}
			results.add(result);
			i++;
		}
		return new ServiceResult(results);
	}

}
