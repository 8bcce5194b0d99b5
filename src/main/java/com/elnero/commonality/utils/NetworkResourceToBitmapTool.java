/*
 * Downloads an image from a URL, saves it as a JPEG in the app's media download folder and asks
 * the media scanner to add it to the gallery. getBitmap reads from the network on a new thread and
 * passes the decoded bitmap to saveToSystemGallery, which writes the file. Results arrive through
 * NetworkResourceToBitmapToolCall as true or false. A null url is reported on the caller's thread;
 * every other result comes from the download thread.
 */
package com.elnero.commonality.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.elnero.commonality.Vo;
import com.gy.yongyong.media.selector.tool.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  将网络资源转为本地Bitmap
 */
public class NetworkResourceToBitmapTool {
    private String TAG = NetworkResourceToBitmapTool.class.getName();

    /**
     * Created on the first getInstance call and reused afterwards; it holds no state besides TAG.
     */
    private static NetworkResourceToBitmapTool TOOL;

    public static NetworkResourceToBitmapTool getInstance(){
        if(TOOL == null) {
            TOOL = new NetworkResourceToBitmapTool();
        }
        return TOOL;
    }

    /**
     * 获取Bitmap
     * @param url 网络资源地址
     */
    public void getBitmap(final String url, final NetworkResourceToBitmapToolCall toolCall){
        // A null url fails at once on the caller's thread. Every later outcome is reported from
        // the worker thread, so callers must switch to the UI thread before touching views.
        if(url == null){
            if(toolCall != null){
                toolCall.onComplete(false);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL imageURL = null;
                try {
                    imageURL = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if(toolCall != null){
                        toolCall.onComplete(false);
                    }
                    return;
                }
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpURLConnection) imageURL.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    // decodeStream returns null for data that is not a decodable image, and
                    // saveToSystemGallery turns that into a false result.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    saveToSystemGallery(bitmap, toolCall);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(toolCall != null){
                        toolCall.onComplete(false);
                    }
                } finally {
                    // Closing the stream again here covers the paths where an exception was thrown
                    // before the close in the try block.
                    if(is != null){
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if(conn != null){
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 保存到系统相册中
     * @param bmp
     */
    public void saveToSystemGallery(Bitmap bmp, NetworkResourceToBitmapToolCall toolCall){
        if(bmp == null){
            if(toolCall != null){
                toolCall.onComplete(false);
            }
            return;
        }
        //生成路径
        File fileDir = new File(FileUtil.MEDIA_DOWNLOAD);
        if(fileDir.exists() == false){
            // If the folder cannot be created, opening the file below throws FileNotFoundException
            // and the call reports false.
            fileDir.mkdirs(); // the app folder may not exist yet either
        }

        //文件名
        String fileName = UUIDUtil.getInstance().getUUIDReplace() + ".jpg";
        File file = new File(fileDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, which gives the most detail at the cost of
            // a larger file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e){
            e.printStackTrace();
            if(toolCall != null){
                toolCall.onComplete(false);
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            if(toolCall != null){
                toolCall.onComplete(false);
            }
            return;
        }
        //最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        Vo.getAppContext().sendBroadcast(intent);
        if(toolCall != null){
            toolCall.onComplete(true);
        }
        Log.i(NetworkResourceToBitmapTool.class.getName(),"saveToSystemGallery: 图片保存路径：" + file.getAbsolutePath());

    }

    public interface NetworkResourceToBitmapToolCall{
        void onComplete(boolean isSuccess);
    }
}
