/*
 * Fragment for finding people, with two panes switched by tabs. The exact pane sends an identifier
 * to FriendResultActivity with type 1. The filtered pane sends a keyword plus sex, age range and
 * province, city and area ids with type 2. Those filters live in fields: initSex, the age dialog's
 * returnListener and the address picker callback write them, and the dim-search click reads them.
 * On creation it also requests a recommendation list, which loaderHttpListener parses into
 * RecommendBean items for a two-column FriendRecommendAdapter. Tapping a recommendation opens a
 * profile or an add-friend screen, whose result onActivityResult handles.
 */
package com.elnero.cloud.activity.friend.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.FriendAddFriendActivity;
import com.elnero.cloud.activity.friend.FriendLookInfo;
import com.elnero.cloud.activity.friend.FriendResultActivity;
import com.elnero.cloud.activity.friend.ImFriendSource;
import com.elnero.cloud.activity.friend.adapter.FriendAddVagueAgeAdapter;
import com.elnero.cloud.activity.friend.adapter.FriendRecommendAdapter;
import com.elnero.cloud.activity.friend.bean.RecommendBean;
import com.elnero.cloud.base.BaseFragment;
import com.elnero.commonality.animation.AnimationUtil;
import com.elnero.commonality.bean.AddressEntity;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.AddressPickViewUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.AddressView;
import com.elnero.commonality.view.MyGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendPerson extends BaseFragment implements View.OnClickListener, TextWatcher {

    private View view = null;
    private TextView precise;
    private TextView vague;
    private LinearLayout precise_layout;
    private LinearLayout vague_layout;
    private TextView seek;
    private LinearLayout boy_l;
    private LinearLayout girl_l;
    private TextView all_text;
    private TextView boy_text;
    private TextView girl_text;
    private RelativeLayout age_r;
    private TextView age_text;
    private RelativeLayout address_r;
    private TextView address_text;
    private AlertDialog alertDialog;
    private RecyclerView recyclerView;
    private LinearLayout nullBackground;
    private NestedScrollView nestedScrollView;
    private EditText input;
    private EditText dimInput;
    private Button dimSeek;
    /**
     * These are boxed Integers, so null marks an address level that has not been picked. Because
     * the fields are Integer, putExtra resolves to its Serializable overload, so a null is stored
     * rather than unboxed.
     */
    private Integer provinceId;
    private Integer cityId;
    private Integer areaId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.friend_person, null);
        initView();
        // The order of these entries matters. The age dialog reports an index into this list, and
        // returnListener compares the chosen text with the first and last entries to build the age
        // filter.
        ageList = new ArrayList<>();
        ageList.add("不限");
        ageList.add("0--18");
        ageList.add("18--38");
        ageList.add("38--58");
        ageList.add("58以上");
        adapter = new FriendRecommendAdapter(getContext(), completeListener);
        recyclerView.setAdapter(adapter);
        // The recommendation request is sent each time the view is created.
        loaderRecomment();
        return view;
    }

    /**
     * 初始化View
     */
    private void initView() {
        this.precise = (TextView) view.findViewById(R.id.friend_add_precise);
        this.vague = (TextView) view.findViewById(R.id.friend_add_vague);
        this.precise_layout = (LinearLayout) view.findViewById(R.id.friend_add_precise_layout);
        this.vague_layout = (LinearLayout) view.findViewById(R.id.friend_add_vague_layout);
        this.seek = (TextView) view.findViewById(R.id.friend_add_precise_seek);
        this.boy_l = (LinearLayout) view.findViewById(R.id.friend_add_vague_sex_boy);
        this.girl_l = (LinearLayout) view.findViewById(R.id.friend_add_vague_sex_girl);
        this.boy_text = (TextView) view.findViewById(R.id.friend_add_vague_sex_boy_text);
        this.girl_text = (TextView) view.findViewById(R.id.friend_add_vague_sex_girl_text);
        this.all_text = (TextView) view.findViewById(R.id.friend_add_vague_sex_all);
        this.age_r = (RelativeLayout) view.findViewById(R.id.friend_add_vague_age);
        this.address_r = (RelativeLayout) view.findViewById(R.id.friend_add_vague_address);
        this.age_text = (TextView) view.findViewById(R.id.friend_add_vague_age_text);
        this.address_text = (TextView) view.findViewById(R.id.friend_add_vague_address_text);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.friend_recommend_view);
        // Recommendations are laid out in a two-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        this.nullBackground = (LinearLayout) view.findViewById(R.id.friend_recommend_null);
        this.input = (EditText) view.findViewById(R.id.friend_add_precise_input);
        this.dimInput = (EditText) view.findViewById(R.id.friend_add_precise_dim_input);
        this.dimSeek = (Button) view.findViewById(R.id.friend_add_precise_dim_seek);
        //初始化nest控件
        this.nestedScrollView = (NestedScrollView) view.findViewById(R.id.friend_add_scroll_view);
        precise.setOnClickListener(this);
        vague.setOnClickListener(this);
        seek.setOnClickListener(this);
        age_r.setOnClickListener(this);
        address_r.setOnClickListener(this);
        dimSeek.setOnClickListener(this);
        input.addTextChangedListener(this);
        boy_l.setOnClickListener(this);
        girl_l.setOnClickListener(this);
        all_text.setOnClickListener(this);
        // The exact-search button starts transparent and is faded in by afterTextChanged when the
        // input has text.
        seek.setAlpha(0f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_add_precise:
                // Tapping the tab that is already shown does nothing, so the scroll and layout
                // animation are not replayed.
                if (precise_layout.getVisibility() == View.VISIBLE) {
                    return;
                }
                //nest滚动到最上方
                nestedScrollView.fullScroll(ScrollView.FOCUS_UP);
                precise.setTextColor(getContext().getResources().getColor(R.color.black));
                vague.setTextColor(getContext().getResources().getColor(R.color.theme_text));
                precise_layout.setVisibility(View.VISIBLE);
                vague_layout.setVisibility(View.GONE);
                precise_layout.setLayoutAnimation(AnimationUtil.getAnimationController());
                break;
            case R.id.friend_add_vague:
                if (vague_layout.getVisibility() == View.VISIBLE) {
                    return;
                }
                //nest滚动到最上方
                nestedScrollView.fullScroll(ScrollView.FOCUS_UP);
                precise.setTextColor(getContext().getResources().getColor(R.color.theme_text));
                vague.setTextColor(getContext().getResources().getColor(R.color.black));
                precise_layout.setVisibility(View.GONE);
                vague_layout.setVisibility(View.VISIBLE);
                vague_layout.setLayoutAnimation(AnimationUtil.getAnimationController());
                // sex survives tab switches, so the stored choice is reapplied to restore the sex
                // buttons' colours and backgrounds.
                initSex(sex);
                break;
            case R.id.friend_add_vague_sex_boy:
                initSex(1);
                break;
            case R.id.friend_add_vague_sex_girl:
                initSex(2);
                break;
            case R.id.friend_add_vague_sex_all:
                initSex(0);
                break;
            case R.id.friend_add_precise_seek:
                String identifier = input.getText().toString();
                // An empty identifier is ignored; the exact search requires input.
                if (identifier == null || "".equals(identifier)) {
                    return;
                }
                Intent intent = new Intent(getContext(), FriendResultActivity.class);
                intent.putExtra("identifier", identifier);
                // Type 1 with the EXACT source tells FriendResultActivity this is an exact lookup.
                intent.putExtra("type", 1);
                intent.putExtra("source", ImFriendSource.EXACT);
                startActivity(intent);
                break;
            case R.id.friend_add_vague_age:
                // A new dialog is created on each tap and kept in a field, so returnListener can
                // dismiss it after a pick. Its content is set after show(), because an AlertDialog
                // builds its own layout when first shown and would replace content set earlier.
                alertDialog = new AlertDialog.Builder(getContext(), R.style.dialog).create();
                alertDialog.show();
                alertDialog.setContentView(R.layout.friend_add_person_age);
                MyGridView gridView = (MyGridView) alertDialog.findViewById(R.id.friend_add_person_vague_age);
                // returnListener receives the chosen age item from this grid; only function 111 is
                // handled there.
                FriendAddVagueAgeAdapter addVagueAgeAdapter = new FriendAddVagueAgeAdapter(getContext(), returnListener
                        , ageList, R.layout.friend_add_person_age_item, new int[]{R.id.friend_add_person_vague_item_text});
                gridView.setAdapter(addVagueAgeAdapter);
                gridView.setSelector(R.color.white);
                break;
            case R.id.friend_add_vague_address:
                // Each deeper level overwrites the text and id. Picking a province alone sets
                // provinceId, clears cityId and areaId left from an earlier pick, and shows only
                // the province name. Picking a province and a city, with no area, sets both ids,
                // leaves areaId null, and shows the two names joined. A null province changes
                // nothing.
                AddressPickViewUtils.getAddressView(getContext(), new AddressView.AddressViewCompleteListener() {
                    @Override
                    public void onCall(AddressEntity pro, AddressEntity city, AddressEntity area) {
                        if (pro != null) {
                            provinceId = pro.getId();
                            cityId = null;
                            areaId = null;
                            address_text.setText(pro.getName());
                        }
                        if (pro != null && city != null) {
                            cityId = city.getId();
                            address_text.setText(pro.getName() + city.getName());
                        }
                        if (pro != null && city != null && area != null) {
                            areaId = area.getId();
                            address_text.setText(pro.getName() + city.getName() + area.getName());
                        }
                    }
                });
                break;
            case R.id.friend_add_precise_dim_seek:
                // The keyword is sent without an empty check, so a search with filters only is
                // possible.
                String dimKey = dimInput.getText().toString();
                Intent intentDim = new Intent(getContext(), FriendResultActivity.class);
                intentDim.putExtra("identifier", dimKey);
                intentDim.putExtra("sex", sex);
                // age is a "min,max" string, or null when no limit is set or none was chosen yet.
                intentDim.putExtra("age", age);
                intentDim.putExtra("pro", provinceId);
                intentDim.putExtra("city", cityId);
                intentDim.putExtra("area", areaId);
                // Type 2 with the BLURRY source marks a filtered search for FriendResultActivity.
                intentDim.putExtra("type", 2);
                intentDim.putExtra("source", ImFriendSource.BLURRY);
                startActivity(intentDim);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the add-friend launch in completeListener, and only a result
        // code of 200 is acted on. remove() runs only when the adapter has items. Visibility is
        // chosen from the size read before remove() runs.
        if (requestCode == 1000 && resultCode == 200) {
            if (adapter.getList().size() > 0) {
                adapter.remove();
                nullBackground.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                nullBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化性别选择
     */
    private int sex = 0;

    /**
     * Highlights one of three sex options and stores its code in sex: 0 for the "all" text, 1 for
     * the boy layout, 2 for the girl layout. The selected option gets white text and its own
     * background, while the others get theme_text and the white bordered background. Any other
     * value changes nothing.
     */
    private void initSex(int function) {
        switch (function) {
            case 0:
                boy_text.setTextColor(getContext().getResources().getColor(R.color.theme_text));
                girl_text.setTextColor(getContext().getResources().getColor(R.color.theme_text));
                all_text.setTextColor(getContext().getResources().getColor(R.color.white));
                boy_l.setBackgroundResource(R.drawable.white_boder_white10);
                girl_l.setBackgroundResource(R.drawable.white_boder_white10);
                all_text.setBackgroundResource(R.drawable.gray_e5);
                sex = 0;
                break;
            case 1:
                boy_text.setTextColor(getContext().getResources().getColor(R.color.white));
                girl_text.setTextColor(getContext().getResources().getColor(R.color.theme_text));
                all_text.setTextColor(getContext().getResources().getColor(R.color.theme_text));
                boy_l.setBackgroundResource(R.drawable.boy_boder);
                girl_l.setBackgroundResource(R.drawable.white_boder_white10);
                all_text.setBackgroundResource(R.drawable.white_boder_white10);
                sex = 1;
                break;
            case 2:
                boy_text.setTextColor(getContext().getResources().getColor(R.color.theme_text));
                girl_text.setTextColor(getContext().getResources().getColor(R.color.white));
                all_text.setTextColor(getContext().getResources().getColor(R.color.theme_text));
                boy_l.setBackgroundResource(R.drawable.white_boder_white10);
                girl_l.setBackgroundResource(R.drawable.girl_boder);
                all_text.setBackgroundResource(R.drawable.white_boder_white10);
                sex = 2;
                break;
        }
    }

    /**
     * Age filter sent with the dim search: null for no limit, otherwise "min,max".
     */
    private String age;
    private List<String> ageList;
    /**
     * 年龄选择确定监听
     */
    private OnReturnListener returnListener = new OnReturnListener() {
        @Override
        public void onPostDate(int position, int function) {
            switch (function) {
                // Only function 111 from the age grid is handled; other codes are ignored.
                case 111:
                    String s = ageList.get(position);
                    age_text.setText(s);
                    // Worked mapping: "不限" gives null, "58以上" gives "58,100", and "18--38" gives
                    // "18,38" by replacing the first "--" with a comma.
                    if ("不限".equals(s)) {
                        age = null;
                    } else if ("58以上".equals(s)) {
                        age = "58,100";
                    } else {
                        age = s.replaceFirst("--", ",");
                    }
                    // Dismisses the dialog most recently opened by the age row click.
                    alertDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 加载推荐数据
     */
    private void loaderRecomment() {
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();
        httpParam.url = "http://203.0.113.1:9501/api/user/nearby/friends";
        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        // The reply is handled on loaderHttpListener.
        httpParam.httpListener = loaderHttpListener;
        asyncHttpConnect.execute(httpParam);
    }


    private HttpListener loaderHttpListener = new HttpListener() {
        @Override
        public void onPostData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A code other than 200 leaves the recommendation area unchanged.
                if (jsonObject.getInt("code") == 200) {
                    JSONObject json = jsonObject.getJSONObject("result");
                    if (json.getInt("statusCode") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        // A fresh list is built for each reply and then handed to the adapter
                        // whole.
                        List<RecommendBean> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            RecommendBean bean = new Gson().fromJson(object.toString(), RecommendBean.class);
                            // Beans that Gson maps to null are skipped rather than added.
                            if (bean != null) {
                                list.add(bean);
                            }
                        }
                        // An empty result shows the empty-state layout instead of the grid.
                        if (list.size() > 0) {
                            adapter.setList(list);
                            nullBackground.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            nullBackground.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A statusCode other than 1 is treated as no recommendations.
                        recyclerView.setVisibility(View.GONE);
                        nullBackground.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                // Parse errors and network errors both fall back to the empty-state layout.
                e.printStackTrace();
                recyclerView.setVisibility(View.GONE);
                nullBackground.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String msg) {
            recyclerView.setVisibility(View.GONE);
            nullBackground.setVisibility(View.VISIBLE);
        }
    };

    private FriendRecommendAdapter adapter;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String key = editable.toString();
        if (!TextUtils.isEmpty(key)) {
            seek.setVisibility(View.VISIBLE);
            // setListener(null) clears a fade-out listener that may still be attached, so it
            // cannot set the button GONE after this fade-in.
            seek.animate().alpha(1f).setDuration(1000).setListener(null);
        } else {
            // Fades out over 1000 ms, then sets GONE so the hidden button takes no layout space
            // and no taps.
            seek.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    seek.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Handles recommendation clicks by function code. 222 opens FriendLookInfo with the user id as
     * the "id" extra. 333 opens FriendAddFriendActivity with it as "usid". Other codes are
     * ignored, and both paths pass the user id as a string.
     */
    private FriendRecommendAdapter.FriendRecommendCompleteListener completeListener = new FriendRecommendAdapter.FriendRecommendCompleteListener() {
        @Override
        public void onComplete(int function, RecommendBean bean) {
            switch (function) {
                case 222:
                    Intent intent = new Intent(getContext(), FriendLookInfo.class);
                    intent.putExtra("id", String.valueOf(bean.getUserId()));
                    intent.putExtra("source", ImFriendSource.RECOMMEND);
                    startActivity(intent);
                    break;
                case 333:
                    Intent addIntent = new Intent(getContext(), FriendAddFriendActivity.class);
                    addIntent.putExtra("usid", String.valueOf(bean.getUserId()));
                    addIntent.putExtra("source", ImFriendSource.RECOMMEND);
                    // Started for a result with request code 1000, which onActivityResult checks.
                    startActivityForResult(addIntent, 1000);
                    break;
            }
        }
    };
}
