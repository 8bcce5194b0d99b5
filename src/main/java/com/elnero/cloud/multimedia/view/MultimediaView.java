/*
 * Shows a vertical list of multimedia items of one configured type and runs the action menus for
 * each item. Loading goes through the MultimediaManagerKit singleton, with this view as the result
 * callback. onSuccess and onError turn each result into a status code plus the adapter's item
 * count for the request callback. An item click stores the clicked entity in a field and opens the
 * PopUpWindowKit menu. onCallBank then maps the chosen entry id to a share, storage, hide or
 * delete flow, several of which ask for confirmation first.
 */
package com.elnero.cloud.multimedia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.adapter.MultimediaAdapter;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;
import com.elnero.cloud.multimedia.tool.CustomInquiryUtil;
import com.elnero.cloud.multimedia.window.OnPopUpWindowListener;
import com.elnero.cloud.multimedia.window.PopUpWindowEntity;
import com.elnero.cloud.multimedia.window.PopUpWindowKit;
import com.gy.yongyong.media.selector.tool.ToastUtil;

public class MultimediaView extends RecyclerView implements MultimediaViewListener, OnPopUpWindowListener, MultimediaCallBack {

    private MultimediaAdapter adapter;
    /**
     * Both callbacks are optional; every use checks for null first.
     */
    private OnMultimediaViewRequestCallBack requestCallBack;
    private OnMultimediaOnClickCallBack onClickCallBack;
    /**
     * Read from the MultimediaView_type attribute, with 0 as the default. A type of 0 skips the
     * first load, so the list stays empty until setMultimediaType or refresh is called.
     */
    private int multimediaType;
    /**
     * Holds the item most recently clicked or long-clicked. The dialog callbacks below read this
     * field when they fire, not when their dialog opened, so a click in between changes which item
     * they act on.
     */
    private MultimediaEntity entity;
    private String TAG = MultimediaView.class.getName();

