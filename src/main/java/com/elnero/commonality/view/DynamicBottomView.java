/*
 * Bottom bar for a community item that lets the user praise or oppose it and post a comment, or a
 * reply to one comment, and sends each action to a server through AsyncHttpConnect. It then
 * updates the bar from the JSON answer. A host must call initKey before any click does anything,
 * seeds the counts with setParam and the icons with setPraiseAndTrample, and may call OpenKeyboard
 * to switch the send button from commenting on the item to replying. A layout listener fades
 * between the praise/oppose group and the send group as the visible window height changes. The
 * three listener fields share isPraise, isReplay and the counts with the click handler.
 */
package com.elnero.commonality.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.commonality.R;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.utils.TextNumUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicBottomView extends LinearLayout implements View.OnClickListener {

    private String TAG = DynamicBottomView.class.getName();

    /**
     * Item id sent with praise and comment requests; while it is empty every click is ignored.
     */
    private String modelId;

    /**
     * Item type sent with requests; the default zero also makes every click a no-op until initKey
     * sets it.
     */
    private int modelType = 0;

    /**
     * Picks the counter setUi changes, true for praise and false for oppose; it is set on click
     * and set again when each praise answer arrives.
     */
    private boolean isPraise = false;

    /**
     * When true the send button posts a reply to commentId/usid instead of a comment; OpenKeyboard
     * sets it and only a successful reply clears it.
     */
    private boolean isReplay = false;

    private LinearLayout praiseBackground;
    private LinearLayout opposeBackground;
    private LinearLayout viewGroup;
    private EditText editText;
    private Button sendBtn;
    private LinearLayout sendBackground;
    private RelativeLayout rootViw;
    private TextView praiseText,opposeText;

    private ImageView praiseIcon,opposeIcon;

    /**
     * Last known counts, seeded by setParam and stepped by one in setUi.
     */
    private int praNum,oppoNum;

    /**
     * Target of a reply, stored by OpenKeyboard and read when send is pressed in reply mode.
     */
    private String commentId,usid;

    public DynamicBottomView(Context context) {
        super(context);
        initView();
    }

    public DynamicBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view, finds the children and makes both swappable groups fully
     * transparent, so neither shows until the first layout pass picks one.
     */
    private void initView(){
        inflate(getContext(), R.layout.dynamic_bottom_view,this);
        praiseBackground=findViewById(R.id.comment_view_praise);
        opposeBackground=findViewById(R.id.comment_view_oppose);
        viewGroup=findViewById(R.id.comment_view_viewGroup);
        editText=findViewById(R.id.comment_view_input);
        sendBtn=findViewById(R.id.comment_view_sendBtn);
        sendBackground=findViewById(R.id.comment_view_send_bg);
        rootViw=findViewById(R.id.comment_view_root);
        praiseText=findViewById(R.id.comment_view_praise_text);
        opposeText=findViewById(R.id.comment_view_oppose_text);
        praiseIcon=findViewById(R.id.comment_view_praise_icon);
        opposeIcon=findViewById(R.id.comment_view_oppose_icon);

        sendBackground.setAlpha(0);
        viewGroup.setAlpha(0);

        praiseBackground.setOnClickListener(this);
        opposeBackground.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        // Runs on every global layout pass and compares the root view height with the bottom of
        // the visible window frame to choose which group to show.
        rootViw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                rootViw.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootViw.getRootView().getHeight();
                // Example: a root height of 2000 with a visible bottom of 1200 gives 800, which is
                // above 200, so the send group fades in; with nothing covering the bottom the gap
                // is near zero and the praise/oppose group fades back.
                int heightDifference = screenHeight - (r.bottom);
                if (heightDifference > 200) {
                    // The group being hidden is set GONE only when its 1000 ms fade ends, while
                    // the group being shown is made VISIBLE before its fade so it can be seen as
                    // alpha rises.
                    viewGroup.animate()
                            .alpha(0)
                            .setDuration(1000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    viewGroup.setVisibility(GONE);
                                }
                            });
                    sendBackground.setVisibility(VISIBLE);
                    // A ViewPropertyAnimator keeps its listener for later animations, so clearing
                    // it stops an earlier end listener from setting this group GONE after it has
                    // faded back in.
                    sendBackground.animate()
                            .alpha(1)
                            .setDuration(1000)
                            .setListener(null);
                }else{
                    sendBackground.animate()
                            .alpha(0)
                            .setDuration(1000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    sendBackground.setVisibility(GONE);
                                }
                            });
                    viewGroup.setVisibility(VISIBLE);
                    viewGroup.animate()
                            .alpha(1)
                            .setDuration(1000)
                            .setListener(null);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both checks need initKey to have run with a non-empty id and a nonzero type.
        if (TextUtils.isEmpty(modelId)) {
            return;
        }
        if (modelType==0) {
            return;
        }
        if (id==R.id.comment_view_praise) {
            isPraise=true;
            // praiseType 1 asks for praise and 2 asks for oppose; isPraise is set first so the
            // answer updates the matching counter.
            insertPraise(modelId,modelType,1);
        }else if (id==R.id.comment_view_oppose) {
            isPraise=false;
            insertPraise(modelId,modelType,2);
        }else if (id==R.id.comment_view_sendBtn) {
            // Empty input sends nothing; otherwise isReplay chooses between a reply and a comment.
            String content = editText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            if (isReplay) {
                insertReply(commentId,usid,content);
            }else {
                insertComment(modelId,modelType,content);
            }
        }
    }

    /**
     * Sets the item that praise and comment requests refer to; clicks have no effect until this
     * has been called.
     */
    public void initKey(String key,int type){
        modelId=key;
        modelType=type;
    }

    /**
     * Turns an icon red only for a positive value; zero or less leaves whichever icon is already
     * shown.
     */
    public void setPraiseAndTrample(int praise,int trample) {
        if (praise > 0) {
            praiseIcon.setImageResource(R.drawable.praise_red);
        }
        if (trample > 0) {
            opposeIcon.setImageResource(R.drawable.oppose_red);
        }
    }

    /**
     * Shows the counts through TextNumUtil and keeps the raw numbers that setUi later steps by
     * one.
     */
    public void setParam(int praise,int oppose){
        praiseText.setText(""+TextNumUtil.numToString(praise));
        opposeText.setText(""+TextNumUtil.numToString(oppose));
        praNum=praise;
        oppoNum=oppose;
    }

    /**
     * Empties the input before hiding the keyboard; the hide request is made only when the input
     * method manager reports it is active.
     */
    public void HideKeyboard() {

        editText.setText("");
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0); // 隐藏软键盘
        }
    }

    /**
     * Stores the comment and user a reply targets and sets isReplay so the next send calls
     * insertReply. It also puts the nick into the hint, focuses the input and toggles the soft
     * keyboard.
     */
    public void OpenKeyboard(String nick,String usid,String commentId){
        this.commentId = commentId;
        this.usid = usid;
        isReplay=true;
        editText.setHint("回复"+nick+":");
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * true adds one and shows the red icon, and false subtracts one and shows the plain icon.
     * Example: praNum 5 with true shows 6. Counts of 1000 or more are neither stepped nor redrawn,
     * so they keep the text from setParam and only the icon changes.
     */
    private void setUi(boolean respon) {
        if (isPraise) {
            if (!respon) {
                if (praNum<1000) {
                    praiseText.setText(""+(--praNum));
                }
                praiseIcon.setImageResource(R.drawable.praise_icon);
            }else {
                if (praNum<1000) {
                    praiseText.setText(""+(++praNum));
                }
                praiseIcon.setImageResource(R.drawable.praise_red);
            }
        }else {
            if (!respon) {
                if (oppoNum<1000) {
                    opposeText.setText(""+(--oppoNum));
                }
                opposeIcon.setImageResource(R.drawable.oppose_icon);
            }else {
                if (oppoNum<1000) {
                    opposeText.setText(""+(++oppoNum));
                }
                opposeIcon.setImageResource(R.drawable.oppose_red);
            }
        }
    }

    /**
     * Posts the token, item id, item type and praiseType. isPraise is reset to this request's kind
     * just before the shared listener runs, so the answer updates the counter of the button that
     * sent it, not the one clicked last.
     */
    public void insertPraise(String ID, int modelType, int praiseType){

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();

        httpParam.url = "http://203.0.113.1:9501/api/community/praise";

        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("modelId", ID);
        httpParam.param.add("modelType", modelType);
        httpParam.param.add("praiseType", praiseType);

        final boolean praise = praiseType == 1;
        httpParam.httpListener=new HttpListener() {
            @Override
            public void onPostData(String json_data) {
                isPraise = praise;
                praiseHttpListener.onPostData(json_data);
            }

            @Override
            public void onError(String result) {
                praiseHttpListener.onError(result);
            }
        };
        asyncHttpConnect.execute(httpParam);

    }

    /**
     * Only code 200 with result.statusCode 1 changes the view: data 1 counts up with a red icon,
     * and any other data counts down with the plain icon. JSON errors are printed and transport
     * errors are ignored.
     */
    private HttpListener praiseHttpListener =new HttpListener() {
        @Override
        public void onPostData(String json_data) {
            try {
                JSONObject jsonObject = new JSONObject(json_data);
                int code=jsonObject.getInt("code");
                if (code==200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    int statusCode = object.getInt("statusCode");
                    if (statusCode==1) {
                        int data = object.getInt("data");
                        if (data == 1) {
                            setUi(true);
                        }else {
                            setUi(false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String result) {

        }
    };

    /**
     * Posts a comment with the token on the item set by initKey; the answer goes to
     * commentHttpListener.
     */
    public void insertComment(String ID, int modelType,String content){
        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();

        httpParam.url = "http://203.0.113.1:9501/api/community/comment";

        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("modelId", ID);
        httpParam.param.add("modelType", modelType);
        // Replaces +, < and > with percent-encoded text before sending; for example "a+b<c"
        // becomes "a%2Bb%26lt;c".
        httpParam.param.add("content", content.replace("+","%2B").replace("<","%26lt;").replace(">","%26gt;"));

        httpParam.httpListener=commentHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * On code 200 and statusCode 1 it clears and hides the input, then notifies commentListener,
     * both only when a listener is set. Any other statusCode shows result.data as a toast, and
     * other codes, JSON errors and transport errors change nothing.
     */
    private HttpListener commentHttpListener =new HttpListener() {
        @Override
        public void onPostData(String json_data) {
            try {
                JSONObject jsonObject = new JSONObject(json_data);
                int code=jsonObject.getInt("code");
                if (code==200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    int statusCode = object.getInt("statusCode");
                    if (statusCode==1) {
                        if (commentListener!=null) {
                            HideKeyboard();
                            commentListener.onSuccess();
                        }
                    }else {
                        Toast.makeText(getContext(),object.getString("data"),Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String result) {

        }
    };

    /**
     * Posts a reply to one comment; the send button passes the commentId and usid stored by
     * OpenKeyboard, with the same content encoding as comments.
     */
    public void insertReply(String commentId,String commentUserId, String content){

        AsyncHttpConnect asyncHttpConnect = new AsyncHttpConnect();
        HttpParam httpParam = new HttpParam();

        httpParam.url = "http://203.0.113.1:9501/api/community/reply/comment";

        httpParam.param.add("token", MemberProfileUtil.getInstance().getToken());
        httpParam.param.add("commentId", commentId);
        httpParam.param.add("commentUserId", commentUserId);
        httpParam.param.add("content", content.replace("+","%2B").replace("<","%26lt;").replace(">","%26gt;"));

        httpParam.httpListener=replyHttpListener;
        asyncHttpConnect.execute(httpParam);
    }

    /**
     * Unlike the comment path, a successful reply always leaves reply mode, restores the comment
     * hint and clears and hides the input, so the next send comments on the item again.
     */
    private HttpListener replyHttpListener =new HttpListener() {
        @Override
        public void onPostData(String json_data) {
            try {
                JSONObject jsonObject = new JSONObject(json_data);
                int code=jsonObject.getInt("code");
                if (code==200) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    int statusCode = object.getInt("statusCode");
                    if (statusCode==1) {
                        if (commentListener!=null) {
                            commentListener.onSuccess();
                        }
                        isReplay=false;
                        editText.setHint("写评论");
                        HideKeyboard();
                    }else {
                        Toast.makeText(getContext(),object.getString("data"),Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String result) {

        }
    };

    /**
     * Told after a comment or reply is accepted; it may stay null.
     */
    public DynamicBottomCommentListener commentListener;

    public interface DynamicBottomCommentListener{
        void onSuccess();
    }
}
