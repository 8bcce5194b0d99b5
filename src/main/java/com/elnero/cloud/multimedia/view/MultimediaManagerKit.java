/*
 * Talks to the multimedia server and keeps one shared provider in step with what the server
 * returns. A list load builds a GET for one media type, parses the page with Gson, merges it into
 * the provider and reports the provider or a status code. Share, storage, hide and delete post a
 * form, and on success they edit the entity and push it into the provider, which refreshes any
 * attached adapter. The static space figures come from the user profile at construction and after
 * each successful storage call. State lives in the lazily built singleton, and its page counter
 * makes list loads depend on call order until destroy resets it.
 */
package com.elnero.cloud.multimedia.view;

import android.text.TextUtils;
import android.util.Log;

import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.tool.CustomToastUtil;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.LoaderUserProfile;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultimediaManagerKit {

    /**
     * Lazily created singleton; destroy clears it, so the next getInstance builds a fresh kit.
     */
    private static MultimediaManagerKit managerKit;

    private String TAG = MultimediaManagerKit.class.getSimpleName();

    /**
     * 1-based page sent as the start parameter; it advances only when the server's total says more
     * items remain.
     */
    private int page = 1;

    /**
     * Page size, sent as count and used in the has-more check.
     */
    private int count = 10;

    /**
     * Becomes true once a profile response reports statusCode 1; until then getForever starts a
     * new fetch.
     */
    public static boolean isForever = false;

    /**
     * Total and used space in whole MB, taken from the profile's MB figures; static, so destroy
     * keeps them.
     */
    private static int foreverMax = 0;

    private static int foreverValue = 0;

    /**
     * Merge target for every load and update; destroy sets it to null, and results that arrive
     * after that are dropped.
     */
    private MultimediaProvider mProvider;

    /**
     * Builds the provider and starts a space fetch with no callback, so the static figures fill in
     * later.
     */
    public MultimediaManagerKit() {
        if (mProvider == null) {
            mProvider = new MultimediaProvider();
        }
        loadSpace(null);
    }


    public static MultimediaManagerKit getInstance() {
        if (managerKit == null) {
            managerKit = new MultimediaManagerKit();
        }
        return managerKit;
    }

    /**
     * Reports [used, total] at once from the cached figures, which are 0 and 0 until a fetch
     * succeeds. If no fetch has succeeded yet, it also starts one, so the callback can fire a
     * second time with fresh values.
     */
    public void getForever(MultimediaManagerKitPerpetualCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (!isForever) {
            loadSpace(callBack);
        }
        callBack.onResult(new int[]{foreverValue, foreverMax});
    }

    /**
     * Checks code 200 and then result.statusCode 1 before touching any state. The total is rounded
     * and the used figure is rounded up, so 1023.6 and 2.1 become 1024 and 3. Any other response,
     * a parse error or a transport error changes nothing and never calls back.
     */
    public void loadSpace(MultimediaManagerKitPerpetualCallBack callBack) {
        LoaderUserProfile.getInstance().profile(MemberProfileUtil.getInstance().getToken(), null, new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("code")==200){
                        JSONObject json = jsonObject.getJSONObject("result");
                        if(json.getInt("statusCode")==1){
                            isForever = true;
                            JSONObject object = json.getJSONObject("data");
                            foreverMax = (int) Math.round(object.getDouble("totalForeverSpaceMbNum"));
                            foreverValue = (int) Math.ceil(object.getDouble("usedForeverSpaceMbNum"));
                            if (callBack != null) {
                                callBack.onResult(new int[]{foreverValue, foreverMax});
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * type 1 writes the friends share field and any other value writes the public one.
     * multimediaType picks the endpoint and id key, with essay and any unmatched type falling back
     * to the article ones. The entity changes only after the server reports statusCode 1.
     */
    public void share(int type, int value, int multimediaType, MultimediaEntity entity) {
        if (entity == null)
            return;
        String url = null;
        String typeValue = null;
        switch (multimediaType) {
            case MultimediaEntity.PHOTO_HOLDER:
                url = "http://203.0.113.10:9501/api/photo/share";
                typeValue = "photoId";
                break;
            case MultimediaEntity.MUSIC_HOLDER:
                url = "http://203.0.113.10:9501/api/music/share";
                typeValue = "musicId";
                break;
            case MultimediaEntity.VIDEO_HOLDER:
                url = "http://203.0.113.10:9501/api/video/share";
                typeValue = "videoId";
                break;
        }
        if (TextUtils.isEmpty(url)) {
            url = "http://203.0.113.10:9501/api/article/share";
            typeValue = "articleId";
        }
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = url;
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add(typeValue, entity.getId());
        if (type == 1) {
            httpParam.param.add("shareField", "shareFriends");
        } else {
            httpParam.param.add("shareField", "sharePublic");
        }
        httpParam.param.add("shareValue", value);
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            // The same type test as in the request decides which field is written
                            // locally.
                            if (type == 1) {
                                entity.setShareFriends(value);
                            } else {
                                entity.setSharePublic(value);
                            }
                            if (mProvider != null) {
                                mProvider.updateMultimedia(entity);
                            }
                        } else {
                            ToastUtil.longToas("操作失败！");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.longToas("操作失败！");
            }
        };

        asyncHttpConnect.execute(httpParam);

    }

    /**
     * flag true restarts from page 1. A non-empty page is merged and reported through onSuccess
     * with the provider, followed by 103 if that page reached the total. An empty page gives 101,
     * and 102 covers an empty body, a non-200 code, a statusCode other than 1, a parse error and a
     * transport error.
     */
    public void loadMultimedia(boolean flag, int type, MultimediaCallBack callBack) {
        if (callBack == null) {
            Log.e(TAG, "loadEssay: callBack be null ");
            return;
        }
        if (flag) {
            page = 1;
        }
        String web_url;
        // Essay, photo and music have their own endpoints; every other type value loads videos.
        if (type == MultimediaEntity.ESSAY_HOLDER) {
            web_url = "http://203.0.113.10:9501/api/article";
        } else if (type == MultimediaEntity.PHOTO_HOLDER) {
            web_url = "http://203.0.113.10:9501/api/photo";
        } else if (type == MultimediaEntity.MUSIC_HOLDER) {
            web_url = "http://203.0.113.10:9501/api/music";
        } else {
            web_url = "http://203.0.113.10:9501/api/video";
        }
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        String url = web_url + "?token=" + MemberProfileUtil.getInstance().getToken() + "&start=" + page + "&count=" + count + "&orderField=created_at&order=asc";
        getAsyncTask.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                if (TextUtils.isEmpty(data)) {
                    callBack.onError(102);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        // count is read before the statusCode check, so a result without count
                        // ends up as 102 through the JSONException path.
                        int sum = object.getInt("count");
                        if (object.getInt("statusCode") == 1) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            if (jsonArray.length() != 0) {
                                List<MultimediaEntity> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    MultimediaEntity entity = new Gson().fromJson(item.toString(), MultimediaEntity.class);
                                    if (entity != null) {
                                        entity.setType(type);
                                        list.add(entity);
                                    }
                                }
                                // After destroy the page is dropped and callBack is not called at
                                // all.
                                if (mProvider == null) {
                                    return;
                                }
                                mProvider.setDataSource(list);
                                callBack.onSuccess(mProvider);
                                // With count 10, page 2 and sum 25, 25 > 20, so page becomes 3.
                                // With sum 20 the page stays 2 and 103 follows onSuccess; a later
                                // load with flag false then asks for page 2 again, and the
                                // provider's id de-duplication absorbs the repeat.
                                if (sum > (count) * page) {
                                    page++;
                                } else {
                                    callBack.onError(103);
                                }
                            } else {
                                callBack.onError(101);
                            }
                        } else {
                            callBack.onError(102);

                        }
                    } else {
                        callBack.onError(102);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(102);
                }

            }

            @Override
            public void onError(String msg) {
                callBack.onError(102);
            }
        };
        getAsyncTask.execute(url);
    }

    // 0 - 取消收藏  1 - 收藏
    public void storage(int type, MultimediaEntity entity, OnMultimediaUpGradeCallBack callBack) {
        if (entity == null)
            return;
        String url = null;
        String typeValue = null;
        switch (type) {
            case MultimediaEntity.PHOTO_HOLDER:
                url = "http://203.0.113.10:9501/api/photo/storage";
                typeValue = "photoId";
                break;
            case MultimediaEntity.MUSIC_HOLDER:
                url = "http://203.0.113.10:9501/api/music/storage";
                typeValue = "musicId";
                break;
            case MultimediaEntity.VIDEO_HOLDER:
                url = "http://203.0.113.10:9501/api/video/storage";
                typeValue = "videoId";
                break;
        }
        if (TextUtils.isEmpty(url)) {
            url = "http://203.0.113.10:9501/api/article/storage";
            typeValue = "articleId";
        }
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = url;
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add(typeValue, entity.getId());
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            CustomToastUtil.customUi("操作成功！");
                            loadSpace(null);
                            if (entity.getIsStoraged() == 0) {
                                entity.setIsStoraged(1);
                            } else {
                                entity.setIsStoraged(0);
                                // When the flag drops to 0 on an entity whose isHidden is 1, hide
                                // runs with flag false, which sends hidden 2 without the success
                                // toast.
                                if (entity.getIsHidden()==1) {
                                    hide(type, false, entity);
                                }
                            }
                            if (mProvider != null) {
                                mProvider.updateMultimedia(entity);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.goUpgrade();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.shortToast("操作失败！");
            }
        };
        asyncHttpConnect.execute(param);
    }

    // 隐藏 1不隐藏 2隐藏
    public void hide(int type, boolean flag, MultimediaEntity entity) {
        if (entity == null)
            return;
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/hidden/content";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("modelId", entity.getId());
        param.param.add("modelType", type);
        if (entity.getIsHidden() == 2) {
            param.param.add("hidden", 1);
        } else {
            param.param.add("hidden", 2);
        }
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            if (flag) {
                                CustomToastUtil.customUi("操作成功！");
                            }

                            if (entity.getIsHidden() == 2) {
                                entity.setIsHidden(1);
                            } else {
                                entity.setIsHidden(2);
                            }
                            if (mProvider != null) {
                                mProvider.updateMultimedia(entity);
                            }
                        } else {
                            CustomToastUtil.customUi("操作失败！");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                CustomToastUtil.customUi("操作失败！");
            }
        };
        asyncHttpConnect.execute(param);
    }

    /**
     * Deletes on the server, then removes the entity by id from the provider and reports true. A
     * non-200 code or another statusCode reports false, and a transport error shows a toast and
     * reports false. A parse error only prints the trace and does not call listener. The article
     * fallback uses the key articleIds.
     */
    public void delete(int type, MultimediaEntity entity, MultimediaManagerKitRemoveListener listener) {
        if (entity == null)
            return;
        String url = null;
        String typeValue = null;
        switch (type) {
            case MultimediaEntity.PHOTO_HOLDER:
                url = "http://203.0.113.10:9501/api/remove/photo";
                typeValue = "photoId";
                break;
            case MultimediaEntity.MUSIC_HOLDER:
                url = "http://203.0.113.10:9501/api/remove/music";
                typeValue = "musicId";
                break;
            case MultimediaEntity.VIDEO_HOLDER:
                url = "http://203.0.113.10:9501/api/remove/video";
                typeValue = "videoId";
                break;
        }
        if (TextUtils.isEmpty(url)) {
            url = "http://203.0.113.10:9501/api/remove/article";
            typeValue = "articleIds";
        }

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = url;
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add(typeValue, entity.getId());
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        if (object.getInt("statusCode") == 1) {
                            if (mProvider != null) {
                                mProvider.deleteMultimedia(entity.getId());
                            }

                            listener.onRemove(true);
                        } else {
                            listener.onRemove(false);

                        }

                    } else {
                        listener.onRemove(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onError(String msg) {
                ToastUtil.shortToast("删除失败！");
                listener.onRemove(false);
            }
        };
        asyncHttpConnect.execute(param);

    }

    /**
     * Told whether the delete went through.
     */
    public interface MultimediaManagerKitRemoveListener {
        void onRemove(boolean flag);
    }

    /**
     * Receives {used, total} space in MB.
     */
    public interface MultimediaManagerKitPerpetualCallBack {
        void onResult(int[] values);
    }

    /**
     * Called when a storage request is answered with a statusCode other than 1.
     */
    public interface OnMultimediaUpGradeCallBack {
        void goUpgrade();
    }

    /**
     * Resets the page, empties the provider (notifying its adapter) and drops both the provider
     * and the singleton. The static space figures and isForever keep their values.
     */
    public void destroy() {
        page = 1;
        if (mProvider != null) {
            mProvider.clear();
            mProvider = null;
        }
        if (managerKit != null) {
            managerKit = null;
        }
    }

}
