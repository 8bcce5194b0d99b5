/*
 * Registers the route table for the "app" group. A single method puts eight activity routes into a
 * map that the caller supplies, each keyed by its path. Every entry uses the same route type,
 * group name and last two arguments; the entries differ only in their destination activity and
 * parameter map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.elnero.cloud.activity.MainActivity;
import com.elnero.cloud.activity.account.AccountActivity;
import com.elnero.cloud.activity.account.MemberWalletMoneyActivity;
import com.elnero.cloud.activity.authentication.AuthenticationActivity;
import com.elnero.cloud.activity.dynamic.DynamicArticleDetailsActivity;
import com.elnero.cloud.activity.dynamic.DynamicMusicActivity;
import com.elnero.cloud.activity.dynamic.DynamicPhotoActivity;
import com.elnero.cloud.activity.dynamic.DynamicVideoActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  /**
   * Each key is the same string as the path passed to RouteMeta.build, so a lookup by path finds
   * its meta. Because this uses Map.put, an entry already in atlas under the same path is
   * overwritten.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/app/account", RouteMeta.build(RouteType.ACTIVITY, AccountActivity.class, "/app/account", "app", null, -1, -2147483648));
    // Routes that take parameters pass a map from each extra's name to an integer type code. The
    // double-brace form builds an anonymous HashMap subclass whose initializer adds id and usid.
    atlas.put("/app/article/detail", RouteMeta.build(RouteType.ACTIVITY, DynamicArticleDetailsActivity.class, "/app/article/detail", "app", new HashMap<String, Integer>() {{put("id", 3); put("usid", 3); }}, -1, -2147483648));
    atlas.put("/app/authentication", RouteMeta.build(RouteType.ACTIVITY, AuthenticationActivity.class, "/app/authentication", "app", null, -1, -2147483648));
    atlas.put("/app/main/activity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/main/activity", "app", null, -1, -2147483648));
    // Music and video detail declare only id, while article and photo detail also declare usid.
    atlas.put("/app/music/detail", RouteMeta.build(RouteType.ACTIVITY, DynamicMusicActivity.class, "/app/music/detail", "app", new HashMap<String, Integer>() {{put("id", 3); }}, -1, -2147483648));
    atlas.put("/app/photo/detail", RouteMeta.build(RouteType.ACTIVITY, DynamicPhotoActivity.class, "/app/photo/detail", "app", new HashMap<String, Integer>() {{put("id", 3); put("usid", 3); }}, -1, -2147483648));
    atlas.put("/app/video/detail", RouteMeta.build(RouteType.ACTIVITY, DynamicVideoActivity.class, "/app/video/detail", "app", new HashMap<String, Integer>() {{put("id", 3); }}, -1, -2147483648));
    // Routes without parameters pass null here rather than an empty map.
    atlas.put("/app/wallet", RouteMeta.build(RouteType.ACTIVITY, MemberWalletMoneyActivity.class, "/app/wallet", "app", null, -1, -2147483648));
  }
}
