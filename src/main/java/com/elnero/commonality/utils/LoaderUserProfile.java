/*
 * Sends a profile request for the given token through AsyncHttpConnect, and the supplied
 * HttpListener receives the result.
 */
package com.elnero.commonality.utils;

import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;

public class LoaderUserProfile {

    public static LoaderUserProfile getInstance(){
        return new LoaderUserProfile();
    }

    public void profile(String token, String usid, HttpListener httpListener){

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/profile";
        httpParam.param.add("token", token);
        // With a non-null usid it asks for that user's profile by adding type 1 and userId; with
        // null only the token is sent.
        if(usid != null) {
            httpParam.param.add("type", 1);
            httpParam.param.add("userId", usid);

        }
        httpParam.httpListener = httpListener;

        asyncHttpConnect.execute(httpParam);
    }
}
