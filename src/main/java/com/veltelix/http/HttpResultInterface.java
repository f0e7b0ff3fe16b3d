/*
 * Callback receiving either a response body or failure status, body and error.
 */
package com.veltelix.http;

public interface HttpResultInterface {
	void onHttpSuccess(String result);

	void onHttpError(int statusCode, String responseString, Throwable e);
}
