/*
 * Uploads local files as multipart form posts to a fixed endpoint and downloads URLs into the
 * media download directory, reporting progress and results through callback interfaces. upload
 * sends one file asynchronously, using a request body from createCustomRequestBody that reports
 * the bytes written. batchUpload sends a list of files one at a time on its own thread and joins
 * the returned keys with commas. Server replies go through jsonToUrl, which pulls the "file" field
 * from a JSON object. The shared instance holds no mutable state, and each call builds its own
 * OkHttpClient.
 */
package com.elnero.commonality.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elnero.commonality.Vo;
import com.gy.yongyong.media.selector.entity.MediaEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTool {

    private static FileTool TOOL = new FileTool();
    private static final String FORM_URL = "http://203.0.113.10:9901/api/image/upload";
    private static final String FORM_HEADER_VALUE = "sampleapp";
    /**
     * Serves both as the multipart field name and as the JSON key read back from the server reply.
     */
    private static final String FORM_DATA_PART_NAME = "file";
    private static final MediaType MEDIA_TYPE = MediaType.parse("multipart/form-data");

    public interface FileToolUploadingCallBank {
        void onSuccess(String key);

        void onFailed(String msg);

        void onProgress(int progress);
    }

    public interface FileToolDownloadCallBank {
        void onSuccess(String path);

        void onFailed(String msg);

        void onProgress(int progress);
    }

    public static FileTool getInstance() {
        return TOOL;
    }

    public void upload(String path, final FileToolUploadingCallBank callBank) {
        if (TextUtils.isEmpty(path)) throw new NullPointerException("path null");

        File file = new File(path);

        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(FORM_DATA_PART_NAME, file.getName(), createCustomRequestBody(MEDIA_TYPE, file, new ProgressListener() {
                    @Override
                    public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                        Log.e("FileTool", "" + ((totalBytes - remainingBytes) * 100 / totalBytes));
                        // Percent sent is (total - remaining) * 100 / total. For a 10,000-byte
                        // file after the first 2048-byte chunk, this is 2048 * 100 / 10000 = 20.
                        if(callBank != null) callBank.onProgress((int) ((totalBytes - remainingBytes) * 100 / totalBytes));
                    }
                }))
                .build();

        Request request = new Request.Builder()
                .url(FORM_URL)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);

        // enqueue returns at once, and both callbacks below run on an OkHttp background thread
        // rather than the caller's.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBank != null) callBank.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is not consulted here. Any reply body goes through jsonToUrl, so
                // onSuccess can receive null when the body is empty, is not JSON, or lacks the
                // file field.
                if (callBank != null) callBank.onSuccess(jsonToUrl(response.body().string()));
            }
        });
    }

    public RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    Long remaining = contentLength();
                    // Reads at most 2048 bytes per pass until the source returns -1. An empty file
                    // ends the loop at once, so the listener is never called and the percent
                    // formula never divides by zero.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        // Arguments are evaluated left to right, so remaining is reduced before
                        // the done test reads it, and done is true on the final chunk.
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (source != null) source.close();
                }
            }
        };
    }

    public void batchUpload(List<MediaEntity> list, final FileToolUploadingCallBank callBank) {
        if (list == null || list.size() == 0) {
            // An empty or null list is reported synchronously on the caller's thread, before any
            // thread is started.
            callBank.onFailed("list not null");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> key = new ArrayList<>();
                int num = 0;

                for (MediaEntity mediaEntity : list) {
                    String url = mediaEntity.getPath();

                    // The cropped path wins over the compressed path, which wins over the original
                    // path.
                    if (!TextUtils.isEmpty(mediaEntity.getCutPath())) {
                        url = mediaEntity.getCutPath();
                    } else if (!TextUtils.isEmpty(mediaEntity.getCompressPath())) {
                        url = mediaEntity.getCompressPath();
                    }

                    File file = new File(url);

                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart(FORM_DATA_PART_NAME, getFileName(file.getName()), RequestBody.create(MEDIA_TYPE, file))
                            .build();

                    Request request = new Request.Builder()
                            .url(FORM_URL)
                            .post(requestBody)
                            .build();

                    try {
                        Response response = new OkHttpClient().newCall(request).execute();
                        // num counts every request that returned a response, successful or not; a
                        // non-2xx reply still counts but adds no key.
                        num++;
                        if (response.isSuccessful()) {
                            key.add(jsonToUrl(response.body().string()));
                        }
                        response.close();

                        // onSuccess fires only after the last item, and only if no item threw.
                        // With three files where the second throws, onFailed runs once, the third
                        // is still sent, and num stops at 2, so onSuccess never fires. Keys "a"
                        // and "b" join to "a,b"; with no keys, str stays null.
                        if (num == list.size()) {
                            String str = null;
                            for (String string : key) {
                                if (TextUtils.isEmpty(str)) {
                                    str = string;
                                    continue;
                                }
                                str = str + "," + string;
                            }

                            if (callBank != null) callBank.onSuccess(str);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callBank != null) callBank.onFailed(e.getMessage());
                    }
                }
            }
        }).start();
    }

    public void download(String url, final FileToolDownloadCallBank callBank) {
        if (TextUtils.isEmpty(url)) throw new NullPointerException("url null");

        Request request = new Request.Builder().url(url).build();

        new OkHttpClient().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callBank != null) callBank.onFailed(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response == null) throw new NullPointerException("response null");
                        if (!response.isSuccessful()) {
                            response.close();
                            if (callBank != null) callBank.onFailed("HTTP " + response.code());
                            return;
                        }
                        InputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;
                        byte[] buf = new byte[2048];
                        // The local name is everything after the last slash of the url, so any
                        // query string stays in the name. An existing file with that name is
                        // overwritten.
                        File file = new File(com.gy.yongyong.media.selector.tool.FileUtil.MEDIA_DOWNLOAD, getFileNameByUrl(url));
                        try {
                            inputStream = response.body().byteStream();
                            // contentLength is -1 when the server sends no length, and the
                            // progress computed below is then negative.
                            long total = response.body().contentLength();
                            fileOutputStream = new FileOutputStream(file);
                            long sum = 0;
                            int len = 0;
                            while ((len = inputStream.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, len);
                                sum += len;
                                int progress = (int) (sum * 1.0f / total * 100);
                                if (callBank != null) callBank.onProgress(progress);
                            }
                            fileOutputStream.flush();

                            if (callBank != null) {
                                // Both the scan broadcast and onSuccess are skipped when no
                                // callback is given. The broadcast names the download directory,
                                // not the file.
                                Vo.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + com.gy.yongyong.media.selector.tool.FileUtil.MEDIA_DOWNLOAD)));
                                callBank.onSuccess(file.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            if (callBank != null) callBank.onFailed(e.getMessage());
                        } finally {
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                                Log.e(FileTool.class.getName(), "onResponse: " + e.getMessage());
                            }
                        }
                    }
                });
    }

    private String getFileName(String name) {
        return getUUid() + "_" + name;
    }

    private String getUrlName(String url) {
        // Returns the text after the last underscore, so "abc_photo.jpg" gives "photo.jpg"; a
        // string without an underscore comes back whole.
        String[] str = url.split("_");
        return str[str.length - 1];
    }

    private String getFileNameByUrl(String url) {
        String[] str = url.split("/");
        return str[str.length - 1];
    }

    private String jsonToUrl(String json) {
        String str = null;
        if (TextUtils.isEmpty(json)) return str;

        try {
            // getString throws JSONException when the key is missing, so a missing field, like
            // invalid JSON, ends in a null return.
            str = new JSONObject(json).getString(FORM_DATA_PART_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    private String getUUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String joinByteValues(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Appends each byte's signed decimal value with no separator, so the bytes 1 and -2
            // become "1-2".
            sb.append(bytes[i]);
        }

        return sb.toString();
    }

    interface ProgressListener {

        void onProgress(long totalBytes, long remainingBytes, boolean done);

    }

}
