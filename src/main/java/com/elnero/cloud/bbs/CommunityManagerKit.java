/*
 * Fetches paged community posts over HTTP for three types and keeps each type's current list in
 * its own CommunityProvider. loadCommunity builds a request from initUrl, the per-type page in
 * pager and the page size count. It parses the JSON reply into CommunityEntity objects and drops
 * items whose modelId is already held for the hot and recommend types. It then passes the provider
 * to the callback and moves that type to the next page only when the server's total shows more
 * items remain. loadCache fills a provider from a per-type SharedPreferences list. care,
 * updateItem and the withdraw methods change entries across providers, and destroy and clear reset
 * state.
 */
package com.elnero.cloud.bbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.model.CommunityCallBack;
import com.elnero.cloud.bbs.provider.CommunityProvider;
import com.elnero.cloud.bbs.util.CommunitySharedPreferenceUtils;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.google.gson.Gson;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package         com.elnero.cloud.bbs
 * Description     参数初始化
 */
public class CommunityManagerKit {

    private String TAG = CommunityManagerKit.class.getSimpleName();

    //邻域
    private CommunityProvider xqProvider;
    //推荐
    private CommunityProvider sqProvider;
    //热门
    private CommunityProvider sqHotProvider;

    //分页
    private java.util.Map<Integer, Integer> pager = new java.util.HashMap<>();//每种广场各自分页：热门与推荐同时加载时互不干扰
    //数量
    private int count = 10;

    /**
     * Created by getInstance and set back to null by destroy, so the next getInstance after
     * destroy builds a new instance with an empty pager and no providers.
     */
    private static CommunityManagerKit managerKit;

    //缓存
    private SharedPreferences mCommunityPreferences;

    //单例创建
    public static CommunityManagerKit getInstance() {
        // Returns the same instance until destroy clears this reference.
        if (managerKit == null) {
            managerKit = new CommunityManagerKit();
        }
        return managerKit;
    }

    /**
     * 从缓存中读取
     */
    public void loadCache(int communityType, CommunityCallBack callBack) {
        // Without a callback nothing is read, so no provider is created.
        if (callBack == null) {
            return;
        }
        // A type other than the three constants matches no case, so nothing is loaded and the
        // callback is never called.
        switch (communityType) {
            case CommunityParameter.COMMUNITY_XQ:
                if (xqProvider == null) {
                    xqProvider = new CommunityProvider();
                }
                // Each type uses its own preferences file, and the list inside it is stored under
                // a key with the same name as the file. CommunityKit.init must have been called
                // first, since getAppContext otherwise returns null.
                mCommunityPreferences = CommunityKit.getAppContext().getSharedPreferences("community_xq_cache_date", Context.MODE_PRIVATE);
                // The cached list becomes the provider's data through setDataSource, and onSuccess
                // is called whatever the cache held.
                LinkedList<CommunityEntity> mCommunityXqEntityList = CommunitySharedPreferenceUtils.getListData(mCommunityPreferences, "community_xq_cache_date", CommunityEntity.class);
                //从缓存中得到数据
                xqProvider.setDataSource(communityType, mCommunityXqEntityList);
                //缓存数据成功后调回
                callBack.onSuccess(xqProvider);
                break;
            case CommunityParameter.COMMUNITY_SQ_HOT:
                if (sqHotProvider == null) {
                    sqHotProvider = new CommunityProvider();
                }
                mCommunityPreferences = CommunityKit.getAppContext().getSharedPreferences("community_sq_hot_cache_date", Context.MODE_PRIVATE);
                LinkedList<CommunityEntity> mCommunitySqHotEntityList = CommunitySharedPreferenceUtils.getListData(mCommunityPreferences, "community_sq_hot_cache_date", CommunityEntity.class);
                //从缓存中得到数据
                sqHotProvider.setDataSource(communityType, mCommunitySqHotEntityList);
                //缓存数据成功后调回
                callBack.onSuccess(sqHotProvider);
                break;
            case CommunityParameter.COMMUNITY_SQ_RECOMMEND:
                if (sqProvider == null) {
                    sqProvider = new CommunityProvider();
                }
                mCommunityPreferences = CommunityKit.getAppContext().getSharedPreferences("community_sq_cache_date", Context.MODE_PRIVATE);
                LinkedList<CommunityEntity> mCommunitySqEntityList = CommunitySharedPreferenceUtils.getListData(mCommunityPreferences, "community_sq_cache_date", CommunityEntity.class);
                //从缓存中得到数据
                sqProvider.setDataSource(communityType, mCommunitySqEntityList);
                //缓存数据成功后调回
                callBack.onSuccess(sqProvider);
                break;
        }
    }

