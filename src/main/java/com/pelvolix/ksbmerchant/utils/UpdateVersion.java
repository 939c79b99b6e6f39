/*
 * Runs an in-app upgrade: a dialog offers the new version, and accepting it downloads the package
 * on a background thread and hands it to the system installer. The version code is read from
 * shared preferences at construction. It is both the dialog text and the value appended to the
 * download address, so it must be stored before the object is created. A failure is posted to a
 * Handler, so the error toast runs on the constructing thread instead of the download thread.
 */
package com.pelvolix.ksbmerchant.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级版本工具类
 */
public class UpdateVersion {
    /**
     * Message code that the download thread posts on failure; the handler matches on it to show
     * the error toast.
     */
    private static final int DOWNLOADAPK_FAIL = 111;
    private String code;
    private Context context;
    private SharePrefUtil sharePrefUtil = new SharePrefUtil();
    public static final String	TAG = "---------->TAG";

    public UpdateVersion(Context context) {
        this.context = context;
        // Read once here, so later changes to the stored value are not seen; a missing key leaves
        // code null, which string concatenation turns into the text "null".
        code = SharePrefUtil.getString(context, "version_code", null);
    }

    public void showUpdateDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(context);
        builer.setTitle("版本升级");
        builer.setMessage("快送宝" + code);
        // 当点确定按钮时从服务器上下载新的apk,然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
            }
        });
        // 当点取消按钮时退出程序
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the upgrade ends the whole process, not just the dialog.
                System.exit(0);

            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * 下载apk到根目录
     */
    public void downLoadApk() {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMessage("正在下载更新");
        pDialog.show();
        // Network and file work run on this separate thread because Android rejects network calls
        // on the main thread.
        new Thread() {

            @Override
            public void run() {
                try {
                    File file = getFileFromServer(URLutils.merchant_download_newapk + code, pDialog);
                    sleep(3000);
                    installApk(file);
                    pDialog.dismiss(); // 结束掉进度条对话框

                } catch (Exception e) {
                    pDialog.dismiss();
                    Message msg = new Message();
                    msg.what = DOWNLOADAPK_FAIL;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 下载apk到指定目录
     *
     * @param path
     * @param pdDialog
     * @return
     * @throws Exception
     */
    public static File getFileFromServer(String path, ProgressDialog pdDialog)
            throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // 获取到文件的大小

            pdDialog.setMax(conn.getContentLength());
            Log.i(TAG, conn.getContentLength() + "");
            InputStream is = conn.getInputStream();
            // The package always goes to the same name at the storage root, so each download
            // overwrites the last one.
            File file = new File(Environment.getExternalStorageDirectory(),
                    "merchant.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int total = 0;
            int len;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                // Progress is counted in bytes against the content length set as the maximum; for
                // example, three full 1024-byte reads bring total to 3072.
                total += len;
                // 获取当前下载量
                pdDialog.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            // When external storage is not mounted, nothing is downloaded and null is returned.
            return null;
        }

    }

    /**
     * 安装apk
     *
     * @param file
     */
    public void installApk(File file) {
        // A view intent with the package MIME type is what sends the file to the system installer.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Built as a field initializer, so it binds to the Looper of the thread running the
     * constructor, which must have one, such as the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADAPK_FAIL:
                    Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

}
