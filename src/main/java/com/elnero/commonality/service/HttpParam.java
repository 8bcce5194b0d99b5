/*
 * Mutable request description: target url, callback, a method that defaults to POST, utf-8
 * encoding, and its parameters.
 */
package com.elnero.commonality.service;

public class HttpParam {
	public String url;
	public HttpListener httpListener;
	public String method = "POST";
	public String encoding = "utf-8";
	public NameValuePair param = new NameValuePair();
}
