/*
 * A three-level address picker built from a tab strip over a list: each tab shows the current pick
 * or its placeholder, and the list holds the entries for the active tab. Selecting a tab clears
 * the picks at that level and below, then fetches that level's entries by parent id through
 * GetAsyncTask. The HTTP callback refills the shared list and refreshes the adapter. Row taps go
 * through adapterListener, which toggles the single selected row and records it as the pick for
 * the active tab. The confirm button is enabled only once a province is picked, and it hands all
 * three picks to the completion listener.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.bean.AddressEntity;
import com.elnero.commonality.service.GetAsyncTask;
import com.elnero.commonality.service.HttpListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressView extends RelativeLayout implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    //自定义确定按钮颜色
    private int defaultSureUnClickColor = Color.parseColor("#7F7F7F");
    /**
     * Confirm text colours: grey while no province is picked and the button is disabled, blue once
     * it is enabled.
     */
    private int defaultSureClickColor = Color.parseColor("#1A70DB");
    //TabLayout的Tab
    private String defaultProvince = "省份";
    private String defaultCity = "城市";
    /**
     * Placeholder tab titles, restored whenever the pick for that level is cleared.
     */
    private String defaultDistrict = "区县";
    //控件
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private TextView textView;
    //适配器
    private AddressViewAdapter adapter;
    //数据源
    private List<AddressEntity> list;
    //tabLayout 的选择结果
    private AddressEntity entityProvince;
    private AddressEntity entityCity;
    /**
     * Current picks per level, any of which may be null; a tab switch nulls the pick at that level
     * and every level below it.
     */
    private AddressEntity entityArea;

    //RecyclerView的数据选择后回调
    private AddressViewAdapterListener adapterListener = new AddressViewAdapterListener() {
        @Override
        public void onCall(int position) {
            // Toggles the tapped row; selecting it first clears every other row's flag, so at most
            // one row in the list is marked.
            AddressEntity entity = list.get(position);
            if (entity.isSelect()) {
                entity.setSelect(false);
            } else {
                for (AddressEntity entity1 : list) {
                    entity1.setSelect(false);
                }
                entity.setSelect(true);
            }
            // The tapped row is stored against the tab that is active now, so the list must belong
            // to that tab's level.
            int tabIndex = tabLayout.getSelectedTabPosition();
            switch (tabIndex) {
                // Only the province level drives the confirm button, so city and district may
                // still be null when the user confirms.
                case 0:
                    if (entity.isSelect()) {
                        entityProvince = entity;
                        tabLayout.getTabAt(0).setText(entityProvince.getName());
                        textView.setTextColor(defaultSureClickColor);
                        textView.setEnabled(true);
                    } else {
                        entityProvince = null;
                        tabLayout.getTabAt(0).setText(defaultProvince);
                        textView.setTextColor(defaultSureUnClickColor);
                        textView.setEnabled(false);
                    }
                    break;
                case 1:
                    if (entity.isSelect()) {
                        entityCity = entity;
                        tabLayout.getTabAt(1).setText(entityCity.getName());
                    } else {
                        entityCity = null;
                        tabLayout.getTabAt(1).setText(defaultCity);
                    }
                    break;
                case 2:
                    if (entity.isSelect()) {
                        entityArea = entity;
                        tabLayout.getTabAt(2).setText(entityArea.getName());
                    } else {
                        entityArea = null;
                        tabLayout.getTabAt(2).setText(defaultDistrict);
                    }
                    break;
            }
            // Redraws every row so the old highlight goes away and the new one shows.
            adapter.notifyDataSetChanged();
        }
    };

    //Http的数据返回
    private HttpListener getHttpListener = new HttpListener() {
        @Override
        public void onPostData(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The list is replaced only when both the outer code is 200 and result.statusCode
                // is 1; any other reply leaves the previous entries on screen.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    if (object.getInt("statusCode") == 1) {
                        list.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject js = array.getJSONObject(i);
                            AddressEntity entity = new Gson().fromJson(js.toString(),
                                    AddressEntity.class);
                            // Rows that Gson maps to null are skipped rather than added.
                            if (entity != null) {
                                list.add(entity);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String msg) {
            // On a failed request the list is emptied, so the user sees no stale entries from
            // another level.
            list.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Receives the three picks on confirm; while it is null, a confirm tap does nothing.
     */
    private AddressViewCompleteListener listener;

    public AddressView(Context context) {
        super(context);
        initView();
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout, wires the list and adapter, and adds the three tabs before the tab
     * listener is attached, so adding them does not trigger a reload.
     */
    private void initView() {
        inflate(getContext(), R.layout.address_view, this);
        textView = findViewById(R.id.address_view_confirm);
        tabLayout = findViewById(R.id.address_view_tab);
        recyclerView = findViewById(R.id.address_view_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        list = new ArrayList<>();
        adapter = new AddressViewAdapter();
        recyclerView.setAdapter(adapter);
        tabLayout.addTab(tabLayout.newTab().setText(defaultProvince));
        tabLayout.addTab(tabLayout.newTab().setText(defaultCity));
        tabLayout.addTab(tabLayout.newTab().setText(defaultDistrict));
        tabLayout.addOnTabSelectedListener(this);
        textView.setTextColor(defaultSureUnClickColor);
        textView.setOnClickListener(this);
        textView.setEnabled(false);
        // An id of 0 asks for the top level, so the first load shows provinces.
        loaderProvince(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_view_confirm) {
            if (listener != null) {
                listener.onCall(entityProvince, entityCity, entityArea);
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab switch reloads the list for that level from the parent picked one level up. For
        // example, with province id 5 picked, selecting tab 1 requests entries with locationId 5.
        switch (tab.getPosition()) {
            case 0:
                entityProvince = null;
                entityCity = null;
                entityArea = null;
                tabLayout.getTabAt(0).setText(defaultProvince);
                tabLayout.getTabAt(1).setText(defaultCity);
                tabLayout.getTabAt(2).setText(defaultDistrict);
                textView.setTextColor(defaultSureUnClickColor);
                textView.setEnabled(false);
                // Going back to provinces discards every pick and disables confirm again.
                loaderProvince(0);
                break;
            case 1:
                if (entityProvince == null) {
                    // With no province picked, this bounces to tab 0, which runs the tab-0 branch
                    // first. The lines below then still reset the city and district titles.
                    tabLayout.getTabAt(0).select();
                } else {
                    loaderProvince(entityProvince.getId());
                }
                entityCity = null;
                entityArea = null;
                tabLayout.getTabAt(1).setText(defaultCity);
                tabLayout.getTabAt(2).setText(defaultDistrict);
                break;
            case 2:
                // Both of the first two branches send the user to tab 0. The third level needs a
                // province, and after that a city, before it loads anything.
                if (entityProvince == null && entityCity == null) {
                    tabLayout.getTabAt(0).select();
                } else if (entityProvince == null) {
                    tabLayout.getTabAt(0).select();
                } else {
                    if (entityCity == null) {
                        tabLayout.getTabAt(1).select();
                    } else {
                        // Districts are fetched with the picked city's id as the parent.
                        loaderProvince(entityCity.getId());
                    }
                }
                // The district pick is always cleared here, even when the tab bounced back to an
                // earlier level.
                entityArea = null;
                tabLayout.getTabAt(2).setText(defaultDistrict);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 选择数据完成回调接口
     */
    public interface AddressViewCompleteListener {
        /**
         * Called with the three picks on confirm; city and district can be null.
         */
        void onCall(AddressEntity province, AddressEntity city, AddressEntity district);
    }

    /**
     * Adapter的点击数据回调接口
     */
    public interface AddressViewAdapterListener {
        /**
         * Reports the adapter position of a tapped row.
         */
        void onCall(int position);
    }

    public void setCompleteListener(AddressViewCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * 获取省份，城市，区县
     *
     * @param pid 上级地区ID，0 表示获取省份
     */
    private void loaderProvince(int pid) {
        // With pid 0 the request has no query and returns the top level. Any other pid is appended
        // as the locationId parameter.
        String cmd = pid == 0 ? "http://203.0.113.1:9501/api/location"
                : ("http://203.0.113.1:9501/api/location?locationId=" + pid);
        GetAsyncTask getAsyncTask = new GetAsyncTask();
        getAsyncTask.httpListener = getHttpListener;
        // The reply comes back through getHttpListener, which replaces the shared list.
        getAsyncTask.execute(cmd);
    }

    /**
     * Reads the outer view's list directly, so it always shows whatever entries the last reply
     * loaded.
     */
    public class AddressViewAdapter extends RecyclerView.Adapter<AddressViewViewHolder> {

        @Override
        public AddressViewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.address_view_item,
                    viewGroup, false);
            return new AddressViewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddressViewViewHolder viewHolder, final int i) {
            final AddressEntity entity = list.get(i);
            viewHolder.textView.setText(entity.getName());
            // Selected rows are drawn in red and the others in black2, following the flag toggled
            // by adapterListener.
            if (entity.isSelect()) {
                viewHolder.textView.setTextColor(viewHolder.itemView.getContext().getResources()
                        .getColor(R.color.red));
            } else {
                viewHolder.textView.setTextColor(viewHolder.itemView.getContext().getResources()
                        .getColor(R.color.black2));
            }
            viewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time; adapterListener uses it to index
                    // into the shared list.
                    adapterListener.onCall(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count follows the shared list, so clearing it in onError shows an empty
            // picker.
            return list.size();
        }
    }

    public class AddressViewViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public AddressViewViewHolder(View itemView) {
            super(itemView);
            // Looks up the row's single text view once, so binding does not search the layout
            // again.
            textView = itemView.findViewById(R.id.address_view_item_tv);
        }
    }
}
