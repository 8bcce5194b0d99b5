// Stand-in for ShareSDK (cn.sharesdk.framework): a share target backed by an outside app. The outside
// apps are absent here: isClientValid asks the package manager, and share reports the client missing.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    public static final int SHARE_TEXT = 1, SHARE_IMAGE = 2, SHARE_WEBPAGE = 4, SHARE_MUSIC = 5, SHARE_VIDEO = 6;
    public static final int ACTION_SHARE = 9;
    private final String name, clientPackage;
    private final int id;
    private PlatformActionListener listener;

    protected Platform(String name, int id, String clientPackage) {
        this.name = name;
        this.id = id;
        this.clientPackage = clientPackage;
    }

    public static class ShareParams {
        private String title, text, url, imageUrl, imagePath, titleUrl, musicUrl;
        private int shareType = SHARE_TEXT;

        public void setTitle(String title) { this.title = title; }
        public String getTitle() { return title; }
        public void setText(String text) { this.text = text; }
        public String getText() { return text; }
        public void setUrl(String url) { this.url = url; }
        public String getUrl() { return url; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public String getImageUrl() { return imageUrl; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public void setMusicUrl(String musicUrl) { this.musicUrl = musicUrl; }
        public void setShareType(int shareType) { this.shareType = shareType; }
        public int getShareType() { return shareType; }
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /** Whether the platform's app is installed. */
    public boolean isClientValid() {
        Context c = ShareSDK.context();
        try {
            return c != null && c.getPackageManager().getPackageInfo(clientPackage, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** Hands the share to the platform's app; without it the listener hears onError. */
    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        final boolean installed = isClientValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // An installed client would take the share over; this host has none to hand it to.
                l.onError(Platform.this, ACTION_SHARE, new IllegalStateException(installed
                        ? name + " client cannot be reached" : name + " client is not installed"));
            }
        });
    }
}
