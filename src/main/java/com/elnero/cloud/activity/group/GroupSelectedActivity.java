/*
 * Lets the user pick one friend group and returns its name to the calling screen. onCreate
 * connects the RecyclerView to an adapter that shares this activity's list. initGroup then fetches
 * the friend groups from the IM SDK asynchronously, fills that list, moves the default group to
 * the front and refreshes the view. A row tap reaches returnListener through the adapter, which
 * marks only that row as selected, puts the group name in a result intent under "group" and
 * finishes the activity.
 */
package com.elnero.cloud.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.group.selected.SelectedGroupAdapter;
import com.elnero.cloud.activity.group.selected.SelectedGroupBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.utils.RecyclerViewItemDecoration;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupSelectedActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = GroupSelectedActivity.class.getName();
    private ImageView close;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list by reference, so every change here must be followed by
     * notifyDataSetChanged. It starts empty, so the screen shows no rows until the fetch returns.
     */
    private List<SelectedGroupBean> list=new ArrayList<>();
    private SelectedGroupAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_selected_activity);
        initView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectedGroupAdapter(this, list, returnListener);
        recyclerView.setAdapter(adapter);
        HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
        // Spacing settings for the shared item decoration: key "bottom_decoration" with value 20
        // sets the gap below each row.
        stringIntegerHashMap.put("bottom_decoration", 20);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(stringIntegerHashMap));

        initGroup();
    }

    private void initView() {
        close = findViewById(R.id.close_selected_group);
        recyclerView = findViewById(R.id.selected_group_item);
        close.setOnClickListener(this);
    }

    private void initGroup() {
        List<String> stringList = new ArrayList<>();
        TIMFriendshipManager.getInstance().getFriendGroups(stringList, new TIMValueCallBack<List<TIMFriendGroup>>() {
            @Override
            public void onError(int i, String s) {
                // A failed fetch is only logged, so the list stays empty and the screen shows no
                // rows.
                Log.e(TAG, "onError: "+ i+ s );
            }

            @Override
            public void onSuccess(List<TIMFriendGroup> timFriendGroups) {
                if (timFriendGroups==null){
                    return;
                }
                // Appends without clearing the list first; onCreate calls initGroup once, so each
                // group appears once and starts unselected.
                for (TIMFriendGroup timFriendGroup:timFriendGroups){
                    SelectedGroupBean selectedGroupBean = new SelectedGroupBean(timFriendGroup.getName(), false);
                    list.add(selectedGroupBean);
                }
                // move the default group to the top
                if (list.size()>1){
                    for (int i2=0;i2<list.size();i2++){
                        SelectedGroupBean bean = list.get(i2);
                        if (TextUtils.equals("朋友",bean.getGroupName())){
                            list.remove(i2);
                            list.add(0,bean);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_selected_group:
                finish();
                break;
            default:
                break;
        }
    }
    private OnReturnListener returnListener=new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            // Clears every flag first so that exactly one row ends up selected.
            for (int j=0;j<list.size();j++){
                list.get(j).setSelected(false);
            }
            // position is the index the adapter captured when it bound the row, and it indexes the
            // same shared list.
            list.get(position).setSelected(true);
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.putExtra("group",list.get(position).getGroupName());
            // The result code is 200 and the chosen name goes in extra "group". finish() follows
            // at once, so the redraw on the line above is only briefly visible.
            setResult(200,intent);
            finish();
        }
    };
}
