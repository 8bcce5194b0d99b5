/*
 * Orders community entities for three feeds. sortXQ drops repeated model ids and sorts by the
 * entity's natural order. sortSqHot and sortRecommend first pull out the top items. They then
 * group the rest by the local hour of created_at, newest hour first, and sort within each hour;
 * sortRecommend also puts subscribed entries last in each hour. Finally they put the top items in
 * front. Each method changes the list passed in.
 */
package com.elnero.cloud.bbs.util;

import android.text.TextUtils;

import com.elnero.cloud.bbs.entity.CommunityEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommunitySortUtil {

    /**
     * 排序并且去重 需求 意向
     */
    public static List<CommunityEntity> sortXQ(List<CommunityEntity> dataList) {
        if (dataList == null || dataList.size() == 0)
            return dataList;
        // Keeps the first entity seen for each model id. The HashMap loses the input order, and
        // the sort below restores an order using CommunityEntity's own comparison. The same list
        // object is cleared, refilled and returned.
        Map<String, CommunityEntity> maps = new HashMap<>();
        for (CommunityEntity bean : dataList) {
            if (!maps.containsKey(bean.getModelId())) {
                maps.put(bean.getModelId(), bean);
            }
        }
        dataList.clear();
        for (CommunityEntity bean : maps.values()) {
            dataList.add(bean);
        }
        Collections.sort(dataList);
        return dataList;
    }

    /**
     * 社区动态热门排序 按小时分组，时间大的在前面，每个小时内按默认顺序排序（置顶数据优先）
     */
    public static List<CommunityEntity> sortSqHot(List<CommunityEntity> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return dataList;
        }
        List<CommunityEntity> topList = new ArrayList<>();  //置顶数据
        List<CommunityEntity> dynamicBeans;
        // Top items get the sort-top follow value and are taken out of the input. The i--
        // re-checks the index that the removal shifted left.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isTop()) {
                dataList.get(i).setFollow(CommunityEntity.COMMUNITY_ENTITY_SORT_TOP);
                topList.add(dataList.get(i));
                dataList.remove(i);
                i--;
            }
        }

        // When every item was top, the emptied input list itself becomes the result. Otherwise
        // mapHot returns a new list.
        if (dataList.size() != 0)
            dynamicBeans = mapHot(dataList);
        else
            dynamicBeans = dataList;

        if (topList.size() != 0) {
            //置顶数据排序
            Collections.sort(topList);
            // Each top item is inserted at index 0, so they end up in reverse of their sorted
            // order: sorted [t1, t2, t3] becomes [t3, t2, t1], ahead of the rest.
            for (CommunityEntity dynamicBean : topList) {
                dynamicBeans.add(0, dynamicBean);
            }
            topList.clear();
        }

        return dynamicBeans;
    }

    private static List<CommunityEntity> mapHot(List<CommunityEntity> dataList) {
        // created_at is taken as seconds and scaled to milliseconds. The hour key is formatted in
        // the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH");
        Map<String, Integer> dataDate = new HashMap<>(); // 时间段 和每个时间段的数据量
        for (CommunityEntity community : dataList) {
            String date = simpleDateFormat.format(new Date(community.getCreated_at() * 1000l));
            Integer count = 1;
            if (dataDate.get(date) != null)
                count = dataDate.get(date) + 1;
            dataDate.put(date, count);
        }

        // 按小时数排序,时间大的在前面
        Map<String, Object> timeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Parses the ten-digit keys as ints and places the larger, later hour first.
                return Integer.parseInt(o1) > Integer.parseInt(o2) ? -1 : 1;
            }
        });

        // 每个时间段排序
        for (String key : dataDate.keySet()) {
            // The bucket for this hour holds every entity whose formatted hour equals key. It is
            // sorted by the entity's natural order.
            List<CommunityEntity> valueList = new ArrayList<>();
            for (CommunityEntity community : dataList) {
                String date = simpleDateFormat.format(new Date(community.getCreated_at() * 1000l));
                if (TextUtils.equals(key, date)) {
                    valueList.add(community);
                }
            }
            Collections.sort(valueList);
            timeMap.put(key, valueList);
        }

        List<CommunityEntity> dynamicBeans = new ArrayList<>();
        // Flattens the buckets in the TreeMap's newest-hour-first order.
        for (Map.Entry<String, Object> entry : timeMap.entrySet()) {
            List<CommunityEntity> val = (List<CommunityEntity>) entry.getValue();
            for (CommunityEntity dynaBean : val) {
                dynamicBeans.add(dynaBean);
            }
        }
        return dynamicBeans;
    }

    /**
     * 社区动态推荐 按小时分组，时间大的在前面，每个小时内关注的人排在其余数据之后
     * （置顶数据优先）
     */
    public static List<CommunityEntity> sortRecommend(List<CommunityEntity> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return dataList;
        }
        List<CommunityEntity> topList = new ArrayList<>();  //置顶数据
        List<CommunityEntity> dynamicBeans;
        // Top extraction, the empty-list fallback and front insertion match sortSqHot, including
        // the reversed order of top items. Only the ordering inside each hour differs.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isTop()) {
                dataList.get(i).setFollow(CommunityEntity.COMMUNITY_ENTITY_SORT_TOP);
                topList.add(dataList.get(i));
                dataList.remove(i);
                i--;
            }
        }

        if (dataList.size() != 0)
            dynamicBeans = mapRecommend(dataList);
        else
            dynamicBeans = dataList;

        if (topList.size() != 0) {
            //置顶数据排序
            Collections.sort(topList);
            for (CommunityEntity dynamicBean : topList) {
                dynamicBeans.add(0, dynamicBean);
            }
            topList.clear();
        }

        return dynamicBeans;
    }

    /**
     * Uses the same hour grouping and newest-first key order as mapHot.
     */
    private static List<CommunityEntity> mapRecommend(List<CommunityEntity> dataList) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH");
        Map<String, Integer> dataDate = new HashMap<>(); // 时间段 和每个时间段的数据量
        for (CommunityEntity community : dataList) {
            String date = simpleDateFormat.format(new Date(community.getCreated_at() * 1000l));
            Integer count = 1;
            if (dataDate.get(date) != null)
                count = dataDate.get(date) + 1;
            dataDate.put(date, count);
        }

        // 按小时数排序,时间大的在前面
        Map<String, Object> timeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.parseInt(o1) > Integer.parseInt(o2) ? -1 : 1;
            }
        });

        // 每个时间段排序
        for (String key : dataDate.keySet()) {
            List<CommunityEntity> valueList = new ArrayList<>();
            for (CommunityEntity community : dataList) {
                String date = simpleDateFormat.format(new Date(community.getCreated_at() * 1000l));
                if (TextUtils.equals(key, date)) {
                    valueList.add(community);
                }
            }

            List<CommunityEntity> careList = new ArrayList<>();
            // Within a bucket, entries with subscribe 1 move to a separate list. The i-- keeps the
            // shifted index from being skipped.
            for (int i = 0; i < valueList.size(); i++) {
                if (valueList.get(i).getSubscribe() == 1) {
                    careList.add(valueList.get(i));
                    valueList.remove(i);
                    i--;
                }
            }
            // Non-subscribed entries are sorted first, then the sorted subscribed ones are
            // appended: a bucket [a(0), b(1), c(0)] becomes sorted(a, c) followed by b.
            if (valueList.size() != 0) Collections.sort(valueList);
            if (careList.size() != 0) {
                Collections.sort(careList);
                for (CommunityEntity bean : careList) {
                    valueList.add(bean);
                }
            }
            timeMap.put(key, valueList);
        }

        List<CommunityEntity> dynamicBeans = new ArrayList<>();
        for (Map.Entry<String, Object> entry : timeMap.entrySet()) {
            List<CommunityEntity> val = (List<CommunityEntity>) entry.getValue();
            for (CommunityEntity dynaBean : val) {
                dynamicBeans.add(dynaBean);
            }
        }
        return dynamicBeans;
    }
}
