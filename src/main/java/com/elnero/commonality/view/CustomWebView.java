/*
 * Builds a family tree out of nested views from a JSON description and reports taps on member
 * names. setJson parses the input, then branch recursively creates one Branch per member: a row of
 * name labels for the member and partners, and under it a horizontal row holding one sub-Branch
 * per child, each one generation deeper. Each Branch draws its own connector lines in dispatchDraw
 * from the positions of those two rows, so a Branch must keep the couple row first and the
 * children row second. The content sits in a horizontal scroller inside this vertical ScrollView,
 * so a wide or tall tree scrolls both ways.
 */
package com.elnero.commonality.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Draws a family tree from its JSON with Android views (no web page). A node is
 * {userId, userName, status, sex, partners:[node], partnerPublicChildren:[[node]]}: each member is
 * shown with its partners on one row and its children's branches below, joined by lines. Tapping
 * a name reports (userId, userName, status, generation), the root being generation 1.
 */
public class CustomWebView extends ScrollView {
    /**
     * Holds the root branches. It is emptied at the start of each setJson and in destroy.
     */
    private final LinearLayout content;
    private onCustomWebViewOnClickListener listener;
    /**
     * Screen density, which dp uses to turn dp values into pixels.
     */
    private final float density;

    /**
     * The four-argument onClick receives the generation as text, e.g. "2" for a root's child.
     * onPageFinished runs after every setJson, including one whose input failed to parse.
     */
    public interface onCustomWebViewOnClickListener {
        void onPageFinished();

        void onClick(String userId, String userName, int status);

