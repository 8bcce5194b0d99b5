/*
 * Shows system notifications that arrive as messages in the one-to-one conversation with the peer
 * "admin". On creation it asks the IM SDK for up to 50 messages from that conversation and reads
 * the first element of each. For a custom element, the data bytes give a numeric notification type
 * and the ext bytes give its payload, which is usually a JSON object. A switch on the type turns
 * each payload into a SystemInformBean with a title, text, money, count, person or status. Beans
 * that end with a nonzero message type are added to the shared list, and the list view replaces
 * the empty background only if at least one was added.
 */
package com.elnero.cloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnero.cloud.R;
import com.elnero.cloud.adapter.SystemNotificationAdapter;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.cloud.bean.SystemInformBean;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看系统消息
 */
public class SystemNotificationActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = SystemNotificationActivity.class.getName();
    private LinearLayout close;
    private ListView listView;
    /**
     * Given to the adapter in onCreate and filled only inside the message callback.
     */
    private List<SystemInformBean> list;
    private SystemNotificationAdapter adapter;

    /**
     * Empty-state view; it is hidden only when at least one notification is parsed.
     */
    private LinearLayout nullBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_notification_activity);
        initView();
        list = new ArrayList<>();
        adapter = new SystemNotificationAdapter(this, list);
        listView.setAdapter(adapter);
        //创建会话
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "admin");
        // Asks for 50 messages with no starting message, and the results arrive in this callback.
        conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {//获取此会话的消息
            @Override
            public void onError(int code, String desc) {//失败
                Log.d(TAG, "get message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {//获取消息成功
                // A null result is logged and ignored, so the empty background stays.
                if (msgs == null) {
                    Log.d(TAG, "get message onSuccess. msgs==null: ");
                    return;
                }
                Log.d(TAG, "get message onSuccess--msgs.length==" + msgs.size() + "---" + msgs.toString());
                for (TIMMessage msg : msgs) {
                    // Messages without elements are skipped, and only the first element of each
                    // message is examined, which must be a custom element.
                    if (msg.getElementCount() > 0) {
                        TIMElem elem = msg.getElement(0);
                        if (elem.getType() == TIMElemType.Custom) {
                            TIMCustomElem elems = (TIMCustomElem) elem;
                            // The data bytes hold the type as text, e.g. "46"; both byte arrays
                            // are decoded with the platform default charset. An empty type text
                            // skips the message.
                            String type = new String(elems.getData());
                            if (!TextUtils.isEmpty(type)) {
                                SystemInformBean bean = new SystemInformBean();
                                bean.setTime(msg.timestamp());//获取消息的时间戳
                                // Integer.parseInt needs the type text to be a plain decimal
                                // integer.
                                int typeInt = Integer.parseInt(type);
                                switch (typeInt) {
                                    // In the JSON cases, setMessageType comes last inside the try,
                                    // so a JSONException from bad JSON or a missing key skips it
                                    // and leaves the type as it was.
                                    case 1://实名认证
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("实名认证");
                                            bean.setExplain(jo.getString("data"));
                                            bean.setMessageType(1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 6://系统通知
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("系统通知");
                                            bean.setExplain(jo.getString("content"));
                                            bean.setMessageType(6);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 8://转账退款
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("转账退款");
                                            // org.json's getDouble also accepts a numeric string,
                                            // so "money":"12.5" and "money":12.5 both give 12.5.
                                            bean.setMoney(jo.getDouble("money"));
                                            bean.setMessageType(8);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // A ticket purchase records money, ship count and the other
                                    // party, as in the sample payload on this line.
                                    case 40://购票  {"shipNum":*,"money":*,"who":{"nickName":"昵称","markName":"备注"}}
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("船票-购买");
                                            bean.setMoney(jo.getDouble("money"));
                                            bean.setNum(jo.getInt("shipNum"));
                                            JSONObject who = jo.getJSONObject("who");
                                            // The display name prefers markName, falling back to
                                            // nickName when markName is empty or the text "null",
                                            // which getString returns for a JSON null. Example:
                                            // {"nickName":"A","markName":"null"} gives "A".
                                            if (TextUtils.isEmpty(who.getString("markName")) || TextUtils.equals("null", who.getString("markName"))) {
                                                bean.setWho(who.getString("nickName"));
                                            } else {
                                                bean.setWho(who.getString("markName"));
                                            }
                                            bean.setMessageType(40);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 41://转账 {"who":"昵称","money":*,"message":"",status:""}
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            // The sender goes into the title as well, e.g. who "X"
                                            // gives "转账-来自X".
                                            bean.setTitle("转账-来自" + jo.getString("who"));
                                            bean.setMoney(jo.getDouble("money"));
                                            bean.setExplain(jo.getString("message"));
                                            bean.setWho(jo.getString("who"));
                                            bean.setStatus(jo.getString("status"));
                                            bean.setMessageType(40);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // A ticket sale is parsed exactly like a purchase but is
                                    // titled and typed as a sale.
                                    case 42://售票 {"shipNum":*,"money":*,"who":{"nickName":"昵称","markName":"备注"}}
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("船票-出售");
                                            bean.setMoney(jo.getDouble("money"));
                                            bean.setNum(jo.getInt("shipNum"));
                                            JSONObject who = jo.getJSONObject("who");
                                            if (TextUtils.isEmpty(who.getString("markName")) || TextUtils.equals("null", who.getString("markName"))) {
                                                bean.setWho(who.getString("nickName"));
                                            } else {
                                                bean.setWho(who.getString("markName"));
                                            }
                                            bean.setMessageType(42);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // A gift reads its count from "num" and falls back to "name"
                                    // rather than "nickName" when there is no usable mark.
                                    case 43://赠送 {"who":{"markName":"","name":""},"num":*}
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("船票-赠送");
                                            bean.setNum(jo.getInt("num"));
                                            JSONObject who = jo.getJSONObject("who");
                                            if (TextUtils.isEmpty(who.getString("markName")) || TextUtils.equals("null", who.getString("markName"))) {
                                                bean.setWho(who.getString("name"));
                                            } else {
                                                bean.setWho(who.getString("markName"));
                                            }
                                            bean.setMessageType(43);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 44://转账
                                        // Only a title is set here, and no message type is
                                        // assigned.
                                        bean.setTitle("转账-来自");
                                        break;
                                    case 45://红包收款 {"who":"昵称","money":*}
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("红包收款");
                                            bean.setMoney(jo.getDouble("money"));
                                            bean.setWho(jo.getString("who"));
                                            bean.setMessageType(45);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 4://红包退款 {money}
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("红包退款");
                                            bean.setMoney(jo.getDouble("money"));
                                            bean.setMessageType(4);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 46://充值 {"money":"",state:""}
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            // For a recharge, the payload's "state" is stored as
                                            // the bean's status.
                                            bean.setTitle("充值通知");
                                            bean.setMoney(jo.getDouble("money"));
                                            bean.setStatus(jo.getString("state"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // This type is set outside the try, so type 46 is kept
                                        // even if parsing fails part way, which can leave the
                                        // title or money unset.
                                        bean.setMessageType(46);
                                        break;
                                    case 3://举报 {content}
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            bean.setTitle("举报通知");
                                            bean.setExplain(jo.getString("content"));
                                            bean.setMessageType(3);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // Obituary types 400 and 401 use the raw ext text as the
                                    // explanation without JSON parsing.
                                    case 400://讣告
                                        bean.setTitle("讣告通知");
                                        bean.setExplain(new String(elems.getExt()));
                                        bean.setMessageType(400);
                                        break;
                                    case 401://讣告
                                        bean.setTitle("讣告通知");
                                        bean.setExplain(new String(elems.getExt()));
                                        bean.setMessageType(401);
                                        break;
                                    case 101://电脑端登录
                                        try {
                                            JSONObject jo = new JSONObject(new String(elems.getExt()));
                                            // A login notice is titled and typed only when
                                            // noticeDevice is "pc"; other devices leave the bean
                                            // untyped.
                                            if ("pc".equals(jo.getString("noticeDevice"))) {
                                                bean.setTitle("电脑登录通知");
                                                bean.setExplain("你的账号在电脑登录，若非本人操作，请及时修改密码!");
                                                bean.setMessageType(101);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 500://电脑下线
                                        // Types 500, 502, 503 and 504 all reuse message type 101,
                                        // but with their own titles and text.
                                        bean.setTitle("电脑下线通知");
                                        bean.setExplain("你的账号在电脑端下线");
                                        bean.setMessageType(101);
                                        break;
                                    case 502://电脑登录
                                        bean.setTitle("电脑登录通知");
                                        bean.setExplain("你的账号在电脑登录，若非本人操作，请及时修改密码!");
                                        bean.setMessageType(101);
                                        break;
                                    case 503: //家谱变更
                                    case 504: {//家谱变更
                                        bean.setTitle("家谱变更通知");
                                        bean.setMessageType(101);
                                        // The ext text is treated as JSON when it contains
                                        // "content:" or "{", otherwise it is shown as is. Example:
                                        // {"content":"X"} gives "X", and plain "X" also gives "X".
                                        // A JSON failure leaves the explanation unset while the
                                        // type stays 101.
                                        String cont = new String(elems.getExt());
                                        if (cont.contains("content:") || cont.contains("{")) {
                                            try {
                                                JSONObject jo = new JSONObject(cont);
                                                bean.setExplain(jo.getString("content"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            bean.setExplain(cont);
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                // Beans with type 0 are dropped, so a notification is listed only
                                // if its case assigned a nonzero type.
                                if (bean.getMessageType() != 0) {
                                    list.add(bean);
                                }
                            }
                        }
                    }
                }
                // The view switch and the refresh happen once, after every message is processed;
                // with no results the empty background stays visible.
                if (list.size() != 0) {
                    nullBackground.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initView() {
        close = (LinearLayout) findViewById(R.id.close_system_notification);
        listView = (ListView) findViewById(R.id.system_notification_item);
        nullBackground = (LinearLayout) findViewById(R.id.null_bg);
        // The close button's only action is to finish the activity.
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_system_notification://关闭页面
                finish();
                break;
        }
    }
}
