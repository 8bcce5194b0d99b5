/*
 * A RecyclerView that sets itself up with a one-column vertical grid, a CommunityRecyclerAdapter
 * and a bottom item decoration, then loads one community feed through the CommunityManagerKit
 * singleton. It is both the adapter's event listener and the kit's result callback.
 * setCommunityType starts a refresh, onSuccess passes the returned CommunityProvider to the
 * adapter and reports item counts to the CommunityRequestListener, and onError maps failure codes
 * to listener calls. Every kit call passes communityType, so the type must be set before any load.
 */
package com.elnero.cloud.bbs;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

import com.elnero.cloud.bbs.adapter.CommunityRecyclerAdapter;
import com.elnero.cloud.bbs.entity.CommunityEntity;
import com.elnero.cloud.bbs.model.CommunityCallBack;
import com.elnero.cloud.bbs.model.CommunityRecyclerAdapterListener;
import com.elnero.cloud.bbs.model.CommunityRequestListener;
import com.elnero.cloud.bbs.provider.CommunityProvider;
import com.elnero.commonality.utils.NetworkUtils;
import com.elnero.commonality.utils.RecyclerViewItemDecoration;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.HashMap;

public class CommunityRecyclerView extends RecyclerView implements CommunityRecyclerAdapterListener, CommunityCallBack {
    private CommunityRecyclerAdapter adapter;
    private CommunityRequestListener requestListener;
    private CommunityRecyclerAdapterListener adapterListener;
    /**
     * When true, the next onSuccess is treated as a cache result and is followed by a network
     * refresh; onSuccess clears it before refreshing, so at most one refresh follows.
     */
    private boolean isCache = false;
    /**
     * Stays 0 until setCommunityType is called; destroy resets it to COMMUNITY_XQ.
     */
    private int communityType;

    public CommunityRecyclerView(Context context) {
        super(context);
        initView();
    }

    public CommunityRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        // A span count of 1 makes the grid lay out as a plain vertical list.
        LayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        adapter = new CommunityRecyclerAdapter(getContext());
        adapter.setAdapterListener(this);
        setAdapter(adapter);
        HashMap<String, Integer> map = new HashMap<>();
        map.put("bottom_decoration", 10);
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(map);
        addItemDecoration(itemDecoration);
    }

    public void setCommunityType(int communityType) {
        this.communityType = communityType;
        // Setting the type starts a refresh at once, so results that come back before
        // setRequestListener is called reach no request listener.
        loadCommunity(true);
    }

    public void setRequestListener(CommunityRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setAdapterListener(CommunityRecyclerAdapterListener adapterListener) {

        this.adapterListener = adapterListener;
    }

    private void loadCache() {
        // The kit reports the cached result back through this view's onSuccess and onError.
        CommunityManagerKit.getInstance().loadCache(communityType, this);
    }

    /**
     * 加载社圈
     *
     * @param isRefresh 是否是刷新
     */
    public void loadCommunity(boolean isRefresh) {
        // A result of -1 is treated as no connection. Only a toast is shown and neither callback
        // fires, so the request listener hears nothing for this attempt.
        if(NetworkUtils.getNetWorkConnectionType(getContext()) == -1){
                ToastUtil.shortToast("当前网络不可用，请检查网络连接！");
            return;
        }
        CommunityManagerKit.getInstance().loadCommunity(communityType, isRefresh, this);

    }

    /**
     * Clears this view's references and asks the kit to release the current type. The RecyclerView
     * still keeps the adapter that initView set on it.
     */
    public void destroy() {
        if (adapter != null) {
            adapter = null;
        }
        if (requestListener != null) {
            requestListener = null;
        }
        CommunityManagerKit.getInstance().destroy(communityType);
        this.communityType = CommunityParameter.COMMUNITY_XQ;
    }

    @Override
    public void onSuccess(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof CommunityProvider) {
            CommunityProvider provider = (CommunityProvider) object;
            // A null or empty provider either falls through to a network refresh after a cache
            // read, or reports onEmpty with the rows already shown (for example 20 after an
            // earlier page, 0 on first load) followed by onDisabled.
            if (provider.getDataSource() == null || provider.getDataSource().size() == 0) {
                if (isCache) {
                    isCache = false;
                    // 加载网络数据
                    loadCommunity(true);
                } else {
                    if (requestListener != null) {
                        requestListener.onEmpty(adapter.getDataSource().size());
                        requestListener.onDisabled();
                    }
                }
            } else {
                // The provider is tagged before it is handed over, because setDataProvider copies
                // provider.getCommunityType into the adapter.
                provider.setCommunityType(communityType);
                adapter.setDataProvider(provider);
                // Cached rows are shown and reported through onCache first, then a network refresh
                // replaces them.
                if (isCache) {
                    isCache = false;
                    if (requestListener != null)
                        requestListener.onCache(adapter.getItemCount());

                    loadCommunity(true);
                } else {
                    if (requestListener != null)
                        requestListener.onSuccess(adapter.getItemCount());
                }
            }
        }
    }

    @Override
    public void onError(int flagCode) {
        // Without a request listener, errors are dropped.
        if (requestListener == null) {
            return;
        }
        // REFRESH_ERROR, DISABLED and any other code fall to default and are ignored.
        switch (flagCode) {
            case CommunityParameter.COMMUNITY_CALLBACK_EMPTY: {
                requestListener.onEmpty(adapter.getDataSource().size());
                break;
            }
            case CommunityParameter.COMMUNITY_CALLBACK_ERROR: {
                requestListener.onError(adapter.getDataSource().size());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int type, CommunityEntity entity, int position) {
        // CLICK, HEAD, IMAGE and SHARE are passed through unchanged to the outer listener. CARE is
        // handled here by asking the kit to apply care to the entity and is never forwarded. Any
        // other type is dropped.
        switch (type) {
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CLICK: {
                if (adapterListener != null) {
                    adapterListener.onItemClick(type, entity, position);
                }
                break;
            }
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_CARE: {
                CommunityManagerKit.getInstance().care(communityType, entity);
                break;
            }
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_HEAD: {
                 if (adapterListener != null) {
                     adapterListener.onItemClick(type, entity, position);
              }
                break;
            }
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_IMAGE: {
                if (adapterListener != null) {
                    adapterListener.onItemClick(type, entity, position);
                }
                break;
            }
            case CommunityParameter.COMMUNITY_RECYCLER_ADAPTER_SHARE: {
                if (adapterListener != null) {
                    adapterListener.onItemClick(type, entity, position);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(int type, CommunityEntity entity, int position) {
        // Every long-click type reaches default, so long clicks from the adapter have no effect.
        switch (type) {
            default:
                break;
        }
    }
}
