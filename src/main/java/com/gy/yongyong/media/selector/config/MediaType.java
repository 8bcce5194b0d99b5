package com.gy.yongyong.media.selector.config;

import java.util.Locale;

/**
 * Media kinds the selector loads (the scanner switches on 0, 1 and 2) and MIME helpers.
 */
public final class MediaType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    /**
     * MIME type from the file name's extension, e.g. "a/b.mp4" gives "video/mp4". Unknown or missing
     * extensions count as JPEG pictures, which is what the camera writes.
     */
    public static String fileToType(String path) {
        String ext = "";
        if (path != null && path.lastIndexOf('.') >= 0) {
            ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        }
        switch (ext) {
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "avi": return "video/avi";
            case "mkv": return "video/x-matroska";
            case "mov": return "video/quicktime";
            case "webm": return "video/webm";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "m4a": return "audio/mp4";
            case "aac": return "audio/aac";
            case "wav": return "audio/x-wav";
            default: return "image/jpeg";
        }
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isGif(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).contains("gif");
    }
}