    public MultimediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attr) {
        // Adds 10 pixels above and below every item; Rect offsets are raw pixels, not dp.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 10;
                outRect.bottom = 10;
            }
        });
        TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.MultimediaView, 0, 0);
        try {
            multimediaType = typedArray.getInt(R.styleable.MultimediaView_type, 0);
        } finally {
            // The TypedArray must be recycled once read, and the finally block does this even if
            // reading throws.
            typedArray.recycle();
        }
        setLayoutManager(new LinearLayoutManager(getContext()));
        // The field has no initializer, so at construction this creates the adapter. The view then
        // registers itself for the adapter's click callbacks.
        if (adapter == null) {
            adapter = new MultimediaAdapter();
        }

        adapter.setListener(this);

        setAdapter(adapter);
        //初始化
        if (multimediaType != 0) {
            // Loads at once only for a nonzero type, with the same arguments that refresh passes.
            MultimediaManagerKit.getInstance().loadMultimedia(true, multimediaType, this);
        }
    }

    //刷新
    public void refresh() {
        MultimediaManagerKit.getInstance().loadMultimedia(true, multimediaType, this);
    }

    //加载更多
    public void loaderMore() {
        // Identical to refresh, except that the first argument to loadMultimedia is false.
        MultimediaManagerKit.getInstance().loadMultimedia(false, multimediaType, this);
    }

    public int getMultimediaType() {
        return multimediaType;
    }

    public void setMultimediaType(int multimediaType) {
        this.multimediaType = multimediaType;
        // Every call reloads with true as the first argument, even when the type is unchanged.
        MultimediaManagerKit.getInstance().loadMultimedia(true, multimediaType, this);
    }

    public void destroy() {
        // Once the adapter is null, onSuccess and onError do nothing, because both require a
        // non-null adapter.
        adapter = null;
        entity = null;
        MultimediaManagerKit.getInstance().destroy();
    }

    public void setRequestCallBack(OnMultimediaViewRequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    public void setOnClickCallBack(OnMultimediaOnClickCallBack callBack) {
        this.onClickCallBack = callBack;
    }

    @Override
    public void onSuccess(Object object) {
        // The instanceof test also rejects null. Only a provider with at least one item replaces
        // the adapter data; an empty or missing list leaves the current items in place. Example: a
        // load that returns zero items while 20 are shown reports code 101 with count 20.
        if (object instanceof MultimediaProvider && adapter != null) {
            MultimediaProvider provider = (MultimediaProvider) object;
            if (provider != null && provider.getDataSource() != null && provider.getDataSource().size() > 0) {
                adapter.setDataProvider(provider);
                if (requestCallBack != null) {
                    requestCallBack.onCall(100, adapter.getItemCount());
                }
            } else {
                if (requestCallBack != null) {
                    requestCallBack.onCall(101, adapter.getItemCount());
                }
            }
        }
    }

    @Override
    public void onError(int code) {
        // The manager's error code is passed on unchanged, along with the current item count.
        if (requestCallBack != null && adapter != null) {
            requestCallBack.onCall(code, adapter.getItemCount());
        }
    }

    @Override
    public void onItemClick(int function, MultimediaEntity entity, int position) {
        // Stored before dispatch, so that the menu's onCallBank acts on this item.
        this.entity = entity;
        switch (function) {
            case MultimediaAdapter.MULTIMEDIA_ADAPTER_BACKGROUND:
                // The adapter's background action forwards the item to the click callback, if one
                // is set.
                if (onClickCallBack != null) {
                    onClickCallBack.onItemClick(entity);
                }
                break;
            // Function 101 opens the item's action menu, with this view as the listener for the
            // chosen entry.
            case 101:
                PopUpWindowKit.getInstance().showWindow(getContext(), multimediaType, entity, this);
                break;
        }
    }

    @Override
    public void onItemLongClick(int function, MultimediaEntity entity, int position) {
        // A long click only remembers the item; it opens nothing.
        this.entity = entity;
    }

    @Override
    public void onCallBank(PopUpWindowEntity windowEntity) {
        // These ids are the ones getEntityList assigns: 1 share range, 2 storage, 3 hide, 4
        // delete. The cancel entry, id 5, has no case here, so choosing it only closes the menu.
        switch (windowEntity.getId()) {
            case 1:
                // Only canShared == 1 opens the share menu; any other value shows a toast instead.
                if (entity.getCanShared() != 1) {
                    ToastUtil.shortToast("权限不足");
                } else {
                    // Opens the menu built by getShareList, where ids 1 and 2 are the two share
                    // scopes. Id 3, cancel, has no case below.
                    PopUpWindowKit.getInstance().shareWindow(getContext(), entity, new OnPopUpWindowListener() {
                        @Override
                        public void onCallBank(PopUpWindowEntity windowEntity) {
                            switch (windowEntity.getId()) {
                                case 1:
                                    // getShareList always sets a Boolean flag, so this cast holds.
                                    // True marks a share entry, which calls share at once with 1
                                    // as the second argument. False marks a withdraw entry, which
                                    // asks for confirmation first and then passes 0.
                                    if ((Boolean) windowEntity.getFlag()) {
                                        MultimediaManagerKit.getInstance().share(1, 1, multimediaType, entity);
                                    } else {
                                        CustomInquiryUtil.inquiryShare(getContext(), "确认撤回分享至小区？", new CustomInquiryUtil.CustomInquiryCallBack() {
                                            @Override
                                            public void onCallBack(boolean is) {
                                                if (is) {
                                                    MultimediaManagerKit.getInstance().share(1, 0, multimediaType, entity);
                                                    if (onClickCallBack != null) {
                                                        // A withdrawal through entry 1 reports scope 0, and
                                                        // one through entry 2 reports scope 1, so the scope
                                                        // is not the menu id.
                                                        onClickCallBack.revocation(0,entity.getId());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    break;
                                case 2:
                                    if ((Boolean) windowEntity.getFlag()) {
                                        // Entry 2 passes 0 as the first share argument, where
                                        // entry 1 passes 1.
                                        MultimediaManagerKit.getInstance().share(0, 1, multimediaType, entity);
                                    } else {
                                        CustomInquiryUtil.inquiryShare(getContext(), "确认撤回分享至社区？", new CustomInquiryUtil.CustomInquiryCallBack() {
                                            @Override
                                            public void onCallBack(boolean is) {
                                                if (is) {
                                                    MultimediaManagerKit.getInstance().share(0, 0, multimediaType, entity);
                                                    if (onClickCallBack != null) {
                                                        onClickCallBack.revocation(1,entity.getId());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    break;
                            }

                        }
                    });
                }

                break;
            case 2:
                // The dialog is told whether the item is currently unstored (isStoraged == 0). On
                // confirmation storage runs, and its upgrade request is forwarded to onUpgrade.
                CustomInquiryUtil.inquiryPreserve(getContext(), entity.getIsStoraged() == 0, multimediaType, new CustomInquiryUtil.CustomInquiryCallBack() {
                    @Override
                    public void onCallBack(boolean is) {
                        if (is) {
                            MultimediaManagerKit.getInstance().storage(multimediaType, entity, new MultimediaManagerKit.OnMultimediaUpGradeCallBack() {
                                @Override
                                public void goUpgrade() {
                                    if (onClickCallBack != null) {
                                        onClickCallBack.onUpgrade();
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            case 3:

                // An item whose isStoraged is anything but 1 is not hidden directly. The user is
                // asked, with the label from getMultimediaTypeStr in the message, and a yes
                // reopens the item menu rather than storing anything.
                if (entity.getIsStoraged() != 1) {
                    String key = "该" + getMultimediaTypeStr() + "未永久保存，请问是否永久保存？";
                    CustomInquiryUtil.inquiryNoPreserve(getContext(), key, new CustomInquiryUtil.CustomInquiryCallBack() {
                        @Override
                        public void onCallBack(boolean is) {
                            if (is) {
                                // MultimediaView.this is needed because a plain this here would be
                                // the anonymous callback.
                                PopUpWindowKit.getInstance().showWindow(getContext(), multimediaType, entity, MultimediaView.this);
                            }
                        }
                    });
                } else {
                    // For stored items the hide dialog gets isHidden == 2. On confirmation, hide
                    // is called with true whatever the current state.
                    CustomInquiryUtil.inquiryHide(getContext(), entity.getIsHidden() == 2, multimediaType, new CustomInquiryUtil.CustomInquiryCallBack() {
                        @Override
                        public void onCallBack(boolean is) {
                            if (is) {
                                MultimediaManagerKit.getInstance().hide(multimediaType, true,entity);
                            }
                        }
                    });
                }

                break;
            case 4:
                CustomInquiryUtil.inquiryRemove(getContext(), new CustomInquiryUtil.CustomInquiryCallBack() {
                    @Override
                    public void onCallBack(boolean is) {
                        if (is) {
                            MultimediaManagerKit.getInstance().delete(multimediaType, entity, new MultimediaManagerKit.MultimediaManagerKitRemoveListener() {
                                @Override
                                public void onRemove(boolean remove) {
                                    // A successful delete that leaves the adapter empty reports
                                    // code 101, the same code onSuccess uses for an empty result.
                                    if (remove && adapter.isEmpty() && requestCallBack != null) {
                                        requestCallBack.onCall(101, adapter.getItemCount());
                                    }
                                }
                            });
                        }
                    }
                });
                break;
        }

    }

    /**
     * Any type other than essay, photo or music yields the video label, and that includes 0.
     */
    public String getMultimediaTypeStr() {
        String str;
        if (multimediaType == MultimediaEntity.ESSAY_HOLDER) {
            str = "文章";
        } else if (multimediaType == MultimediaEntity.PHOTO_HOLDER) {
            str = "相册";
        } else if (multimediaType == MultimediaEntity.MUSIC_HOLDER) {
            str = "音频";
        } else {
            str = "视频";
        }
        return str;
    }

    public interface OnMultimediaOnClickCallBack {
        void onItemClick(MultimediaEntity entity);

        void onUpgrade();

        /**
         * scope is 0 after a withdrawal through share entry 1 and 1 after entry 2; id is the
         * entity's id.
         */
        void revocation(int socpe,String id);
    }

    public interface OnMultimediaViewRequestCallBack {
        /**
         * code is 100 or 101 from onSuccess, 101 after a delete empties the list, or the manager's
         * code from onError. num is the adapter's item count at that moment.
         */
        void onCall(int code, int num);
    }
}
