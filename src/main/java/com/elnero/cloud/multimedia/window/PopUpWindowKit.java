/*
 * Builds bottom-anchored action menus for one multimedia item, each a dialog holding a
 * PopUpWindowListView. showWindow lists the item's actions, and shareWindow lists the share-scope
 * choices. Each fills its list from a private builder, and a tap on a row dismisses the dialog
 * before passing the chosen entry on. The entry ids, titles and flags follow the item's state, and
 * MultimediaView's onCallBank relies on these ids to pick an action.
 */
package com.elnero.cloud.multimedia.window;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elnero.cloud.multimedia.R;
import com.elnero.cloud.multimedia.entity.MultimediaEntity;

import java.util.ArrayList;
import java.util.List;

public class PopUpWindowKit {

    /**
     * getInstance creates the instance on first use and returns it afterwards. The public
     * constructor still allows separate instances, which behave the same because no state is kept.
     */
    private static PopUpWindowKit windowKit;

    public PopUpWindowKit() {
    }

    public static PopUpWindowKit getInstance() {
        if (windowKit == null) {
            windowKit = new PopUpWindowKit();
        }
        return windowKit;
    }


    public void showWindow(Context context, int multimediaType, MultimediaEntity entity, final OnPopUpWindowListener listener) {

        // A null item shows no dialog at all.
        if (entity == null) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.multimedia_window).create();
        // The content view is set after show(), because AlertDialog installs its own content when
        // first shown and would replace a view set earlier.
        alertDialog.show();
        alertDialog.setContentView(R.layout.pop_up_windows);

        Window window = alertDialog.getWindow();
        // Full width and content height, placed at the bottom, with the multimedia_pop_up_window
        // animation style.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.multimedia_pop_up_window);

