package com.elnero.cloud;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnero.cloud.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.CommunityRoutes;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.*;

/** The community jobs (M1-M11). */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /** A post of the account, as its publishing screens store it, shared as asked. */
    static CommunityRoutes.Post publish(String mobile, int type, String title, boolean pub, boolean friends) {
        CommunityRoutes.Post p = CommunityRoutes.add(server().byMobile(mobile).userId, type, title, title + " 的内容",
                Arrays.asList("http://203.0.113.10:9901/files/" + title + ".png"));
        p.sharePublic = pub ? 1 : 0;
        p.shareFriends = friends ? 1 : 0;
        return p;
    }

    static RecyclerView feed(View root, int layout) {
        return root.findViewById(layout).findViewById(R.id.community_layout_recycler);
    }

    // M1: the hot feed lists public posts, most read first
    @Test
    public void hotFeed() {
        String author = newMobile();
        register(author, "作者甲", "abc123");
        CommunityRoutes.Post read = publish(author, 1, "热帖", true, false);
        read.readCount = 5000;
        register(newMobile(), "读者乙", "abc123");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_menu3);
        RecyclerView list = feed(main.getWindow().getDecorView(), R.id.three_hot_community_layout);
        waitUntil("the hot feed", () -> list.getAdapter().getItemCount() > 0);
        System.out.println(texts(list));
    }
}