        void onClick(String userId, String userName, int status, String serial);
    }

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.setFillViewport(true);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(10);
        content.setPadding(pad, pad, pad, pad);
        horizontal.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(horizontal, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setClickListener(onCustomWebViewOnClickListener listener) {
        this.listener = listener;
    }

    /** Shows the tree of the JSON node (an object, a string holding one, or an array of roots). */
    public void setJson(String json) {
        content.removeAllViews();
        try {
            Object value = new JSONTokener(json).nextValue();
            // A JSON string whose value is itself JSON is parsed a second time, so both {..} and
            // "{..}" are accepted.
            if (value instanceof String) value = new JSONTokener((String) value).nextValue();
            if (value instanceof JSONObject) {
                content.addView(branch((JSONObject) value, 1));
            } else if (value instanceof JSONArray) {
                JSONArray roots = (JSONArray) value;
                // Several roots are laid out side by side, each starting at generation 1, and
                // entries that are not objects are skipped.
                for (int i = 0; i < roots.length(); i++) {
                    JSONObject root = roots.optJSONObject(i);
                    if (root != null) content.addView(branch(root, 1));
                }
            }
        } catch (JSONException | NullPointerException e) {
            // A parse failure leaves an empty tree rather than a half-built one, and
            // onPageFinished still runs below.
            content.removeAllViews();
        }
        if (listener != null) listener.onPageFinished();
    }

    public void destroy() {
        content.removeAllViews();
        listener = null;
    }

    /** A member with its partners on top and one sub-branch per child below. */
    private View branch(JSONObject node, int serial) {
        // Branch.dispatchDraw reads the couple row as child 0 and the children row as child 1, so
        // the two are added in that order.
        Branch branch = new Branch(getContext());
        LinearLayout couple = new LinearLayout(getContext());
        couple.setOrientation(LinearLayout.HORIZONTAL);
        couple.setGravity(Gravity.CENTER);
        couple.addView(label(node, serial));
        JSONArray partners = node.optJSONArray("partners");
        for (int i = 0; partners != null && i < partners.length(); i++) {
            JSONObject p = partners.optJSONObject(i);
            // Partners are labelled with the same generation as the member.
            if (p != null) couple.addView(label(p, serial));
        }
        branch.addView(couple);
        LinearLayout children = new LinearLayout(getContext());
        children.setOrientation(LinearLayout.HORIZONTAL);
        JSONArray groups = node.optJSONArray("partnerPublicChildren");
        // Each entry of partnerPublicChildren may be an array of children or a single child
        // object. Both become sub-branches one generation deeper, placed in one shared row
        // whatever group they came from.
        for (int g = 0; groups != null && g < groups.length(); g++) {
            Object group = groups.opt(g);
            if (group instanceof JSONArray) {
                JSONArray list = (JSONArray) group;
                for (int c = 0; c < list.length(); c++) {
                    JSONObject child = list.optJSONObject(c);
                    if (child != null) children.addView(branch(child, serial + 1));
                }
            } else if (group instanceof JSONObject) {
                children.addView(branch((JSONObject) group, serial + 1));
            }
        }
        // A childless member gets no children row, so its Branch has only one child and draws no
        // lines.
        if (children.getChildCount() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The 24dp gap is the space the connector lines are drawn in.
            lp.topMargin = dp(24);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            branch.addView(children, lp);
        }
        return branch;
    }

    private TextView label(JSONObject node, final int serial) {
        // A missing userId reaches the listener as null, and a missing or null userName becomes
        // "".
        final String userId = node.optString("userId", null);
        final String userName = node.isNull("userName") ? "" : node.optString("userName");
        final int status = node.optInt("status");
        int sex = node.optInt("sex");
        TextView tv = new TextView(getContext());
        // Status 1 and an empty name both show "?", but a tap still reports the actual name.
        tv.setText(TextUtils.isEmpty(userName) || status == 1 ? "?" : userName);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(8), dp(6), dp(8), dp(6));
        tv.setMinWidth(dp(56));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(4));
        // Status 2 decides the colour before sex does. Sex 2 has its own colour and every other
        // value shares a third.
        bg.setColor(status == 2 ? Color.parseColor("#8C8C8C") : sex == 2 ? Color.parseColor("#E8708A") : Color.parseColor("#2F6FD6"));
        tv.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(4), 0, dp(4), 0);
        tv.setLayoutParams(lp);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(userId, userName, status, String.valueOf(serial));
            }
        });
        return tv;
    }

    private int dp(int v) {
        // Rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (v * density + 0.5f);
    }

    /** A vertical couple-over-children column that draws the lines from the couple to each child. */
    private class Branch extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Branch(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setWillNotDraw(false);
            paint.setColor(Color.parseColor("#999999"));
            // Lines are one dp wide, and never thinner than one pixel.
            paint.setStrokeWidth(Math.max(1, density));
            int pad = dp(6);
            setPadding(pad, 0, pad, 0);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (getChildCount() < 2) return;
            View couple = getChildAt(0);
            LinearLayout children = (LinearLayout) getChildAt(1);
            // x is the horizontal centre of the couple row and mid is halfway down the gap to the
            // children row. A vertical line drops from the couple to mid.
            float x = couple.getLeft() + couple.getWidth() / 2f, top = couple.getBottom();
            float mid = (top + children.getTop()) / 2f;
            canvas.drawLine(x, top, x, mid, paint);
            float minX = x, maxX = x;
            for (int i = 0; i < children.getChildCount(); i++) {
                View child = children.getChildAt(i);
                View childCouple = ((LinearLayout) child).getChildAt(0);
                // Child positions are relative to the children row, so that row's left offset is
                // added. Each child's couple centre gets a vertical line from mid down to that
                // child's top.
                float cx = children.getLeft() + child.getLeft() + childCouple.getLeft() + childCouple.getWidth() / 2f;
                canvas.drawLine(cx, mid, cx, children.getTop() + child.getTop(), paint);
                minX = Math.min(minX, cx);
                maxX = Math.max(maxX, cx);
            }
            // The bar spans from the leftmost to the rightmost of the parent and child centres,
            // e.g. children at 40 and 200 under a parent at 120 give a bar from 40 to 200.
            canvas.drawLine(minX, mid, maxX, mid, paint);
        }
    }
}
