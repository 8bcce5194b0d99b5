/*
 * Screen where the user asks a friend to join the same family tree under a chosen relation.
 * onCreate reads the friend's data from the intent and builds the radio choices with getRelations.
 * It then fills an explanation list with one row per choice, under a fixed header row. onClick
 * maps the checked radio id back to a relation and refuses a father or child choice when the tree
 * flags forbid it. It then calls apply, which posts the request and closes the screen once the
 * server accepts it. The relations list is the shared state that ties the radio ids, the
 * explanation rows and the posted value together.
 */
package com.elnero.cloud.activity.friend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.friend.adapter.RelationExplainAdapter;
import com.elnero.cloud.activity.friend.bean.RelationBean;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传连申请: the user says what the friend is to him (relationName) and sends the request;
 * the friend answers it in the requests inbox (InformFragment / InformConsentActivity).
 * Extras: userName (real name), userId, gender (1 男, 2 女), birthday (s),
 * myself / other (whether the user / the friend already has a father in the tree).
 */
public class FriendRelationshipActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout close;
    private TextView nameText;
    private RadioGroup relationGroup;
    private RecyclerView explainView;
    private Button button;
    /**
     * Sent to the server as relationUserId.
     */
    private String userId;
    /**
     * Tree flags read once in onCreate; onClick uses myself to block 父亲 and other to block 儿子/女儿.
     */
    private boolean myself;
    private boolean other;
    /**
     * Index i holds the relation shown by the radio button with id i + 1 and by explanation row i
     * + 1, since row 0 is the header.
     */
    private List<String> relations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_relationship);
        close = findViewById(R.id.close_friend_relationship);
        nameText = findViewById(R.id.friend_relationship_name);
        relationGroup = findViewById(R.id.friend_relationship_group);
        explainView = findViewById(R.id.friend_relationship_explain);
        button = findViewById(R.id.friend_relationship_btn);
        close.setOnClickListener(this);
        button.setOnClickListener(this);

        userId = getIntent().getStringExtra("userId");
        String userName = getIntent().getStringExtra("userName");
        // Missing extras fall back to gender 1, treated as a boy, and birthday 0, which
        // getRelations treats as an unknown age.
        int gender = getIntent().getIntExtra("gender", 1);
        long birthday = getIntent().getLongExtra("birthday", 0);
        myself = getIntent().getBooleanExtra("myself", false);
        other = getIntent().getBooleanExtra("other", false);

        nameText.setText(userName + "是我的：");
        relations = getRelations(gender == 1, birthday);
        List<RelationBean> explains = new ArrayList<>();
        // The header row goes in first, so each relation row sits one position after its index in
        // relations.
        explains.add(new RelationBean("传连说明", "对方同意后，你们将出现在同一个家谱中", true));
        for (int i = 0; i < relations.size(); i++) {
            String relation = relations.get(i);
            RadioButton radioButton = new RadioButton(this);
            // Ids start at 1 because RadioGroup reports -1 when nothing is checked, and onClick
            // rejects every id below 1.
            radioButton.setId(i + 1);
            radioButton.setText(relation);
            relationGroup.addView(radioButton);
            explains.add(new RelationBean(relation, explain(relation), false));
        }
        explainView.setLayoutManager(new LinearLayoutManager(this));
        explainView.setAdapter(new RelationExplainAdapter(this, explains));
    }

    /**
     * The relations the friend's sex allows, and his age against the user's where both are known.
     */
    private List<String> getRelations(boolean boy, long birthday) {
        // Compares birthdays in seconds: a smaller value means an earlier birth, so the friend is
        // older. Equal values, or a 0 on either side, give 0, which lets both the older and the
        // younger choices through.
        long mine = MemberProfileUtil.getInstance().getBirthday();
        // 1: the friend is older, -1: younger, 0: unknown
        int older = birthday == 0 || mine == 0 || birthday == mine ? 0 : (birthday < mine ? 1 : -1);
        List<String> list = new ArrayList<>();
        // Example: the friend's birthday is 100 and the user's is 200, so older = 1 and a boy gets
        // 父亲 and 哥哥 but not 儿子 or 弟弟. With older = 0 he would get all four.
        if (boy && older >= 0) list.add("父亲");
        if (older <= 0) list.add(boy ? "儿子" : "女儿");
        if (older >= 0) list.add(boy ? "哥哥" : "姐姐");
        if (older <= 0) list.add(boy ? "弟弟" : "妹妹");
        // A spouse is offered only when the friend's sex differs from the user's, where the user's
        // sex 1 counts as male.
        if (boy != (MemberProfileUtil.getInstance().getSex() == 1)) list.add(boy ? "丈夫" : "妻子");
        return list;
    }

    /**
     * Text of the explanation row for a relation. Any relation without its own case, which here
     * means the four sibling terms, falls to the shared-father text.
     */
    private String explain(String relation) {
        switch (relation) {
            case "父亲":
                return "TA将作为你的父亲加入家谱，你的家谱中已有父亲时不可选择";
            case "儿子":
            case "女儿":
                return "TA将作为你的子女加入家谱，TA的家谱中已有父亲时不可选择";
            case "丈夫":
            case "妻子":
                return "TA将作为你的配偶加入家谱";
            default:
                return "你们将作为同一父亲的子女出现在家谱中";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_friend_relationship:
                finish();
                break;
            case R.id.friend_relationship_btn:
                // Turns the checked id back into an index. The range check also rejects -1 when
                // nothing is checked.
                int checked = relationGroup.getCheckedRadioButtonId();
                if (checked < 1 || checked > relations.size()) {
                    ToastUtil.toastShortMessage("请选择你们的关系");
                    return;
                }
                String relation = relations.get(checked - 1);
                String hint = null;
                // These checks repeat the rules in the explanation rows. When a rule is hit, a
                // dialog is shown and no request is sent.
                if (myself && "父亲".equals(relation)) {
                    hint = "你的家谱中已有父亲，如有错误，请先在家谱中断连后重新传连";
                } else if (other && ("儿子".equals(relation) || "女儿".equals(relation))) {
                    hint = "对方的家谱中已有父亲，不能传连为你的子女";
                }
                if (hint != null) {
                    // The dialog only has to be dismissed; its confirm callback does nothing.
                    ErrorDialog.getInstance().showErrorKnow(this, hint, new ErrorDialog.ErrorDialogConfirmListener() {
                        @Override
                        public void onConfirm(boolean confirm) {
                        }
                    });
                    return;
                }
                apply(relation);
                break;
        }
    }

    private void apply(String relation) {
        // Stops a second tap from sending a duplicate request while this one is in flight. Both
        // callbacks turn the button back on.
        button.setEnabled(false);
        AsyncHttpConnect connect = new AsyncHttpConnect();
        HttpParam param = new HttpParam();
        param.url = "http://203.0.113.10:9501/api/user/apply/relation";
        param.param.add("token", MemberProfileUtil.getInstance().getToken());
        param.param.add("relationUserId", userId);
        param.param.add("relationName", relation);
        param.httpListener = new HttpListener() {
            @Override
            public void onPostData(String data) {
                button.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A reply is a success only when code is 200 and result.statusCode is 1; only
                    // then does the screen close.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getInt("statusCode") == 1) {
                            ToastUtil.toastShortMessage("传连申请已发送，请等待对方同意！");
                            finish();
                        } else if (!TextUtils.isEmpty(result.optString("data"))) {
                            ToastUtil.toastShortMessage(result.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                button.setEnabled(true);
                ToastUtil.toastShortMessage("网络连接失败！");
            }
        };
        connect.execute(param);
    }
}
