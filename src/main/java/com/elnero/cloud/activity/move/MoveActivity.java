/*
 * Lets the user regroup friends by dragging. Each friend group becomes a card in a vertical outer
 * list, each card holds an inner list of friends, and a long press on a friend starts a drag that
 * can end in another card. onCreate builds dataSource from the FriendBean list in the intent,
 * wraps each group in a RecyclerViewManager, and wires up ItemDragHelper and ViewScaleHelper. When
 * a drop lands in a different group, moveFriend asks the IM SDK to add the friend to the new group
 * and, once that succeeds, to remove them from the old one.
 */
package com.elnero.cloud.activity.move;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.fragment.bean.FriendBean;
import com.elnero.cloud.fragment.bean.FriendListBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.StatusBarLayout;
import com.evvazo.multiitem.adapter.BaseItemAdapter;
import com.evvazo.multiitem.adapter.holder.BaseViewHolder;
import com.evvazo.multiitem.adapter.holder.BaseViewHolderManager;
import com.evvazo.multiitem.helper.ItemDragHelper;
import com.evvazo.multiitem.helper.ViewScaleHelper;
import com.evvazo.multiitem.item.UniqueItemManager;
import com.evvazo.multiitem.listener.OnItemDragListener;
import com.evvazo.multiitem.listener.OnItemLongClickListener;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.List;

public class MoveActivity extends BaseActivity {

    private String TAG = MoveActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private View contentView;
    private BaseItemAdapter adapter;
    private ViewScaleHelper scaleHelper;
    private ItemDragHelper dragHelper;
    /**
     * Group entities in the same order as the outer adapter's items. Drag positions are used
     * directly as indexes into this list.
     */
    private List<MoveGroupEntity> dataSource = new ArrayList<>();
    private List<UniqueItemManager> managerList = new ArrayList<>();
    public static final String MOVE_REQUEST_KEY = "move_key";

    private StatusBarLayout barLayout;

