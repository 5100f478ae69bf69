/*
 * Runs the settings screen: it opens the password-change and comment screens, flips three on/off
 * flags held in KdygConfig and saves each to ACache as "1" or "0", logs the user out through a
 * server call, and updates the app itself. The update path goes from checkUpdate to
 * getInfoFromServer, which fetches a Version, then to checkVersion, which compares it with the
 * installed versionCode, then to noticeDownLoad, which asks the user, then to downloadApp, which
 * posts a progress notification and starts DownloadAppThread. The thread writes the APK to
 * external storage and reports through handler messages. Those messages redraw or cancel the
 * notification, and on finish they pass the path to installApk, which opens the installer only if
 * hasMatchingSignature accepts the file. isDownloading, lastPercent, notification, version and
 * downAPKFile are shared between the main thread and the download thread, with the handler passing
 * results between them.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.AppManager;
import com.alderia.kdyg.KdygConfig;
import com.alderia.kdyg.MainActivity;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.DownloadProgress;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;
import com.alderia.updateapp.Version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One ID is used for every notify and cancel call, so progress redraws replace a single
     * notification and a finish or failure removes it.
     */
    private static final int NOTIFY_ID = 12011;
    LinearLayout linChangePassword;
    LinearLayout linComment;
    LinearLayout linMsg;
    LinearLayout linVoice;
    LinearLayout linShape;
    LinearLayout linUpdate;
    ImageView ivMsg;
    ImageView ivVoice;
    ImageView ivShape;
    TextView tvTip;
    TextView tvLogout;
    /**
     * Set by the getInfoFromServer callback, then read by checkVersion and by the dialog's confirm
     * button for the download URL.
     */
    Version version;
    /**
     * Assigned on the download thread and read by downloadFinish to build the DOWNLOAD_FINISH
     * message.
     */
    private File downAPKFile;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Set true by downloadApp and set back to false only when a DOWNLOAD_FINISH or DOWNLOAD_FAIL
     * message is handled; the confirm button checks it so a second download thread is not started
     * while one runs.
     */
    protected boolean isDownloading = false;
    /**
     * Last percent drawn in the notification; downloadApp resets it to 0 so each download starts
     * redrawing from scratch.
     */
    private int lastPercent = 0;

    ACache mACache;

    /**
     * Values for Message.what, sent from DownloadAppThread to handler.
     */
    public static final int DOWNLOAD_FAIL = 101;
    public static final int DOWNLOAD_FINISH = 102;
    public static final int DOWNLOADING = 103;

    /**
     * Created with no Looper argument while the activity is constructed, so it binds to the main
     * thread's Looper; the notification, Toast and startActivity calls below therefore run on the
     * main thread, not the download thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FINISH:
                    isDownloading = false;
                    if (notificationManager != null) {
                        notificationManager.cancel(NOTIFY_ID);
                    }
                    // msg.obj is the absolute path string that downloadFinish puts in the message.
                    installApk(msg.obj.toString());
                    break;
                case DOWNLOAD_FAIL:
                    isDownloading = false;
                    if (notificationManager != null) {
                        notificationManager.cancel(NOTIFY_ID);
                    }
                    Toast.makeText(mContext, "更新失败", Toast.LENGTH_LONG).show();
                    break;

                case DOWNLOADING:
                    // msg.obj is the DownloadProgress built from the content length and the
                    // running byte total.
                    DownloadProgress downloadProgress = (DownloadProgress) msg.obj;
                    int curPercent = downloadProgress.getPercent();
                    if (curPercent > 0) {
                        // One message arrives per 1024-byte chunk, and many chunks map to the same
                        // integer percent, so only a change is drawn: with lastPercent 41, a
                        // message at 41 is skipped and one at 42 redraws.
                        if (curPercent - lastPercent >= 1 || curPercent == 100) {
                            lastPercent = curPercent;
                            if (notificationManager != null && notification != null) {
                                Log.i("download", "curPercent=" + curPercent);
                                // The bar's maximum is 100, so curPercent is drawn as a
                                // percentage.
                                notification.contentView.setProgressBar(R.id.downProgress, 100, curPercent, false);
                                notificationManager.notify(NOTIFY_ID, notification);
                            }
                        }
                    }
                    break;
            }

        }
    };

    @Override
    protected String getPageTitle() {
        return "设置";
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        // Cache that keeps the three toggle values as "1"/"0" strings.
        mACache = ACache.get(mContext);
        linChangePassword = (LinearLayout) findViewById(R.id.layout_lin_1);
        linComment = (LinearLayout) findViewById(R.id.layout_lin_2);
        linMsg = (LinearLayout) findViewById(R.id.layout_lin_3);
        linVoice = (LinearLayout) findViewById(R.id.layout_lin_4);
        linShape = (LinearLayout) findViewById(R.id.layout_lin_5);
        linUpdate = (LinearLayout) findViewById(R.id.layout_lin_6);
        ivMsg = (ImageView) findViewById(R.id.view_image_1);
        ivVoice = (ImageView) findViewById(R.id.view_image_2);
        ivShape = (ImageView) findViewById(R.id.view_image_3);
        tvTip = (TextView) findViewById(R.id.view_text_1);
        tvLogout = (TextView) findViewById(R.id.view_text_commit);

        linChangePassword.setOnClickListener(this);
        linComment.setOnClickListener(this);
        linMsg.setOnClickListener(this);
        linVoice.setOnClickListener(this);
        linShape.setOnClickListener(this);
        linUpdate.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        tvTip.setText("");

        // Makes the three switch images match the current KdygConfig flags before the user touches
        // them.
        initIvs();
    }

    private void initIvs() {
        initIvMsg();
        initIvVoice();
        initIvShape();
    }

    private void initIvShape() {
        if (KdygConfig.IS_SHAPE) {
            ivShape.setImageResource(R.drawable.pic_open);
        } else {
            ivShape.setImageResource(R.drawable.pic_close);
        }
    }

    private void initIvVoice() {
        if (KdygConfig.IS_VOICE) {
            ivVoice.setImageResource(R.drawable.pic_open);
        } else {
            ivVoice.setImageResource(R.drawable.pic_close);
        }
    }

    private void initIvMsg() {
        if (KdygConfig.IS_MSG) {
            ivMsg.setImageResource(R.drawable.pic_open);
        } else {
            ivMsg.setImageResource(R.drawable.pic_close);
        }
    }

    @Override
    public void onClick(View v) {
        String value;
        switch (v.getId()) {
            case R.id.layout_lin_1:
                StartActivityUtils.startChangeMyPsw(mContext);
                break;

            case R.id.layout_lin_2:
                StartActivityUtils.startCommentQutionse(mContext);
                break;

            case R.id.layout_lin_3:
                // The flag is flipped in memory first, so initIvMsg draws the new state and the
                // stored string matches it; the other two toggles below follow the same steps.
                KdygConfig.IS_MSG = KdygConfig.IS_MSG ? false : true;
                if (KdygConfig.IS_MSG) {
                    value = "1";
                } else {
                    value = "0";
                }
                initIvMsg();
                mACache.put(Contants.ACACHE_IS_MSG, value);
                break;

            case R.id.layout_lin_4:
                KdygConfig.IS_VOICE = KdygConfig.IS_VOICE ? false : true;
                if (KdygConfig.IS_VOICE) {
                    value = "1";
                } else {
                    value = "0";
                }
                initIvVoice();
                mACache.put(Contants.ACACHE_IS_VOICE, value);
                break;

            case R.id.layout_lin_5:
                KdygConfig.IS_SHAPE = KdygConfig.IS_SHAPE ? false : true;
                if (KdygConfig.IS_SHAPE) {
                    value = "1";
                } else {
                    value = "0";
                }
                initIvShape();
                mACache.put(Contants.ACACHE_IS_SHAPE, value);
                break;

            case R.id.layout_lin_6:
                checkUpdate();
                break;

            case R.id.view_text_commit:
                Logout();
                break;
        }
    }

    /**
     * Sends the phone of Contants.user, so it needs a logged-in user, plus the push registration
     * id and type "1". Only an OK response clears the in-memory and cached user, finishes the
     * activities AppManager tracks, opens SignInActivity and then calls Contants.clear(); any
     * other response leaves the session unchanged.
     */
    private void Logout() {
        MyHttpUtils httpUtils = new MyHttpUtils(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Contants.user.getPhone());
        params.put("token", Contants.getRegId(mContext));
        params.put("type", "1");
        String url = HttpUrl.LOG_OUT;
        httpUtils.doPost(url, params, new MyHttpUtils.HttpCallback() {
            @Override
            public void over(ResponseModel response) {
                if (response.isOk()) {
                    Contants.user = null;
                    ACache.get(mContext).remove(Contants.ACACHE_USER);
                    Intent intent = new Intent(mContext, SignInActivity.class);
                    AppManager.getInstance().finishActivities();
                    startActivity(intent);
                    Contants.clear();
                }
            }
        }, true, true);
    }

    /**
     * Reads the UMENG_CHANNEL meta-data value before asking the server for a version; if the
     * package lookup throws NameNotFoundException, the trace is printed and no request is sent.
     */
    private void checkUpdate() {
        String channel;
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            getInfoFromServer(channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An APK that fails the signature check is deleted and reported as a failed update. Otherwise
     * it is handed to the system installer as an ACTION_VIEW of the file Uri with the APK MIME
     * type; NEW_TASK is added to the intent's flags.
     */
    protected void installApk(String filename) {
        File file = new File(filename);
        if (!hasMatchingSignature(file)) {
            file.delete();
            Toast.makeText(mContext, "更新失败", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }

    /**
     * Accepts the archive only if it parses, declares this app's package name, has at least one
     * signature, and its set of signatures equals the installed app's set. HashSet comparison
     * ignores order and duplicates, and Signature equality compares the signature bytes.
     */
    private boolean hasMatchingSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts type "4" to the version endpoint. A failed response shows a network-error toast, and a
     * response that parses to a null Version is treated as already up to date.
     */
    private void getInfoFromServer(String channel) {
        MyHttpUtils httpUtils = new MyHttpUtils(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "4");
        String url = HttpUrl.GET_VERSION;
        httpUtils.doPost(url, map, new MyHttpUtils.HttpCallback() {

            @Override
            public void over(ResponseModel response) {
                if (!response.isOk()) {
                    T.showShort(mContext, "网络异常");
                } else {
                    version = JSON.parseObject(response.getResponse().toString(),
                            Version.class);
                    if (version != null) {
                        checkVersion();
                    } else {
                        T.showShort(mContext, "已经是最新版本了");
                    }
                }
            }
        }, true, false);
    }

    /**
     * The server's versionId is parsed as an integer and compared with the installed versionCode.
     * For example, with vCode 12, "13" opens the download prompt, while "12" or "11" shows the
     * up-to-date toast. If parsing fails, serviceCode stays 0, so any installed code counts as
     * current.
     */
    protected void checkVersion() {
        int vCode;
        try {
            vCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Log.e("vCode", vCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        double serviceCode = 0;
        try {
            serviceCode = Integer.parseInt(version.getVersionId());
            Log.e("serviceCode", serviceCode + "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String content;
        if (vCode >= serviceCode) {
            content = "当前已是最新版本";
            T.showShort(this, content);
        } else {
            content = version.getVersionIntroduction();
            noticeDownLoad(content);
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap, titled with the version
     * introduction. Confirm starts the download from version.getUrl() unless isDownloading is set;
     * cancel only closes the dialog.
     */
    private void noticeDownLoad(String content) {
        LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(content);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!isDownloading) {
                    downloadApp(version.getUrl());
                } else {
                    Toast.makeText(mContext, "正在更新中", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * State is reset and the notification is built before the thread starts, so the first
     * DOWNLOADING message already finds notificationManager and notification set. Tapping the
     * notification opens MainActivity through the PendingIntent.
     */
    protected void downloadApp(String url) {
        isDownloading = true;
        lastPercent = 0;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        // 设置显示在手机最上边的状态栏的图标
        notification.icon = R.drawable.ic_launcher;

        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                SettingActivity.this, R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.tickerText = "开始更新";  // 通知首次出现在通知栏，带上升动画效果的

        //创建自定义View
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_version_update);    //自定义view界面通过这里显示
        notification.contentView.setTextViewText(R.id.downTipTxt, getResources().getString(R.string.app_name));
        // The bar starts at 30 and keeps that value until the first DOWNLOADING message with a
        // positive percent redraws it.
        notification.contentView.setProgressBar(R.id.downProgress, 100, 30, false);
        // 设置下载过程中，点击通知栏，回到主界面
        notification.contentIntent = contentIntent;

        //通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
        notificationManager.notify(NOTIFY_ID, notification);
        new DownloadAppThread(url).start();
    }

    /**
     * Runs the HTTP download off the main thread; every result reaches the UI only as a message to
     * handler.
     */
    class DownloadAppThread extends Thread {
        private String url;

        public DownloadAppThread(String url) {
            this.url = url;
        }

        /**
         * Ends by sending exactly one of DOWNLOAD_FINISH or DOWNLOAD_FAIL, with DOWNLOADING
         * messages before it while bytes arrive.
         */
        @Override
        public void run() {
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                }
                // The APK is saved under Contants.CACHE_DIR in the external storage root, and the
                // folder is created if it does not exist.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File savePath = new File(path, Contants.CACHE_DIR);
                Log.e("a", savePath.getPath());
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                int  fileSize = -1;
                Log.i("download", "version.getDownloadUrl()=" + url);
                URL downUrl = new URL(url);
                String fileName = new File(downUrl.getFile()).getName();
                if (TextUtils.isEmpty(fileName)) {
                    fileName = UUID.randomUUID().toString() + ".apk";
                }
                downAPKFile = new File(savePath, fileName);
                Log.e("ddfile", downAPKFile.getAbsolutePath());
                // Any earlier file with the same name is removed before writing the new one.
                if (downAPKFile.exists())
                    downAPKFile.delete();

                downAPKFile = new File(savePath, fileName);
                conn = (HttpURLConnection) downUrl.openConnection();//打开url的连接
                // getContentLength returns -1 when the server sends no length, and that case or a
                // zero length is reported as a failure without reading the body.
                fileSize = conn.getContentLength();//获取文件大小
                if (fileSize > 0) {// 如果文件大小大于0 则代表有文件
                    fos = new FileOutputStream(downAPKFile);//输出流
                    bis = new BufferedInputStream(conn.getInputStream());//输入流
                    byte[] buffer = new byte[1024];//读取的buffer
                    int len = 0;
                    int total = 0;
                    // Each read appends up to 1024 bytes and reports the running total; with
                    // fileSize 2048, the first full chunk reports total 1024, and the loop stops
                    // when read returns -1 at end of stream.
                    while ((len = bis.read(buffer)) > 0) {//对读取的文件大小 是否为>0
                        fos.write(buffer, 0, len);//在输出流中写入buffer
                        total += len;//累加 读取的文件大小
                        downloading(new DownloadProgress(fileSize, total ));
                    }
                    downloadFinish();
                } else handler.sendEmptyMessage(DOWNLOAD_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            } finally {
                //下载完成以后关闭输入输出流
                try {
                    // Errors while closing are swallowed by the empty catch, so they never add a
                    // failure message after the result has been sent.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (fos != null) {
                        fos.flush();//清除HTTPOutputStream的缓冲
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Passes the saved file's absolute path in msg.obj for installApk.
         */
        public void downloadFinish() {
            Message msg = handler.obtainMessage();
            msg.what = DOWNLOAD_FINISH;
            msg.obj = downAPKFile.getAbsolutePath();
            Log.e("down file", downAPKFile.getAbsolutePath());
            handler.sendMessage(msg);
        }

        /**
         * Sends one message per chunk; the handler decides whether a redraw is needed.
         */
        public void downloading(DownloadProgress downloadProgress) {
            Message msg = handler.obtainMessage();
            msg.what = DOWNLOADING;
            msg.obj = downloadProgress;
            handler.sendMessage(msg);
        }

    }
}