    /**
     * 更新缓存
     */
    private void putCache(int communityType, List<CommunityEntity> dataBeanList) {
        // A null or empty list leaves the stored cache as it is, so this method never overwrites a
        // cache with nothing.
        if (dataBeanList == null
                || dataBeanList.size() == 0) {
            //缓存不更新
            return;
        }
        // Copied into a LinkedList, the same list type that loadCache reads back.
        LinkedList<CommunityEntity> mList = new LinkedList<>();
        mList.addAll(dataBeanList);
        switch (communityType) {
            case CommunityParameter.COMMUNITY_XQ:
                mCommunityPreferences = CommunityKit.getAppContext().getSharedPreferences("community_xq_cache_date", Context.MODE_PRIVATE);
                //更新缓存
                CommunitySharedPreferenceUtils.putListData(mCommunityPreferences, "community_xq_cache_date", mList);
                break;
            case CommunityParameter.COMMUNITY_SQ_HOT:
                mCommunityPreferences = CommunityKit.getAppContext().getSharedPreferences("community_sq_hot_cache_date", Context.MODE_PRIVATE);
                //更新缓存
                CommunitySharedPreferenceUtils.putListData(mCommunityPreferences, "community_sq_hot_cache_date", mList);
                break;
            case CommunityParameter.COMMUNITY_SQ_RECOMMEND:
                mCommunityPreferences = CommunityKit.getAppContext().getSharedPreferences("community_sq_cache_date", Context.MODE_PRIVATE);
                //更新缓存
                CommunitySharedPreferenceUtils.putListData(mCommunityPreferences, "community_sq_cache_date", mList);
                break;
        }
    }


