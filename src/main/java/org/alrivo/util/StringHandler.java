/*
 * Base for async-http text responses: it passes each result to the abstract success or failure,
 * then hides an optional loading view. Exceptions thrown by subclass code are caught and printed,
 * so the loading view is hidden on both paths.
 */
package org.alrivo.util;

import android.util.Log;
import android.view.View;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 用于封装接口的请求结果返回
 */
public abstract class StringHandler extends TextHttpResponseHandler {
	
	private View loading ;
	
	public StringHandler(View load) {
		super();
		this.loading = load;
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		try {
			Log.i("onFailure", String.valueOf(responseString));
			// failure runs inside try, so a subclass exception is printed instead of thrown, and
			// the loading view below is still hidden.
			failure(statusCode, responseString, throwable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}


	public abstract void failure(int statusCode, String responseString, Throwable throwable) ;

	
	public abstract void success(String responseString);


	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		try {
			Log.i("onSuccess", responseString);
			success(responseString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The view is hidden after success returns; a null view passed to the constructor skips
		// this step.
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}
	

}
