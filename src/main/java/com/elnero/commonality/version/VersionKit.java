/*
 * Drives an in-app upgrade: versionDialog shows the release notes and reports the user's choice,
 * downloadApk fetches the package with OkHttp into FileUtil.MEDIA_CACHE, and installApk hands the
 * file to the system installer. Progress flows from the OkHttp worker thread to the progress
 * dialog as Handler messages whose what field is the percent done. State is shared through static
 * fields, so only one download and one progress dialog are tracked at a time. showNotification
 * needs versionDialog to have run first, because it builds its NotificationManager from the
 * Context saved there.
 */
package com.elnero.commonality.version;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnero.commonality.R;
import com.elnero.commonality.Vo;
import com.elnero.commonality.utils.FileTool;
import com.elnero.commonality.version.adapter.VersionRenewalAdapter;
import com.elnero.commonality.version.bean.VersionRenewalBean;
import com.elnero.commonality.view.ExpandListView;
import com.gy.yongyong.media.selector.tool.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionKit {

    /**
     * Replaced by every downloadApk call, so a download still running reports its result to
     * whichever listener was set most recently.
     */
    private static VersionKitDownloadCallback downloadCallback;

    /**
     * Only progressWindow assigns this, so it keeps pointing at the last progress dialog even when
     * a later download shows none.
     */
    private static Handler handler;
    /**
     * Lies outside the 1..100 percent range sent as progress, so handleMessage can tell a failure
     * apart and close the dialog.
     */
    private static final int REQUEST_TIME_OUT_CODE = 1010;
    /**
     * The in-flight request, kept so cancel() can stop it; it is cleared only by cancel().
     */
    private static Call call;
    private static NotificationManager manager;
    /**
     * Set by versionDialog and read by getNotificationBuilder to obtain the NotificationManager.
     */
    private static Context mContext;

    /**
     * 安装升级的弹窗
     *
     * @param context
     * @param isNecessary     是否为强制更新
     * @param bean            版本信息
     * @param callbank
     */
    public static void versionDialog(Context context, int isNecessary, List<VersionRenewalBean> bean, final VersionKitWindowCallback callbank) {
        // Saved for the notification helpers, which take no Context of their own.
        mContext = context;
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        // The custom layout is set after show() because an AlertDialog installs its own content
        // when first shown; the findViewById lookups below need this layout.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.version_renewal);

        LinearLayout lCancel = alertDialog.findViewById(R.id.version_renewal_cancel);
        LinearLayout lConfirm = alertDialog.findViewById(R.id.version_renewal_confirm);
        LinearLayout lUpdate = alertDialog.findViewById(R.id.version_renewal_update);
        ExpandListView lItem = alertDialog.findViewById(R.id.version_renewal_item);
        View lLine = alertDialog.findViewById(R.id.version_renewal_line);

        // With isNecessary == 1 the back key cannot close the dialog and the cancel button is
        // hidden, leaving only the update path. Any other value keeps the layout's default
        // buttons.
        if (isNecessary == 1) { //1强制更新
            alertDialog.setCancelable(false);
            lUpdate.setVisibility(View.VISIBLE);
            lCancel.setVisibility(View.GONE);
            lLine.setVisibility(View.GONE);
        }
        // For null or empty notes a single placeholder entry is shown, so the list never renders
        // empty.
        if (bean == null || bean.size() == 0) {
            bean = new ArrayList<>();
            VersionRenewalBean versionRenewalBean = new VersionRenewalBean();
            versionRenewalBean.setTitle("该版本无更新说明！");
            bean.add(versionRenewalBean);
        }

        VersionRenewalAdapter versionRenewalAdapter = new VersionRenewalAdapter(context, bean);
        lItem.setAdapter(versionRenewalAdapter);

        lCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the OnCancelListener below, so each button reports to
                // the callback exactly once.
                alertDialog.dismiss();
                if (callbank != null) callbank.onCall(false);
            }
        });

        lConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (callbank != null) callbank.onCall(true);
            }
        });

        // Fires when the dialog is cancelled with the back key; touching outside is already
        // disabled. It reports false just like the cancel button.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callbank != null) callbank.onCall(false);
            }
        });

    }

    /**
     * 下载的进度框
     *
     * @param context
     * @param version 版本号
     */
    private static void progressWindow(final Context context, String version) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.commonalityDialog).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog closes only when handleMessage sees 100 or REQUEST_TIME_OUT_CODE.
        alertDialog.setCancelable(false);//取消物理返回键关闭弹框
        alertDialog.setContentView(R.layout.version_renewal_progress);

        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        final TextView tvVersion = alertDialog.findViewById(R.id.version_renewal_progress_tv);
        final ProgressBar progressBar = alertDialog.findViewById(R.id.version_renewal_progress_pro);
        final TextView tvProgress = alertDialog.findViewById(R.id.version_renewal_progress_pro_tv);

        progressBar.setMax(100);
        tvVersion.setText("Version  " + version);

        // The no-argument Handler binds to the Looper of the calling thread, so this must run on
        // the UI thread. Messages sent from OkHttp's worker thread are then handled there and can
        // touch the views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressBar.setProgress(msg.what);
                tvProgress.setText("已下载:" + msg.what + "%");
                // 100 means the download finished and REQUEST_TIME_OUT_CODE means it failed;
                // either one closes the dialog.
                if (msg.what == REQUEST_TIME_OUT_CODE || msg.what == 100) {
                    alertDialog.dismiss();
                }
            }
        };
    }

    /**
     * @param context
     * @param url              下载地址
     * @param version          版本号
     * @param downloadListener
     */
    public static void downloadApk(final Context context,
                                   final String url, String version,
                                   VersionKitDownloadCallback downloadListener) {

        // An empty or null URL fails immediately, before any dialog is shown.
        if (TextUtils.isEmpty(url)) throw new NullPointerException("url null");

        progressWindow(context, version);

        downloadCallback = downloadListener;

        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).build();
        call = client.newCall(request);
        // enqueue runs the request on an OkHttp worker thread, so both callbacks and
        // downloadCallback.onCall are called off the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Connection failures, timeouts after 30 s, and cancellation before a response all
                // arrive here and report a null path.
                Log.e(VersionKit.class.getName(), "onFailure: " + e);
                if (handler != null) {
                    handler.sendEmptyMessage(REQUEST_TIME_OUT_CODE);

                }
                if (downloadCallback != null) {
                    downloadCallback.onCall(null);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response == null) throw new NullPointerException("response null");
                final File file;
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File mediaCache = new File(FileUtil.MEDIA_CACHE);
                if (!mediaCache.exists()) {
                    mediaCache.mkdirs();
                }
                // The name is the last URL segment, appended directly to FileUtil.MEDIA_CACHE with
                // no separator added here; an existing file of that name is overwritten.
                file = new File(FileUtil.MEDIA_CACHE + getFileNameByUrl(url)); // 创建文件
                try {
                    // A non-2xx status is turned into an exception so it takes the same failure
                    // path as a broken stream.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    is = response.body().byteStream();
                    // OkHttp returns -1 when the length is unknown; progress then comes out
                    // negative and is never sent.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress;
                        //  计算下载进度
                        progress = (int) ((sum * 1.0f / total) * 100);

                        // Zero and out-of-range values are skipped, so the dialog only ever
                        // receives 1..100 from this loop.
                        if (progress > 0 && progress <= 100) {
                            if (handler != null) {
                                handler.sendEmptyMessage(progress);
                            }
                        }
                    }
                    fos.flush();
                    if (handler != null) {
                        // Sent after the loop so the dialog closes even when no chunk produced
                        // exactly 100.
                        handler.sendEmptyMessage(100);
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onCall(file.getAbsolutePath());
                    }

                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendEmptyMessage(REQUEST_TIME_OUT_CODE);

                    }
                    if (downloadCallback != null) {
                        downloadCallback.onCall(null);
                    }

                } finally {
                    // Streams are closed here whether or not the copy succeeded; a close failure
                    // reports a null path as well.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        if (handler != null) {
                            handler.sendEmptyMessage(REQUEST_TIME_OUT_CODE);

                        }
                        if (downloadCallback != null) {
                            downloadCallback.onCall(null);
                        }
                        Log.e(FileTool.class.getName(), "onResponse: " + e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Lazily creates the NotificationManager from mContext, which versionDialog must have set. On
     * Android O and later it builds the channel for channelIdStr and creates it on every call.
     * Re-creating a channel with an existing id leaves the settings it already has in place.
     */
    private static Notification.Builder getNotificationBuilder(String title, String content, String channelIdStr) {
        if (manager == null) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        //Android 8.0 及以上需要通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;//设置显示优先级
            //创建Channel对象
            NotificationChannel mChannel = new NotificationChannel(channelIdStr, mContext.getPackageName(), importance);
            mChannel.canBypassDnd();
            mChannel.enableLights(true);
            //锁屏时不显示
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            //指示灯颜色
            mChannel.setLightColor(Color.RED);
            mChannel.canShowBadge();
            //是否允许震动
            mChannel.enableVibration(true);
            //不播放提示音
            mChannel.setSound(null, null);
            mChannel.getGroup();
            //设置可绕过请勿打扰模式
            mChannel.setBypassDnd(true);
            //设置震动频率
            mChannel.setVibrationPattern(new long[]{100, 100, 200});
            mChannel.shouldShowLights();
            //最后在notificationmanager中创建该通知渠道
            manager.createNotificationChannel(mChannel);
        }
        // setAutoCancel removes the notification when it is tapped. The small icon is the
        // library's own launcher mipmap.
        Notification.Builder builder = new Notification.Builder(mContext).setAutoCancel(true)//点击后通知消失
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher);
        // setChannelId exists only from API 26, hence the repeated version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelIdStr);
        }
        return builder;
    }

    /**
     * 状态栏通知
     *
     * @param title         标题
     * @param content       内容
     * @param manageId      状态栏通知id
     * @param channelIdStr  适配android_O的推送渠道
     * @param currentLength 当前进度
     * @param maxLength     最大进度
     */
    public static void showNotification(String title, String content, int manageId, String channelIdStr, int currentLength, int maxLength) {
        Notification.Builder builder = getNotificationBuilder(title, content, channelIdStr);
        // Updates posted again under the same manageId replace the notification without alerting
        // again, so the bar can advance quietly.
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(8);
        // 带进度条，设置为 false  这样前进条显示准确进度
        builder.setProgress(maxLength, currentLength, false);

        builder.setWhen(System.currentTimeMillis());
        // manager is non-null here because getNotificationBuilder assigned it just above.
        manager.notify(manageId, builder.build());
    }

    /**
     * 取消状态栏通知
     *
     * @param manageId
     */
    public static void cancleNotification(int manageId) {
        // Does nothing if no notification has been shown yet.
        if (manager != null) {
            manager.cancel(manageId);
        }
    }

    /**
     * @param context
     * @param url              下载地址
     * @param version          版本号
     * @param isNecessary      为1时显示下载进度框
     * @param downloadListener
     */
    public static void downloadApk(final Context context,
                                   final String url, String version, int isNecessary,
                                   VersionKitDownloadCallback downloadListener) {

        if (TextUtils.isEmpty(url)) throw new NullPointerException("url null");

        // Without the dialog, the caller learns the outcome only through downloadListener.
        if (isNecessary == 1)
            progressWindow(context, version);

        downloadCallback = downloadListener;

        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).build();
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(VersionKit.class.getName(), "onFailure: " + e);
                if (handler != null) {
                    handler.sendEmptyMessage(REQUEST_TIME_OUT_CODE);

                }
                if (downloadCallback != null) {
                    downloadCallback.onCall(null);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response == null) throw new NullPointerException("response null");
                final File file;
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File mediaCache = new File(FileUtil.MEDIA_CACHE);
                if (!mediaCache.exists()) {
                    mediaCache.mkdirs();
                }
                file = new File(FileUtil.MEDIA_CACHE + getFileNameByUrl(url)); // 创建文件
                try {
                    // A failed HTTP status becomes an IOException and is reported as a null path
                    // in the catch below.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress;
                        //  计算下载进度
                        progress = (int) ((sum * 1.0f / total) * 100);

                        if (progress > 0 && progress <= 100) {
                            if (handler != null) {
                                handler.sendEmptyMessage(progress);
                            }
                        }
                    }
                    fos.flush();
                    if (handler != null) {
                        // The final 100 closes the progress dialog if one is showing.
                        handler.sendEmptyMessage(100);
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onCall(file.getAbsolutePath());
                    }

                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendEmptyMessage(REQUEST_TIME_OUT_CODE);

                    }
                    if (downloadCallback != null) {
                        downloadCallback.onCall(null);
                    }

                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        if (handler != null) {
                            handler.sendEmptyMessage(REQUEST_TIME_OUT_CODE);

                        }
                        if (downloadCallback != null) {
                            downloadCallback.onCall(null);
                        }
                        Log.e(FileTool.class.getName(), "onResponse: " + e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 根据url获取文件名
     *
     * @param url
     * @return
     */
    private static String getFileNameByUrl(String url) {
        String[] str = url.split("/");
        return str[str.length - 1];

    }

    /**
     * 将json的String 转成一个 List<VersionRenewalBean>
     *
     * @param str json格式的字符串
     * @return List<VersionRenewalBean>
     */
    public static List<VersionRenewalBean> stringToList(String str) {
        // Empty input and the literal text "null" return null rather than an empty list.
        if (TextUtils.isEmpty(str) || TextUtils.equals("null", str))
            return null;
        List<VersionRenewalBean> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(str);

            // "renewal" is optional: optJSONArray returns null when it is missing.
            JSONArray jsonArray = jsonObject.optJSONArray("renewal");
            if (jsonArray != null && jsonArray.length() > 0) {
                VersionRenewalBean versionRenewalBean = new VersionRenewalBean();
                versionRenewalBean.setTitle("更新：");
                for (int k = 0; k < jsonArray.length(); k++) {
                    if (!TextUtils.isEmpty(String.valueOf(jsonArray.get(k))))
                        versionRenewalBean.addList(String.valueOf(jsonArray.get(k)));
                }
                list.add(versionRenewalBean);
            }

            // "repair" is required. getJSONArray throws when it is missing, and the catch then
            // returns whatever "renewal" already added.
            JSONArray jsonArray1 = jsonObject.getJSONArray("repair");
            if (jsonArray1.length() > 0) {
                VersionRenewalBean bean = new VersionRenewalBean();
                bean.setTitle("修复：");
                for (int k = 0; k < jsonArray1.length(); k++) {
                    if (!TextUtils.isEmpty(String.valueOf(jsonArray1.get(k))))
                        bean.addList(String.valueOf(jsonArray1.get(k)));
                }
                list.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * 安装升级包
     *
     * @param path
     */
    public static void installApk(String path) {
        Uri uri = FileUtil.getUriFromPath(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        // This MIME type makes the system package installer handle the intent.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        Vo.getAppContext().startActivity(intent);
    }

    /**
     * 检查是否缺少安装应用的权限
     *
     * @return true 表示未授权
     */
    public static boolean checkPermission() {
        // Before API 23 this stays false and is reported as granted. From API 23 on it is true
        // whenever the install-packages permission is not granted.
        boolean notGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notGranted = ActivityCompat.checkSelfPermission(Vo.getAppContext(), Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED;
        }
        return notGranted;
    }

    /**
     * 取消下载
     */
    public static void cancel() {
        // Cancelling makes the pending callbacks fail, which reports a null path through
        // downloadCallback. Clearing call makes a second cancel() a no-op.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }


    /**
     * 升级弹窗回调
     */
    public interface VersionKitWindowCallback {
        /**
         * @param isOK true 更新  false 取消
         */
        void onCall(boolean isOK);
    }

    /**
     * 下载安装包回调
     */
    public interface VersionKitDownloadCallback {
        /**
         * Receives the absolute path of the saved file on success and null on any failure. It is
         * called on an OkHttp worker thread.
         */
        void onCall(String path);
    }
}
