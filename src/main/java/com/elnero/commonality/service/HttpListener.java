/*
 * Two-method callback that receives either a result string or an error string.
 */
package com.elnero.commonality.service;

public interface HttpListener {
	public void onPostData(String data);
	public void onError(String err);
}
