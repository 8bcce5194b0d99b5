/*
 * Asks the IM service's querystate REST endpoint which of the given accounts are online, and
 * passes the raw JSON reply to a callback. doPost builds a {"To_Account": [...]} body and adds the
 * stored userSig and a fresh UUID as the random value to the URL. It then sends the request with a
 * blocking OkHttp call.
 */
package com.elnero.commonality.utils;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendOnLineUtil {
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final String userSig;

    public FriendOnLineUtil() {
        userSig = "YOUR_IM_USER_SIG";
    }


    public static FriendOnLineUtil getInstance() {
        return new FriendOnLineUtil();
    }

    public String getSin(){
        return "YOUR_IM_USER_SIG";
    }

    /**
     * 批量查询用户是否在线
     * @param to_account
     * @param friendOnLineCall
     */
    public void doPost(List<String> to_account, FriendOnLineCall friendOnLineCall){
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // Copies every account except the literal "kefu" into the request array, so a list holding
        // only "kefu" sends an empty To_Account array.
        for(int i = 0; i < to_account.size(); i++){
            if(!"kefu".equals(to_account.get(i))){
                array.put(to_account.get(i));
            }
        }

        try {
            jsonObject.put("To_Account",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String USER_PROFILE_URL = "https://console.tim.qq.com/v4/openim/querystate?sdkappid=YOUR_SDK_APP_ID&identifier=admin&usersig=" + userSig + "&random=" + UUIDUtil.getInstance().getUUIDReplace() + "&contenttype=json";
        RequestBody requestBody = RequestBody.create(JSON, String.valueOf(jsonObject));
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(USER_PROFILE_URL).post(requestBody).build();

        try {
            // execute() blocks until the reply arrives, so the callback fires on the same thread
            // that called doPost.
            Response response = client.newCall(request).execute();
            // Only HTTP 200 yields the body text; any other status, or an IOException, reports
            // null, so callers must treat null as failure.
            if(response.code() == 200){
                friendOnLineCall.onCall(response.body().string());
            }else{
                friendOnLineCall.onCall(null);

            }
        } catch (IOException e) {
            e.printStackTrace();
            friendOnLineCall.onCall(null);
        }




    }

    public interface FriendOnLineCall{
        void onCall(String msg);
    }
}