    /**
     * 缓存更新
     */
    private void updateCache(int communityType, CommunityEntity item) {
        // Reads the type's cached list, replaces the first entry whose modelId equals the item's,
        // and writes the whole list back. If nothing matches, the list is written back unchanged.
        if (item == null) {
            //缓存不更新
            return;
        }
        switch (communityType) {
            case CommunityParameter.COMMUNITY_XQ:
                SharedPreferences xqPreferences = CommunityKit.getAppContext().getSharedPreferences("community_xq_cache_date", Context.MODE_PRIVATE);
                //得到缓存数据
                LinkedList<CommunityEntity> mCommunityXqEntityList = CommunitySharedPreferenceUtils.getListData(xqPreferences, "community_xq_cache_date", CommunityEntity.class);
                //进行数据比对 找到position处的数据进行更新 然后重新set缓存
                for (int i = 0; i < mCommunityXqEntityList.size(); i++) {
                    CommunityEntity cached = mCommunityXqEntityList.get(i);
                    // TextUtils.equals treats two null ids as equal, so an item with no modelId
                    // replaces the first cached entry that also has none.
                    if (TextUtils.equals(item.getModelId(), cached.getModelId())) {
                        // Removing and then adding at index i keeps the replaced entry at the same
                        // position in the list.
                        mCommunityXqEntityList.remove(i);
                        mCommunityXqEntityList.add(i, item);
                        break;
                    }
                }
                //更新缓存
                CommunitySharedPreferenceUtils.putListData(xqPreferences, "community_xq_cache_date", mCommunityXqEntityList);
                break;
            case CommunityParameter.COMMUNITY_SQ_HOT:
                SharedPreferences hotPreferences = CommunityKit.getAppContext().getSharedPreferences("community_sq_hot_cache_date", Context.MODE_PRIVATE);
                //得到缓存数据
                LinkedList<CommunityEntity> mCommunitySqHotEntityList = CommunitySharedPreferenceUtils.getListData(hotPreferences, "community_sq_hot_cache_date", CommunityEntity.class);
                //进行数据比对 找到position处的数据进行更新 然后重新set缓存
                for (int i = 0; i < mCommunitySqHotEntityList.size(); i++) {
                    CommunityEntity cached = mCommunitySqHotEntityList.get(i);
                    if (TextUtils.equals(item.getModelId(), cached.getModelId())) {
                        // Same replace-in-place as for COMMUNITY_XQ, on the hot cache.
                        mCommunitySqHotEntityList.remove(i);
                        mCommunitySqHotEntityList.add(i, item);
                        break;
                    }
                }
                //更新缓存
                CommunitySharedPreferenceUtils.putListData(hotPreferences, "community_sq_hot_cache_date", mCommunitySqHotEntityList);
                break;
            case CommunityParameter.COMMUNITY_SQ_RECOMMEND:
                SharedPreferences sqPreferences = CommunityKit.getAppContext().getSharedPreferences("community_sq_cache_date", Context.MODE_PRIVATE);
                //得到缓存数据
                LinkedList<CommunityEntity> mCommunitySqEntityList = CommunitySharedPreferenceUtils.getListData(sqPreferences, "community_sq_cache_date", CommunityEntity.class);
                //进行数据比对 找到position处的数据进行更新 然后重新set缓存
                for (int i = 0; i < mCommunitySqEntityList.size(); i++) {
                    CommunityEntity cached = mCommunitySqEntityList.get(i);
                    if (TextUtils.equals(item.getModelId(), cached.getModelId())) {
                        // Same replace-in-place, on the recommend cache.
                        mCommunitySqEntityList.remove(i);
                        mCommunitySqEntityList.add(i, item);
                        break;
                    }
                }
                //更新缓存
                CommunitySharedPreferenceUtils.putListData(sqPreferences, "community_sq_cache_date", mCommunitySqEntityList);
                break;
        }
    }

    /**
     * @param communityType 广场类型
     * @return 返回链接
     * @description 链接处理
     */
    private String initUrl(int communityType) {
        // Besides choosing the endpoint, this creates the type's provider if it is missing.
        // loadCommunity relies on that, because its refresh branch and response handler call the
        // provider directly. Any type other than COMMUNITY_XQ and COMMUNITY_SQ_HOT gets the
        // recommend endpoint and provider.
        String path;
        if (communityType == CommunityParameter.COMMUNITY_XQ) {

            if (xqProvider == null) {
                xqProvider = new CommunityProvider();
            }
            //邻域链接
            path = "http://203.0.113.10:9501/api/community/friends";
        } else if (communityType == CommunityParameter.COMMUNITY_SQ_HOT) {
            if (sqHotProvider == null) {
                sqHotProvider = new CommunityProvider();
            }
            //热门链接
            path = "http://203.0.113.10:9501/api/community/hot";
        } else {
            //推荐链接
            if (sqProvider == null) {
                sqProvider = new CommunityProvider();
            }
            path = "http://203.0.113.10:9501/api/community/recommend";
        }
        return path;
    }

