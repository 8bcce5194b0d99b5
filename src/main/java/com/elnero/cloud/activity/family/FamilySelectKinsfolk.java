/*
 * Lets the user pick a reference person from the list passed in the intent, then pick that
 * person's relation to a new relative, and opens FamilyAddKinsfolkActivity to add that relative.
 * Each picker is a drop-down popup backed by its own FamilySelectKinsfolkAdapter; both are built
 * on first tap and reused after that. Choosing a person runs getRelation, which rebuilds the
 * relation options from the person's sex. Choosing a relation sets relationKey. The add button
 * sends the person's user id and relationKey, and a RESULT_OK from the add screen is passed back
 * before this screen closes.
 */
package com.elnero.cloud.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.family.adapter.FamilySelectKinsfolkAdapter;
import com.elnero.cloud.activity.family.bean.KinsfolkBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.popwindow.CustomPopWindow;
import com.elnero.commonality.view.StatusBarLayout;
import com.gy.yongyong.media.selector.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilySelectKinsfolk extends BaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to recognise the return from the add screen.
     */
    private static final int REQUEST_ADD_KINSFOLK_CODE = 101;

    private String TAG = FamilySelectKinsfolk.class.getSimpleName();

    private StatusBarLayout barLayout;

    private TextView personTextView;
    private TextView relationTextView;
    private CustomPopWindow mCustomPopWindow;
    private CustomPopWindow personCustomPopWindow;
    private Button button;
    private TextView tv_add_desc;

    private FamilySelectKinsfolkAdapter familySelectKinsfolkAdapter;
    private FamilySelectKinsfolkAdapter personFamilySelectKinsfolkAdapter;

    private List<KinsfolkBean> personList;
    /**
     * The same list instance is handed to the relation adapter and is refilled in place by
     * getRelation, so the adapter always reads the current options.
     */
    private List<KinsfolkBean> relationList = new ArrayList<>();

    /**
     * The chosen reference person. It stays null when the intent brings no people, and while it is
     * null the relation popup and the add button do nothing useful.
     */
    private KinsfolkBean kinsfolkBean = null;

    /**
     * Sent as kinsfolk_relation. This starting value is replaced by the first relation option as
     * soon as getRelation loads a list.
     */
    private String relationKey = "父亲";

    /**
     * The sex value relationList was last built for. Starting at -1 means the first getRelation
     * call with any other value loads the list.
     */
    private int oldRelation = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_select_kinsfolk);
        initView();
        // People arrive serialized under "list". If it is missing or empty, the screen stays with
        // no person chosen and an empty relation list.
        personList = (List<KinsfolkBean>) getIntent().getSerializableExtra("list");

        if (personList == null || personList.size() == 0) {
            return;
        }
        // The first person is chosen by default, and getRelation then loads relation options that
        // fit that person's sex.
        kinsfolkBean = personList.get(0);
        personTextView.setText(kinsfolkBean.getUserName());
        tv_add_desc.setText("(" + kinsfolkBean == null ? "" : "(" + kinsfolkBean.getUserName() + "的" + relationKey + ")");
        personTextView.setTextColor(getResources().getColor(R.color.black3));
        getRelation(kinsfolkBean.getSex());

    }

    private void initView() {
        barLayout = findViewById(R.id.family_select_kinsfolk_status);
        personTextView = findViewById(R.id.family_select_kinsfolk_person);
        relationTextView = findViewById(R.id.family_select_kinsfolk_relation);
        button = findViewById(R.id.family_select_kinsfolk_button);
        tv_add_desc = findViewById(R.id.tv_add_desc);
        barLayout.setOnItemClickListener(new StatusBarLayout.OnStatusBarLayoutItemClickListener() {
            @Override
            public void onClick(int function) {
                finish();
            }
        });

        personTextView.setOnClickListener(this);
        relationTextView.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_select_kinsfolk_relation:
                if (relationList == null) return;
                // Relation options depend on the person's sex, so a person must be chosen before
                // this popup opens.
                if (kinsfolkBean == null) {
                    ToastUtil.shortToast("请先选择参照人物！");
                    return;
                }
                // The popup is built once. Later taps show the same popup again, so its adapter
                // and callback stay bound.
                if (mCustomPopWindow == null) {
                    View view = LayoutInflater.from(FamilySelectKinsfolk.this).inflate(R.layout.family_select_kinsfolk_window, null);
                    ListView listView = view.findViewById(R.id.family_select_kinsfolk_window_item);
                    if (familySelectKinsfolkAdapter == null) {
                        familySelectKinsfolkAdapter = new FamilySelectKinsfolkAdapter(this);
                        listView.setAdapter(familySelectKinsfolkAdapter);
                        familySelectKinsfolkAdapter.setCallBackListener(callBackListener);
                        familySelectKinsfolkAdapter.setDataSource(relationList);
                    }
                    mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                            .setView(view)
                            .create()
                            .showAsDropDown(relationTextView,0,20);

                } else {
                    mCustomPopWindow.showAsDropDown(relationTextView,0,20);
                }
                break;
            case R.id.family_select_kinsfolk_button:
                // Both values are needed to build the request to the add screen, so the tap is
                // ignored if either is missing.
                if (kinsfolkBean == null || TextUtils.isEmpty(relationKey)) return;
                Intent intent = new Intent(this, FamilyAddKinsfolkActivity.class);
                intent.putExtra("kinsfolk_user", kinsfolkBean.getUserId());
                intent.putExtra("kinsfolk_relation", relationKey);
                intent.putExtra("kinsfolk_type", FamilyAddKinsfolkActivity.FAMILY_ADD_KINSFOLK_INSERT);
                // The result comes back in onActivityResult under REQUEST_ADD_KINSFOLK_CODE.
                startActivityForResult(intent,REQUEST_ADD_KINSFOLK_CODE);
                break;
            case R.id.family_select_kinsfolk_person:
                if (personList == null) return;
                if (personCustomPopWindow == null) {
                    View view = LayoutInflater.from(FamilySelectKinsfolk.this).inflate(R.layout.family_select_kinsfolk_window, null);
                    ListView listView = view.findViewById(R.id.family_select_kinsfolk_window_item);
                    if (personFamilySelectKinsfolkAdapter == null) {
                        personFamilySelectKinsfolkAdapter = new FamilySelectKinsfolkAdapter(this);
                        listView.setAdapter(personFamilySelectKinsfolkAdapter);
                        personFamilySelectKinsfolkAdapter.setCallBackListener(personCallBackListener);
                        personFamilySelectKinsfolkAdapter.setDataSource(personList);
                    }
                    personCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                            .setView(view)
                            .create()
                            .showAsDropDown(personTextView,0,20);

                } else {
                    personCustomPopWindow.showAsDropDown(personTextView,0,20);
                }
                break;
        }
    }

    /**
     * getRelation builds the relation options so that getUserName returns the relation label, and
     * this callback reads the chosen label the same way.
     */
    public FamilySelectKinsfolkAdapter.FamilySelectKinsfolkAdapterCallBackListener callBackListener = new FamilySelectKinsfolkAdapter.FamilySelectKinsfolkAdapterCallBackListener() {
        @Override
        public void onCall(int position, KinsfolkBean bean) {
            mCustomPopWindow.dissmiss();
            relationKey = bean.getUserName();
            relationTextView.setText(relationKey);
            tv_add_desc.setText("(" + kinsfolkBean == null ? "" : "(" + kinsfolkBean.getUserName() + "的" + relationKey + ")");
            relationTextView.setTextColor(getResources().getColor(R.color.black3));
        }
    };

    /**
     * Switches the reference person. getRelation resets relationKey to the first option only when
     * the new person's sex differs from the last one. For the same sex the relation already chosen
     * is kept.
     */
    public FamilySelectKinsfolkAdapter.FamilySelectKinsfolkAdapterCallBackListener personCallBackListener = new FamilySelectKinsfolkAdapter.FamilySelectKinsfolkAdapterCallBackListener() {
        @Override
        public void onCall(int position, KinsfolkBean bean) {
            personCustomPopWindow.dissmiss();
            kinsfolkBean = bean;
            personTextView.setText(kinsfolkBean.getUserName());
            personTextView.setTextColor(getResources().getColor(R.color.black3));
            tv_add_desc.setText("(" + kinsfolkBean == null ? "" : "(" + kinsfolkBean.getUserName() + "的" + relationKey + ")");
            getRelation(kinsfolkBean.getSex());
        }
    };

    /**
     * A sex of 1 loads the family_relation_boy array, and every other value loads
     * family_relation_girl. For example, going from a sex-1 person to a sex-2 person refills the
     * list and resets the relation. Picking a second sex-1 person returns early and leaves the
     * list and relation unchanged.
     */
    public void getRelation(int sex) {
        if (sex == oldRelation) return;
        oldRelation = sex;
        String[] relationStr;
        if (sex == 1) {
            //选中男性
            relationStr = getResources().getStringArray(R.array.family_relation_boy);
        } else {
            //选中女性
            relationStr = getResources().getStringArray(R.array.family_relation_girl);
        }
        // The list is cleared in place, and the adapter is told at once, so it never shows stale
        // rows while the list is being refilled.
        if (relationList.size() != 0) {
            relationList.clear();
            if (familySelectKinsfolkAdapter != null) {
                familySelectKinsfolkAdapter.notifyDataSetChanged();
            }
        }
        for (int i = 0; i < relationStr.length; i++) {
            KinsfolkBean bean = new KinsfolkBean("", relationStr[i]);
            relationList.add(bean);
        }
        // Defaults the relation to the first option. This expects the array resource to hold at
        // least one entry, because get(0) throws on an empty list.
        relationKey = relationList == null ? "" : relationList.get(0).getUserName();
        relationTextView.setText(relationKey);
        tv_add_desc.setText(kinsfolkBean == null ? "" : "(" + kinsfolkBean.getUserName() + "的" + relationKey + ")");
        // The adapter exists only after the relation popup has opened once. Before that, it gets
        // relationList when it is created.
        if (familySelectKinsfolkAdapter != null) {
            familySelectKinsfolkAdapter.setDataSource(relationList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful add also counts as success for whoever opened this screen, so the result is
        // passed on and this step closes.
        if (requestCode == REQUEST_ADD_KINSFOLK_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
