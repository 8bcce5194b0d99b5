/*
 * Builds a Chinese message naming which runtime permissions failed: each permission's label is
 * joined with 、, then 获取失败 is appended.
 */
package com.gy.yongyong.media.selector.tool;

/**
 * 描述：请求权限失败处理
 */
public class RequestPermissionsUtil {

    /**
     * Example: CAMERA and RECORD_AUDIO give 摄像权限、录音权限获取失败, while a null or empty array gives 权限错误.
     */
    public static String getPermissionsType(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return "权限错误";
        }
        String result = "";
        for (int i = 0; i < permissions.length; i++) {
            if (i == 0) {
                result = getType(permissions[i]);
            } else {
                result += "、" + getType(permissions[i]);
            }
        }
        return result + "获取失败";
    }

    /**
     * Only four permissions are mapped; any other yields an empty label, leaving a bare separator
     * in the joined text.
     */
    private static String getType(String permission) {
        String s = "";
        switch (permission) {
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                s = "写入权限";
                break;
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                s = "读取权限";
                break;
            case android.Manifest.permission.CAMERA:
                s = "摄像权限";
                break;
            case android.Manifest.permission.RECORD_AUDIO:
                s = "录音权限";
                break;
        }

        return s;
    }
}