        PopUpWindowListView listView = (PopUpWindowListView) alertDialog.findViewById(R.id.pop_up_window_list);
        List<PopUpWindowEntity> list= getEntityList(multimediaType,entity);
        if (list!=null){
            listView.init(list);

            // With a null listener the rows get no click handler, so even the cancel row cannot
            // close the dialog.
            if (listener!=null){
                listView.setOnCallBankListener(new OnPopUpWindowListener() {
                    @Override
                    public void onCallBank(PopUpWindowEntity entity) {
                        // The dialog closes before the entry is passed on, so any dialog the
                        // listener opens takes its place on screen.
                        alertDialog.dismiss();
                        listener.onCallBank(entity);
                    }
                });
            }
        }
    }

    /**
     * The item must be non-null, because getShareList reads its fields without a check.
     */
    public void shareWindow(Context context, MultimediaEntity entity, final OnPopUpWindowListener listener) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.multimedia_window).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.pop_up_windows);

        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.multimedia_pop_up_window);

        PopUpWindowListView listView = (PopUpWindowListView) alertDialog.findViewById(R.id.pop_up_window_list);
        List<PopUpWindowEntity> list= getShareList(entity);
        if (list!=null){
            listView.init(list);

            if (listener!=null){
                listView.setOnCallBankListener(new OnPopUpWindowListener() {
                    @Override
                    public void onCallBank(PopUpWindowEntity entity) {
                        alertDialog.dismiss();
                        listener.onCallBank(entity);
                    }
                });
            }
        }
    }

    /**
     * Ids are fixed per action: 1 share range (only for types other than music and video), 2
     * storage, 3 hide, 4 delete, 5 cancel. The list therefore has four or five entries, in that
     * order. Example: a photo item with isStoraged 0 and isHidden 2 gives share, the save title
     * with flag true, the hide title, delete and cancel.
     */
    private List<PopUpWindowEntity> getEntityList(int multimediaType,MultimediaEntity entity) {
        List<PopUpWindowEntity> list = new ArrayList<>();
        PopUpWindowEntity share;
        PopUpWindowEntity storage;
        PopUpWindowEntity hide;
        PopUpWindowEntity delete;
        PopUpWindowEntity cancel;
        if (multimediaType != MultimediaEntity.MUSIC_HOLDER &&
                multimediaType != MultimediaEntity.VIDEO_HOLDER) {

            // The share entry carries a null flag. Only getShareList entries are cast to Boolean
            // by MultimediaView.
            share = new PopUpWindowEntity(1, "设置分享范围",
                    R.color.pop_up_window_text_color_333,
                    R.color.pop_up_window_background_fff, null);
            list.add(share);
        }

        // Title and flag both follow isStoraged == 0: the save title with flag true, otherwise the
        // cancel-save title with flag false.
        if (entity.getIsStoraged() == 0) {
            storage = new PopUpWindowEntity(2, "永久保存",
                    R.color.pop_up_window_text_color_333,
                    R.color.pop_up_window_background_fff, entity.getIsStoraged() == 0);
        } else {
            storage = new PopUpWindowEntity(2, "取消永久保存",
                    R.color.pop_up_window_text_color_333,
                    R.color.pop_up_window_background_fff, entity.getIsStoraged() == 0);
        }

        // The title follows isHidden == 2, but the flag comes from isShow == 0, which is a
        // different field.
        if (entity.getIsHidden() == 2) {
            hide = new PopUpWindowEntity(3, "隐藏",
                    R.color.pop_up_window_text_color_333,
                    R.color.pop_up_window_background_fff, entity.getIsShow() == 0);
        } else {
            hide = new PopUpWindowEntity(3, "取消隐藏",
                    R.color.pop_up_window_text_color_333,
                    R.color.pop_up_window_background_fff, entity.getIsShow() == 0);
        }

        // Delete and cancel each use their own text color resources, and cancel also uses a
        // separate background resource.
        delete = new PopUpWindowEntity(4, "删除",
                R.color.pop_up_window_text_color_f3,
                R.color.pop_up_window_background_fff, false);

        cancel = new PopUpWindowEntity(5, "取消",
                R.color.pop_up_window_text_color_888,
                R.color.pop_up_window_background_eee, false);

        list.add(storage);
        list.add(hide);
        list.add(delete);
        list.add(cancel);
        return list;
    }

    /**
     * Always three entries: id 1 for the first scope, id 2 for the second, id 3 for cancel. A true
     * flag marks a share entry and a false flag a withdraw entry. MultimediaView uses the flag to
     * choose between sharing at once and confirming a withdrawal.
     */
    private List<PopUpWindowEntity> getShareList(MultimediaEntity entity) {
        List<PopUpWindowEntity> list = new ArrayList<>();
        PopUpWindowEntity area, community, cancel;

        // Community items offer withdrawal from both scopes, whatever their share fields hold.
        if (entity.isCommunity()) {
            area = new PopUpWindowEntity(1, "从小区撤回",
                    R.color.pop_up_window_text_color_333,
                    R.color.pop_up_window_background_fff, false);
            community = new PopUpWindowEntity(2, "从社区撤回",
                    R.color.pop_up_window_text_color_333,
                    R.color.pop_up_window_background_fff, false);
        } else {
            // shareFriends governs the first scope and sharePublic the second. When exactly one is
            // 1, that scope offers withdrawal and the other offers sharing. Example: shareFriends
            // 1 and sharePublic 0 give withdraw-first (false) and share-second (true).
            if (entity.getShareFriends()==1 && entity.getSharePublic()==0){
                area = new PopUpWindowEntity(1, "从小区撤回",
                        R.color.pop_up_window_text_color_333,
                        R.color.pop_up_window_background_fff, false);
                community = new PopUpWindowEntity(2, "分享至社区",
                        R.color.pop_up_window_text_color_333,
                        R.color.pop_up_window_background_fff, true);
            }else if (entity.getShareFriends()==0 && entity.getSharePublic()==1){
                area = new PopUpWindowEntity(1, "分享至小区",
                        R.color.pop_up_window_text_color_333,
                        R.color.pop_up_window_background_fff, true);
                community = new PopUpWindowEntity(2, "从社区撤回",
                        R.color.pop_up_window_text_color_333,
                        R.color.pop_up_window_background_fff, false);

            }else {
                // Every other combination, including both 0 or both 1, offers sharing to both
                // scopes with flag true.
                area = new PopUpWindowEntity(1, "分享至小区",
                        R.color.pop_up_window_text_color_333,
                        R.color.pop_up_window_background_fff, true);
                community = new PopUpWindowEntity(2, "分享至社区",
                        R.color.pop_up_window_text_color_333,
                        R.color.pop_up_window_background_fff, true);
            }
        }

        cancel = new PopUpWindowEntity(3, "取消",
                R.color.pop_up_window_text_color_888,
                R.color.pop_up_window_background_eee, false);

        list.add(area);
        list.add(community);
        list.add(cancel);
        return list;
    }

}
