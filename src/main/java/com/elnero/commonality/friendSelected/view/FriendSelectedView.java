/*
 * Shows grouped friends in a RecyclerView with a search box whose hits appear in a ListView, and
 * keeps selection in step between the two. It holds two lists: the groups set by the caller, and
 * the search hits, which are entries taken from those groups. Tapping a group header folds it.
 * Tapping an entry in either list flips its selection flag, mirrors the new state to entries with
 * the same user id in the other list, and refreshes both adapters. In single-choice mode,
 * selecting one entry clears the others first. Search walks the groups, so it finds nothing until
 * setDataSource has supplied them.
 */
package com.elnero.commonality.friendSelected.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnero.commonality.R;
import com.elnero.commonality.friendSelected.adapter.FriendSelectedAdapter;
import com.elnero.commonality.friendSelected.adapter.FriendSelectedSeekAdapter;
import com.elnero.commonality.friendSelected.bean.FriendSelectedBean;
import com.elnero.commonality.friendSelected.bean.FriendSelectedListBean;
import com.elnero.commonality.modle.OnItemReturnListener;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendSelectedView extends LinearLayout implements TextWatcher {

    private String TAG = FriendSelectedView.class.getName();

    private LinearLayout seekBackground;

    private EditText editText;

    private ListView listView;

    private RecyclerView recyclerView;

    private FriendSelectedAdapter adapter;

    private FriendSelectedSeekAdapter itemAdapter;

    /**
     * Search hits rebuilt on each text change; every element is an entry object taken from one of
     * the groups in list.
     */
    private List<FriendSelectedListBean> itemList = new ArrayList<>();

    /**
     * Groups shown in the RecyclerView; setDataSource swaps in the caller's list.
     */
    private List<FriendSelectedBean> list = new ArrayList<>();

    //是否为只选一个
    private boolean only = false;

    public FriendSelectedView(Context context) {
        super(context);
        initView();
    }

    public FriendSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FriendSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view and wires both adapters: the group adapter gets the group
     * tap listener, and the search adapter gets itemList and the search tap listener. The
     * decoration map requests a bottom spacing of 10 under the key bottom_decoration.
     */
    private void initView() {
        inflate(getContext(), R.layout.friend_selected_view, this);
        seekBackground = findViewById(R.id.friend_select_view_seek_background);
        editText = findViewById(R.id.friend_select_view_seek_edit);
        listView = findViewById(R.id.friend_select_view_seek_item);
        recyclerView = findViewById(R.id.friend_selected_view_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FriendSelectedAdapter(getContext(), onItemReturnListener);
        recyclerView.setAdapter(adapter);
        HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
        stringIntegerHashMap.put("bottom_decoration", 10);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(stringIntegerHashMap));
        itemAdapter = new FriendSelectedSeekAdapter(getContext(), itemList, returnListener);
        listView.setAdapter(itemAdapter);

        // Registered after both adapters and the hit list exist, since afterTextChanged uses all
        // of them.
        editText.addTextChangedListener(this);
    }

    //item的监听事件
    private OnItemReturnListener onItemReturnListener = new OnItemReturnListener() {
        // position indexes list (the group); pos indexes that group's entries. Function 1000
        // toggles the fold and 10000 toggles an entry's selection; any other code does nothing.
        @Override
        public void onPostData(int position, int pos, int function) {
            FriendSelectedBean bean = list.get(position);
            switch (function) {
                //点击收起
                case 1000:
                    // A group with no entries can't fold, so the tap returns without a refresh.
                    if (bean.getList() == null || bean.getList().size() == 0) {
                        return;
                    }
                    if (bean.isFold()) {
                        bean.setFold(false);
                    } else {
                        bean.setFold(true);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                //点击选择好友
                case 10000:
                    // Unlike the fold case, there is no null check here, so the group must have a
                    // list and pos must be in range.
                    FriendSelectedListBean listBean = bean.getList().get(pos);
                    if (only) {
                        // Single choice, tapping the selected entry: it and the first search hit
                        // with the same user id are deselected.
                        if (listBean.isSel()) {
                            if (itemList.size() != 0) {
                                for (FriendSelectedListBean item : itemList) {
                                    if (TextUtils.equals(item.getUserId(), listBean.getUserId())) {
                                        item.setSel(false);
                                        break;
                                    }
                                }
                            }
                            listBean.setSel(false);
                        } else {
                            // Single choice, picking a new entry: every entry in every group is
                            // cleared, then search hits are set only where the user id matches.
                            // Example: A is selected and B is tapped; the loop clears both A and
                            // B, and then only B is set true.
                            for (FriendSelectedBean selectedBean : list) {
                                if (selectedBean.getList() == null || selectedBean.getList().size() == 0) {
                                    continue;
                                }
                                for (FriendSelectedListBean selectedListBean : selectedBean.getList()) {
                                    selectedListBean.setSel(false);
                                }
                            }
                            if (itemList.size() != 0) {
                                for (FriendSelectedListBean item : itemList) {
                                    if (TextUtils.equals(item.getUserId(), listBean.getUserId())) {
                                        item.setSel(true);
                                    } else {
                                        item.setSel(false);
                                    }
                                }
                            }
                            listBean.setSel(true);
                        }
                    } else {
                        // Multiple choice: toggle only this entry and copy the new state to the
                        // first search hit with the same user id.
                        if (listBean.isSel()) {
                            listBean.setSel(false);
                            if (itemList.size() != 0) {
                                for (FriendSelectedListBean item : itemList) {
                                    if (TextUtils.equals(item.getUserId(), listBean.getUserId())) {
                                        item.setSel(false);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // No size check is needed, because a for-each over an empty list does
                            // nothing.
                            for (FriendSelectedListBean item : itemList) {
                                if (TextUtils.equals(item.getUserId(), listBean.getUserId())) {
                                    item.setSel(true);
                                    break;
                                }
                            }
                            listBean.setSel(true);
                        }
                    }
                    // Both adapters refresh because one tap can change rows shown in the group
                    // list and in the search results.
                    adapter.notifyDataSetChanged();
                    itemAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    //搜索item数据
    private OnReturnListener returnListener = new OnReturnListener() {
        // position indexes itemList and function is not read. This is the group listener with the
        // roles swapped: the hit is changed directly, and group entries are found by user id.
        @Override
        public void onPostDate(int position, int function) {
            FriendSelectedListBean listBean = itemList.get(position);
            if (only) {
                if (listBean.isSel()) {
                    // Single choice, deselecting: in each group the first entry with this id is
                    // cleared. The break leaves only the inner loop, so every group is still
                    // visited.
                    for (FriendSelectedBean selectedBean : list) {
                        if (selectedBean.getList() == null || selectedBean.getList().size() == 0) {
                            continue;
                        }
                        for (FriendSelectedListBean selectedListBean : selectedBean.getList()) {
                            if (TextUtils.equals(selectedListBean.getUserId(), listBean.getUserId())) {
                                selectedListBean.setSel(false);
                                break;
                            }
                        }
                    }
                    listBean.setSel(false);
                } else {
                    // Single choice, selecting: every group entry is set to whether its id
                    // matches, which clears every other entry. Other search hits are not touched
                    // directly.
                    for (FriendSelectedBean selectedBean : list) {
                        if (selectedBean.getList() == null || selectedBean.getList().size() == 0) {
                            continue;
                        }
                        for (FriendSelectedListBean selectedListBean : selectedBean.getList()) {
                            if (TextUtils.equals(selectedListBean.getUserId(), listBean.getUserId())) {
                                selectedListBean.setSel(true);
                            } else {
                                selectedListBean.setSel(false);
                            }
                        }
                    }
                    listBean.setSel(true);
                }
            } else {
                // Multiple choice: toggle the hit, then copy the new state to the first entry with
                // the same id in each group.
                if (listBean.isSel()) {
                    listBean.setSel(false);
                    for (FriendSelectedBean selectedBean : list) {
                        if (selectedBean.getList() == null || selectedBean.getList().size() == 0) {
                            continue;
                        }
                        for (FriendSelectedListBean selectedListBean : selectedBean.getList()) {
                            if (TextUtils.equals(selectedListBean.getUserId(), listBean.getUserId())) {
                                selectedListBean.setSel(false);
                                break;
                            }
                        }
                    }
                } else {
                    for (FriendSelectedBean selectedBean : list) {
                        if (selectedBean.getList() == null || selectedBean.getList().size() == 0) {
                            continue;
                        }
                        for (FriendSelectedListBean selectedListBean : selectedBean.getList()) {
                            if (TextUtils.equals(selectedListBean.getUserId(), listBean.getUserId())) {
                                selectedListBean.setSel(true);
                                break;
                            }
                        }
                    }
                    listBean.setSel(true);
                }
            }
            // Refresh both views, since group entries and hits can be the same objects.
            adapter.notifyDataSetChanged();
            itemAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * A non-empty keyword rebuilds the hits from every group. An entry is added when its name,
     * mark, user id or hand number contains the keyword, tested in that order. The else-if chain
     * adds each visited entry at most once. Matching is a case-sensitive substring test: the
     * keyword "an" matches the name "Ivan" but not "Anna". Empty text clears the search adapter
     * and hides the hit list.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        if (!TextUtils.isEmpty(keyword)) {
            // Clearing before refilling drops the hits left from the previous keyword.
            if (itemList.size() != 0) {
                itemList.clear();
            }
            for (FriendSelectedBean bean : list) {
                if (bean.getList() != null && bean.getList().size() > 0) {
                    for (int i = 0; i < bean.getList().size(); i++) {
                        FriendSelectedListBean listBean = bean.getList().get(i);
                        if (!TextUtils.isEmpty(listBean.getName()) && listBean.getName().contains(keyword)) {
                            itemList.add(listBean);
                        } else if (listBean.getMarkInfo() != null
                                && !TextUtils.isEmpty(listBean.getMarkInfo().getMark())
                                && listBean.getMarkInfo().getMark().contains(keyword)) {
                            itemList.add(listBean);
                        } else if (!TextUtils.isEmpty(listBean.getUserId()) && listBean.getUserId().contains(keyword)) {
                            itemList.add(listBean);
                        } else if (!TextUtils.isEmpty(listBean.getHandNum())) {
                            if (listBean.getHandNum().contains(keyword)) {
                                itemList.add(listBean);
                            }
                        }
                    }
                }
            }
            itemAdapter.notifyDataSetChanged();
            listView.setVisibility(VISIBLE);
        } else {
            itemAdapter.clearData();
            listView.setVisibility(GONE);
        }
    }

    /**
     * 为true时隐藏搜索栏
     */
    public void setSeekVisibility(boolean hidden) {
        // GONE also frees the bar's layout space; the hit list below keeps the visibility that
        // afterTextChanged gave it.
        if (hidden) {
            seekBackground.setVisibility(GONE);
        } else {
            seekBackground.setVisibility(VISIBLE);
        }
    }

    /**
     * The previous group list is emptied before it is replaced, so a caller still holding it sees
     * it cleared. The new list l is then kept itself and handed to the adapter. Hits found in the
     * old groups stay in itemList until the next text change.
     */
    public void setDataSource(List<FriendSelectedBean> l) {
        if (list != null) {
            list.clear();
        }
        this.list = l;
        adapter.setDataSource(list);
    }

    /**
     * 是否为单选
     */
    public void setOnly(boolean only) {
        // Affects only later taps; entries already selected are not cleared when switching to
        // single choice.
        this.only = only;
    }

    public FriendSelectedAdapter getAdapter() {
        return adapter;
    }
}