    /**
     * Cleared after the first successful add, so each activity instance sends at most one change
     * notification.
     */
    private boolean isMove = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_main);
        initView();
        // Unchecked cast: the caller must put a serializable List of FriendBean under
        // MOVE_REQUEST_KEY.
        List<FriendBean> list = (List<FriendBean>) getIntent().getSerializableExtra(MOVE_REQUEST_KEY);
        // Without the extra, the screen stays empty and adapter, dragHelper and scaleHelper remain
        // null. This is why dispatchTouchEvent checks dragHelper for null.
        if (list == null) {
            return;
        }
        for (FriendBean bean : list) {
            MoveGroupEntity entity = new MoveGroupEntity();
            entity.setGroup(bean.getGroupName());
            // Groups with a null or empty member list keep a null list. RecyclerViewManager checks
            // for this before setting the inner data.
            if (bean.getList() != null && bean.getList().size() != 0) {
                List<MoveFriendEntity> list1 = new ArrayList<>();
                for (FriendListBean friendListBean : bean.getList()) {
                    MoveFriendEntity friendEntity = new MoveFriendEntity();
                    friendEntity.setFace(friendListBean.getThumbHeadImg());
                    // A non-empty mark is appended in full-width parentheses: for example, name
                    // Ann with mark Boss shows as Ann（Boss）.
                    if (friendListBean.getMarkInfo() != null && !TextUtils.isEmpty(friendListBean.getMarkInfo().getMark())) {
                        friendEntity.setUserName(friendListBean.getName() + "（" + friendListBean.getMarkInfo().getMark() + "）");
                    } else {
                        friendEntity.setUserName(friendListBean.getName());
                    }
                    friendEntity.setUserId(friendListBean.getUserId());
                    // Each friend stores its group name, but the drop handler reads group names
                    // from dataSource instead.
                    friendEntity.setGroup(bean.getGroupName());
                    list1.add(friendEntity);
                }
                entity.setList(list1);
            }
            dataSource.add(entity);
        }
        adapter = new BaseItemAdapter();
        // One manager per group, added in dataSource order, so outer adapter position i
        // corresponds to dataSource.get(i).
        for (MoveGroupEntity moveGroupEntity : dataSource) {
            managerList.add(new UniqueItemManager(new RecyclerViewManager(moveGroupEntity)));
        }
        adapter.addDataItems(managerList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves 20 pixels below every group card.
                outRect.bottom = 20;
            }
        });

        dragHelper = new ItemDragHelper(recyclerView);
        dragHelper.setOnItemDragListener(new OnBaseDragListener());

        scaleHelper = new ViewScaleHelper();
        // Scaling acts on contentView. The outer list is registered as the horizontal view, and
        // each card is registered as a vertical view when its holder is created.
        scaleHelper.setContentView(contentView);
        scaleHelper.setHorizontalView(recyclerView);

        //添加双击点击
        doubleTapToggleScale();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_OK before the default back handling runs, so the caller gets RESULT_OK
        // whether or not any friend was moved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        contentView = findViewById(R.id.move_content);
        recyclerView = findViewById(R.id.move_content_item);
        barLayout = findViewById(R.id.move_status);
        // Finishes with RESULT_OK no matter which function value the status bar reports.
        barLayout.setOnItemClickListener(new StatusBarLayout.OnStatusBarLayoutItemClickListener() {
            @Override
            public void onClick(int function) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 双击缩放
     */
    private void doubleTapToggleScale() {
        final GestureDetector doubleTapGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scaleHelper.toggleScaleModel();
                return super.onDoubleTap(e);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 监听双击事件
                doubleTapGesture.onTouchEvent(event);

                // Returning false leaves the event unconsumed, so the list still scrolls and its
                // children still get touches; the detector only observes them.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The drag helper sees each touch first, and when it consumes one, normal dispatch to the
        // views is skipped. When no friend list was passed, every touch takes the normal path.
        return (dragHelper != null && dragHelper.onTouch(ev)) || super.dispatchTouchEvent(ev);
    }

    private void moveFriend(String oldGroup, String newGroup, String userId) {
        // Dropping into the same group must not remove the friend from it
        if (!TextUtils.isEmpty(oldGroup) && !TextUtils.isEmpty(newGroup) && !TextUtils.isEmpty(userId)
                && !TextUtils.equals(oldGroup, newGroup)) {
            List<String> idList = new ArrayList<>();
            idList.add(userId);
            // The friend is added first and removed second. Removal is requested only after the
            // add succeeds, so a failed add leaves the friend in the old group.
            TIMFriendshipManager.getInstance().addFriendsToFriendGroup(newGroup, idList, new TIMValueCallBack<List<TIMFriendResult>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "onError: " + i + s);
                }

                @Override
                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                    // Only the first successful add triggers the server notification.
                    if (isMove) {
                        isMove = false;
                        notification();
                    }
                    // A failed removal is only logged.
                    TIMFriendshipManager.getInstance().deleteFriendsFromFriendGroup(oldGroup, idList, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "onError: " + i + s);
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> timFriendResults) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Tells the server, using the current member's token and user id, that the friend list
     * changed, with a fixed title, fixed content and message type 121. Both callbacks are empty,
     * so the response is ignored.
     */
    private void notification() {
        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/im/sendMsg";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("userId", MemberProfileUtil.getInstance().getUsid());
        param.param.add("title", "您有一条新消息");
        param.param.add("content", "好友列表发生变化");
        param.param.add("msgType", 121);
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String json) {

            }

            @Override
            public void onError(String error) {

            }
        };
        connect.execute(param);
    }

    /**
     * One instance per group card. It keeps its own MoveGroupEntity, so onBindViewHolder reads the
     * group from that field and ignores the data argument.
     */
    class RecyclerViewManager extends BaseViewHolderManager<UniqueItemManager> {

        private MoveGroupEntity entity;

        RecyclerViewManager(MoveGroupEntity entity) {
            this.entity = entity;
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.move_item;
        }

        @Override
        protected void onCreateViewHolder(BaseViewHolder holder) {
            super.onCreateViewHolder(holder);
            View view = holder.itemView;
            // Forces the card to span the full width of the list, whatever the layout file sets.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Every card created here is registered with the scale helper, so scale mode acts on
            // it too.
            scaleHelper.addVerticalView(view);
            RecyclerView recyclerView = getView(view, R.id.move_group_item);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.top = 2;
                }
            });
            BaseItemAdapter adapter = new BaseItemAdapter();
            adapter.register(MoveFriendEntity.class, new MoveFriendViewHolder());
            // For groups without members, setDataItems is skipped.
            if (entity.getList() != null && entity.getList().size() != 0) {
                adapter.setDataItems(entity.getList());
            }
            recyclerView.setAdapter(adapter);
            adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                protected void onItemLongClick(BaseViewHolder holder) {
                    // A long press on any friend hands that friend's holder to the single
                    // activity-wide drag helper, which all cards share.
                    dragHelper.startDrag(holder);
                }
            });
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, UniqueItemManager data) {
            TextView textView = getView(holder.itemView, R.id.move_group_name);
            textView.setText(entity.getGroup() + "");
        }
    }

    class OnBaseDragListener extends OnItemDragListener {

        @Override
        public float getScale() {
            // While scale mode is on, the drag uses the helper's current scale instead of the
            // default one.
            return scaleHelper.isInScaleMode() ? scaleHelper.getScale() : super.getScale();
        }

        @Override
        public void onDragFinish(RecyclerView recyclerView, int itemRecyclerPos, int itemPos) {
            super.onDragFinish(recyclerView, itemRecyclerPos, itemPos);
            // originalRecyclerPosition is where the drag started and itemRecyclerPos is where it
            // ended. Both index dataSource, whose order matches the outer adapter.
            String oldGroup = dataSource.get(originalRecyclerPosition).getGroup();
            String newGroup = dataSource.get(itemRecyclerPos).getGroup();
            // The cast holds because MoveFriendEntity is the only type registered in the inner
            // adapters, where drags start.
            MoveFriendEntity entity = (MoveFriendEntity) dragItemData;
            moveFriend(oldGroup, newGroup, entity.getUserId());
        }
    }

}
