/*
 * Checks a server XML file for a newer version code, downloads that APK to external storage on a
 * background thread, and later hands it to the system installer once its signatures match the
 * installed app's. checkUpdate must run first, because it sets the static callback, preferences
 * and apkFile that installApk reads. The remote version and download path are loaded once per
 * process and then reused. A preference keyed by the APK's file name marks a finished download, so
 * a later check can skip downloading. Callbacks run on the worker thread, not the caller's.
 */
package com.renrenor.quwen_super.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class UpdateUtil {
    private static String remoteUrl = NetworkHelper.SERVER + "/sdapk/quwen_super/update_peizhi.xml";
    /**
     * -1 means the config has not loaded. A failed load leaves it at -1, which is retried on the
     * next check and never exceeds a local version code, so that check reports no update.
     */
    private static int remoteVersionCode = -1;
    private static String apkPath;
    private static UpdateCallback callback;
    private static File apkFile;
    private static SharedPreferences prefs;

    public interface UpdateCallback {
        void onDownloadStart();
        void onDownloadFinished();
        void onNoUpdate();
    }

    public static void checkUpdate(final Context context, UpdateCallback updateCallback) {
        callback = updateCallback;
        prefs = context.getSharedPreferences("UpdateUtil", Context.MODE_PRIVATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the static remoteUrl string makes concurrent checks load the config
                // one at a time and share the loaded values.
                synchronized (remoteUrl) {
                    if (remoteVersionCode == -1) {
                        loadUpdateConfig();
                    }
                    try {
                        int localVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        // With remote 21 and local 20, the download branch runs; equal versions,
                        // or a remote value still at -1, go to onNoUpdate.
                        if (remoteVersionCode > localVersionCode) {
                            callback.onDownloadStart();
                            // When storage is not mounted, neither onDownloadFinished nor
                            // onNoUpdate follows onDownloadStart.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                String apkName = "quwensuper" + remoteVersionCode + ".apk";
                                apkFile = new File(Environment.getExternalStorageDirectory(), "/w_mytemp/" + apkName);
                                // The flag is set only after downloadFile returns normally, so a
                                // file present without it is downloaded again.
                                if (apkFile.exists() && prefs.getBoolean(apkName, false)) { // 文件已存在
                                    Log.d("UpdateUtil", "文件已存在");
                                    callback.onDownloadFinished();
                                } else { // 下载最新apk到本地
                                    try {
                                        FileDownloader fd = new FileDownloader();
                                        URL url = new URL(apkPath);
                                        // Overwrites any file of this name. On failure the partial
                                        // file is deleted, the flag stays unset and
                                        // onDownloadFinished is not called.
                                        fd.downloadFile(url, apkFile);
                                        prefs.edit().putBoolean(apkName, true).commit();
                                        callback.onDownloadFinished();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Log.d("UpdateUtil", "sd卡不可用");
                            }
                        } else { // 已经为最新版本
                            callback.onNoUpdate();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    public static void installApk(Context context) {
        // A mismatching or unreadable archive is deleted, so the next check finds no file and
        // downloads it again.
        if (!hasMatchingSignature(context, apkFile)) {
            Log.d("UpdateUtil", "apk签名不一致");
            apkFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0 及以上通过 FileProvider 提供文件
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".TTFileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive"); // 安装apk
        // Needed to start an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean hasMatchingSignature(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // The archive must parse and carry this app's package name before any signatures are
        // compared.
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] installed = installedInfo.signatures;
            Signature[] archive = archiveInfo.signatures;
            // Arrays.equals compares element by element in order, so both sets must hold the same
            // signatures in the same order; an empty or missing installed set never matches.
            return installed != null && archive != null && installed.length > 0 && Arrays.equals(installed, archive);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * 访问服务器上的XML文件，读取最新版本号和下载地址
     */
    private static void loadUpdateConfig() {
        try {
            URL url = new URL(remoteUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(connection.getInputStream());
                // Takes the text of the first vcode and first path elements. A missing element or
                // a non-numeric vcode throws, is caught below and leaves remoteVersionCode
                // unchanged.
                remoteVersionCode = Integer.parseInt(document.getElementsByTagName("vcode").item(0).getFirstChild().getNodeValue());
                apkPath = document.getElementsByTagName("path").item(0).getFirstChild().getNodeValue();
            } else {
                Log.i("UpdateUtil", "loadData请求失败");
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    * 下载文件的工具类
    */
    private static class FileDownloader {
        private boolean cancelled;
        private int downloadedBytes;
        private int contentLength;

        /**
         * Streams the response into file in 1024-byte chunks, creating parent directories first.
         * On IOException it deletes the partial file and rethrows to the caller. The connection
         * and both streams are closed in every case.
         */
        public void downloadFile(URL url, File file) throws IOException {
            cancelled = false;
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Connect and read timeouts are 300000 ms each, five minutes.
                conn.setConnectTimeout(300000);
                conn.setReadTimeout(300000);

                contentLength = conn.getContentLength();

                is = conn.getInputStream();
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count;
                downloadedBytes = 0;
                // Stops at end of stream, when read returns -1, or once cancelled is set.
                while ((count = is.read(buffer)) != -1 && !cancelled) {
                    fos.write(buffer, 0, count);
                    downloadedBytes += count;
                }
                if (cancelled) {
                    // 未下载完成删除，文件不完整
                    boolean isDelete = file.delete();
                    Log.d("filedownloader", "删除文件：" + isDelete);
                }
            } catch (IOException e) {
                // 下载时错误删除文件
                Log.d("filedownloader", "下载文件时异常");
                boolean isDelete = file.delete();
                Log.d("filedownloader", "删除文件：" + isDelete);
                throw e;
            } finally {
                if (conn != null)
                    conn.disconnect();
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            }
        }
    }
}