    /**
     * Returns true when modelId already appears in the recommend provider's current list, so
     * loadCommunity drops the incoming item. It returns false when there is no provider or its
     * list is empty. A null modelId matches an entry whose modelId is also null.
     */
    private boolean recommentQC(String modelId) {
        if (sqProvider == null) {
            return false;
        }
        List<CommunityEntity> dataBeanList = sqProvider.getDataSource();
        if (dataBeanList.size() == 0) {
            //无数据直接返回
            return false;
        }
        for (CommunityEntity dataBean : dataBeanList) {
            if (TextUtils.equals(modelId, dataBean.getModelId())) {
                //筛选出重复元素 请求数据舍弃
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as recommentQC, against the hot provider's current list.
     */
    private boolean hotQC(String modelId) {
        if (sqHotProvider == null) {
            return false;
        }
        List<CommunityEntity> dataBeanList = sqHotProvider.getDataSource();
        if (dataBeanList.size() == 0) {
            //无数据直接返回
            return false;
        }
        for (CommunityEntity dataBean : dataBeanList) {
            if (TextUtils.equals(modelId, dataBean.getModelId())) {
                //筛选出重复元素 请求数据舍弃
                return true;
            }
        }
        return false;
    }

    public void loadCommunity(int communityType, boolean refreshFlag, CommunityCallBack callBack) {
        // Nothing is requested without a callback.
        if (callBack == null) {
            return;
        }

        // Must run before the refresh branch, because it creates the provider the switch below
        // clears.
        String path = initUrl(communityType);

        //刷新初始化分页
        if (refreshFlag) {
            //分页初始化
            pager.put(communityType, 1);
            //判断有几种类型的provider
            switch (communityType) {
                // A refresh sets this type's page to 1 and empties its provider, so the duplicate
                // checks and the new first page start from an empty list.
                case CommunityParameter.COMMUNITY_XQ:
                    xqProvider.clear();
                    break;
                case CommunityParameter.COMMUNITY_SQ_HOT:
                    sqHotProvider.clear();
                    break;
                case CommunityParameter.COMMUNITY_SQ_RECOMMEND:
                    sqProvider.clear();
                    break;
            }
        }
        //请求网络
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = path;
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());//用户标识
        // A type with no pager entry starts at page 1, for example on a first non-refresh load or
        // after destroy or clear. page is final, so the response handler works with the page that
        // was sent even if pager changes in between.
        final int page = pager.containsKey(communityType) ? pager.get(communityType) : 1;
        httpParam.param.add("start", page);//分页
        // The page size is also the divisor in the has-more test after the response.
        httpParam.param.add("count", count);//数量
        httpParam.httpListener = new HttpListener() {

            @Override
            public void onPostData(String result) {
                // An empty body is reported as COMMUNITY_CALLBACK_ERROR, the same code as a
                // network failure.
                if (TextUtils.isEmpty(result)) {
                    callBack.onError(CommunityParameter.COMMUNITY_CALLBACK_ERROR);
                    return;
                }
                // Success needs code 200, result.statusCode 1 and a non-empty result.data array.
                // Any other code or status is reported as an error, and a missing field throws
                // JSONException, which is also reported as an error.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        //数据请求成功
                        JSONObject dataResultJson = jsonObject.getJSONObject("result");
                        int statusCode = dataResultJson.getInt("statusCode");
                        if (statusCode == 1) {
                            //请求成功
                            JSONArray dataJsonArray = dataResultJson.getJSONArray("data");
                            // An empty data array ends paging with COMMUNITY_CALLBACK_EMPTY,
                            // leaves the provider as it is and does not call onSuccess.
                            if (dataJsonArray.length() != 0) {

                                List<CommunityEntity> mDataList = new ArrayList<>();

                                for (int i = 0; i < dataJsonArray.length(); i++) {
                                    JSONObject itemJson = dataJsonArray.getJSONObject(i);
                                    CommunityEntity bean = new Gson().fromJson(itemJson.toString(), CommunityEntity.class);
                                    if (bean != null) {
                                        // For the two advertising article types, id is copied into
                                        // modelId, so duplicate checks and later updates that
                                        // match on modelId also work for these items.
                                        if (bean.getArticle() == CommunityParameter.COMMUNITY_PICTURE_ADVERTISING
                                                || bean.getArticle() == CommunityParameter.COMMUNITY_VIDEO_ADVERTISING) {
                                            //赋值
                                            bean.setModelId(bean.getId());
                                        }

                                        //分类型 对重复的进行筛选
                                        if (communityType == CommunityParameter.COMMUNITY_SQ_RECOMMEND) {
                                            // Items are checked against the provider's list as it
                                            // stood before this page, because the provider is
                                            // updated only after the loop. COMMUNITY_XQ items are
                                            // all kept.
                                            if (!recommentQC(bean.getModelId())) {
                                                //不存在于manager中 添加
                                                mDataList.add(bean);
                                            }
                                        } else if (communityType == CommunityParameter.COMMUNITY_SQ_HOT) {
                                            if (!hotQC(bean.getModelId())) {
                                                mDataList.add(bean);
                                            }
                                        } else {
                                            mDataList.add(bean);
                                        }
                                    }
                                }

                                if (communityType == CommunityParameter.COMMUNITY_XQ) {
                                    // The provider receives this page's filtered list, which is
                                    // empty when every item was a duplicate, and onSuccess is
                                    // still called.
                                    xqProvider.setDataSource(communityType, mDataList);
                                    //邻域
                                    callBack.onSuccess(xqProvider);
                                } else if (communityType == CommunityParameter.COMMUNITY_SQ_HOT) {
                                    sqHotProvider.setDataSource(communityType, mDataList);
                                    //热门
                                    callBack.onSuccess(sqHotProvider);
                                } else {
                                    sqProvider.setDataSource(communityType, mDataList);
                                    //推荐
                                    callBack.onSuccess(sqProvider);
                                }
                                //页码判定问题 判断本次能否加1
                                int count = dataResultJson.getInt("count");
                                if (count > CommunityManagerKit.this.count * page) {
                                    //允许加1
                                    pager.put(communityType, page + 1);
                                } else {
                                    //直接关闭加载更多
                                    callBack.onError(CommunityParameter.COMMUNITY_CALLBACK_EMPTY);
                                }
                            } else {
                                //不可加载
                                callBack.onError(CommunityParameter.COMMUNITY_CALLBACK_EMPTY);
                            }
                        } else {
                            //请求错误
                            callBack.onError(CommunityParameter.COMMUNITY_CALLBACK_ERROR);
                        }
                    } else {
                        //请求错误
                        callBack.onError(CommunityParameter.COMMUNITY_CALLBACK_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply reaches the callback as an error.
                    callBack.onError(CommunityParameter.COMMUNITY_CALLBACK_ERROR);
                }
            }

            // A transport failure reaches the callback as the same error code as a bad reply.
            @Override
            public void onError(String s) {
                //网络请求错误
                callBack.onError(CommunityParameter.COMMUNITY_CALLBACK_ERROR);
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * 关注业务
     */
    public void care(int communityType, CommunityEntity mEntity) {
        // Needs an entity with a userId, which is sent as followerId.
        if (mEntity == null
                || TextUtils.isEmpty(mEntity.getUserId())) {
            return;
        }
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.10:9501/api/user/subscribe";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());//用户标识
        httpParam.param.add("followerId", mEntity.getUserId());//被关注者id
        httpParam.httpListener = new HttpListener() {
            @Override
            public void onPostData(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        //请求成功
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                        int statusCode = jsonObjectResult.getInt("statusCode");
                        if (statusCode == 1) {
                            //请求成功时
                            //数据更新
                            int updateSubscribe;
                            // On statusCode 1 the local flag flips: 1 becomes 0, and any other
                            // value becomes 1.
                            if (mEntity.getSubscribe() == 1) {
                                //关注变无
                                updateSubscribe = 0;
                            } else {
                                //无关注变有
                                updateSubscribe = 1;
                            }

                            // The same entity object is changed and then passed to every existing
                            // provider, to the cache of the given type only, and to the profile's
                            // update flag. A non-1 status shows the server's data text as a toast.
                            mEntity.setSubscribe(updateSubscribe);

                            //各个Provider更新
                            if (xqProvider != null) {
                                xqProvider.updateMultimediaCare(mEntity);
                            }

                            if (sqHotProvider != null) {
                                sqHotProvider.updateMultimediaCare(mEntity);
                            }

                            if (sqProvider != null) {
                                sqProvider.updateMultimediaCare(mEntity);
                            }

                            //缓存更新
                            updateCache(communityType, mEntity);

                            //自己的关注列表需要刷新
                            MemberProfileUtil.getInstance().setUpdate(true);

                        } else {
                            //请求错误
                            ToastUtil.shortToast(jsonObjectResult.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed, and the entity keeps its old subscribe value.
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the entity keeps its old subscribe value.
            @Override
            public void onError(String s) {
            }
        };
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Passes an edited entity to every provider that exists, without touching any cache. A null
     * item is ignored.
     */
    public void updateItem(CommunityEntity item) {
        if (item == null) {
            return;
        }
        if (xqProvider != null) {
            xqProvider.updateMultimediaCare(item);
        }

        if (sqHotProvider != null) {
            sqHotProvider.updateMultimediaCare(item);
        }

        if (sqProvider != null) {
            sqProvider.updateMultimediaCare(item);
        }
    }

    /**
     * 撤回业务(推荐和热门)
     */
    public void withdrawSq(String modelId) {
        // Removes the post by modelId from both the hot and recommend providers without changing
        // their caches. An empty or null id does nothing.
        if (TextUtils.isEmpty(modelId)) {
            return;
        }
        if (sqHotProvider != null) {
            //移除指定位置
            sqHotProvider.deleteMultimedia(modelId);
        }

        if (sqProvider != null) {
            //移除指定位置
            sqProvider.deleteMultimedia(modelId);
        }
    }

    /**
     * 撤回业务(邻域)
     */
    public void withdrawXq(String modelId) {
        // Removes only from the COMMUNITY_XQ provider. An empty or null id does nothing.
        if (TextUtils.isEmpty(modelId)) {
            return;
        }
        if (xqProvider != null) {
            xqProvider.deleteMultimedia(modelId);
        }
    }

    /**
     * @description 释放资源 依靠类型
     * @param communityType 广场类型
     */
    public void destroy(int communityType) {
        //分页初始化
        pager.remove(communityType);

        // Clears and drops only the given type's provider, and the page entry for that type is
        // removed above. Because the singleton reference is also nulled below, the next
        // getInstance returns a new instance that holds none of the other providers either.
        if(communityType==CommunityParameter.COMMUNITY_XQ){
            if(xqProvider!=null){
                xqProvider.clear();
                xqProvider=null;
            }
        }else if(communityType==CommunityParameter.COMMUNITY_SQ_HOT){
            if(sqHotProvider!=null){
                sqHotProvider.clear();
                sqHotProvider=null;
            }
        }else if(communityType==CommunityParameter.COMMUNITY_SQ_RECOMMEND){
            if(sqProvider!=null){
                sqProvider.clear();
                sqProvider=null;
            }
        }

        // Every cache method fetches its preferences again, so nulling this reference changes no
        // later read.
        if(mCommunityPreferences!=null){
            mCommunityPreferences=null;
        }

        // This instance keeps its remaining state for any caller still holding it, but getInstance
        // will create a new one.
        if(managerKit!=null){
            managerKit=null;
        }

    }

    /**
     * @description 资源全部释放
     */
    public void clear(){
        //分页初始化
        pager.clear();

        // Unlike destroy, this keeps the providers and the singleton. It empties each provider's
        // list and all paging, so every type restarts at page 1.
        if(xqProvider!=null){
            //邻域
            xqProvider.clear();
        }

        if(sqHotProvider!=null){
            //热门
            sqHotProvider.clear();
        }

        if(sqProvider!=null){
            //推荐
            sqProvider.clear();
        }
    }
}
