/*
 * Offers an app update in a dialog, downloads the package, checks it and hands it to the system
 * installer. The constructor builds an OkHttp client wrapped by ProgressManager and registers a
 * progress listener for the update URL. The confirm button in showDownloadDialog then starts
 * downloadStart on a worker thread, which streams bytes into a file under the app's external
 * Download directory. While bytes arrive, the listener updates the bar and size text; it writes to
 * views that only showDownloadDialog creates, so the dialog must be shown before a download
 * reports progress. A finished task posts DOWNLOAD_FINISH, whose installApk checks package name
 * and signatures; failures post DOWNLOAD_ERROR, which offers a retry.
 */
package com.belverio.h5application.utils.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.belverio.h5application.BuildConfig;
import com.belverio.h5application.MyApp;
import com.belverio.h5application.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NewUpdateManager {

    private Context mContext;

    //版本信息
    VersionBean appUpdate;

    //2普通更新，3强制更新
    private int type;

    //进度条
    private ProgressBar progressBar;

    //当前的文件大小
    private TextView tvCurrentSize;
    //进度显示
    private TextView tvProgress;

    private TextView tvUpdateBackground;

    private TextView tv_content;

    //下载保存路径
    private String mSavePath;
    //记录进度条数量
    private int progress;
    //是否取消更新
    private boolean cancelUpdate = false;
    final int REQUEST_WRITE = 1;


    private boolean backstageUpdate = false;
    private int ispush = 1;

    private LinearLayout progressLayout;
    private View lineView;

    private static final String TAG = "UpdateManager";
    /**
     * Message codes read by mHandler; DOWNLOAD_FINISH comes from the listener when a task
     * finishes, and DOWNLOAD_ERROR comes from onError or from installApk when the signatures do
     * not match.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 3;
    //用户apk任务信息对象
    private ProgressInfo mLastDownloadingInfo;
    //已通知安装的任务id
    private long mInstallNotifiedId = -1;
    //下载对话框
    private Dialog mDownloadDialog;

    private OkHttpClient mOkHttpClient;
    private Uri uri;

    /**
     * Built once per manager and reused by installApk, so the file that is written and the file
     * that is installed are the same only while both use this name and the same Download
     * directory.
     */
    private String fileName;

    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that builds this
     * manager, so that thread must have a Looper, normally the main one; the dialog views are then
     * changed on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    //设置进度条
                    progressBar.setProgress(progress);
                    tvProgress.setText("正在下载" + progress + "%");
                    break;
                case DOWNLOAD_FINISH:
                    //安装文件
                    installApk();
                    break;
                case DOWNLOAD_ERROR:
                    progressBar.setProgress(0);
                    tvProgress.setText("更新失败，请检查网络状况后重试");
                    //显示按钮以便重试
                    mDownloadDialog.findViewById(R.id.ll_tv).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    public NewUpdateManager(Context context, VersionBean appUpdate, int type) {
        this.mContext = context;
        this.appUpdate = appUpdate;
        this.type = type;
        // The millisecond timestamp gives each manager its own file, e.g.
        // "<app_name>_1.0.3_<millis>.apk", so a new download never writes over an earlier file.
        this.fileName = mContext.getResources().getString(R.string.app_name) + "_" + appUpdate.getVersion() + "_" + System.currentTimeMillis()+".apk";
        initHttpClient();
    }

    private void initHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15,TimeUnit.SECONDS);
            builder.readTimeout(15,TimeUnit.SECONDS);
            builder.writeTimeout(30,TimeUnit.SECONDS);
            // ProgressManager wraps the builder so that responses for URLs with a registered
            // listener report progress; the listener below is keyed by the same URL that
            // downloadApk later requests, so the two must stay equal.
            mOkHttpClient = ProgressManager.getInstance().with(builder).build();
            ProgressManager.getInstance().addResponseListener(appUpdate.getUrl(), getDownloadListener());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showDownloadDialog() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams") View v = mInflater.inflate(R.layout.pop_update_progress, null);
        progressBar = v.findViewById(R.id.progress_bar);
        tvCurrentSize = v.findViewById(R.id.tv_current_size);
        tvProgress = v.findViewById(R.id.tv_progress);
        lineView = v.findViewById(R.id.line);
        tvUpdateBackground = v.findViewById(R.id.tv_update_background);
        progressLayout = v.findViewById(R.id.progress_layout);
        tv_content = v.findViewById(R.id.tv_content);
        LinearLayout llMain = v.findViewById(R.id.llMain);
        TextView tvCancel = v.findViewById(R.id.tvCancel);
        TextView tvSure = v.findViewById(R.id.tvSure);
        LinearLayout llTv = v.findViewById(R.id.ll_tv);
        TextView tvVersionName = v.findViewById(R.id.tv_version_name);
        // The card is 70% of the default display width; on a 1080-pixel display it is 756 pixels,
        // with height set by content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        llMain.setLayoutParams(layoutParams);
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_content.setText(appUpdate.getMessage());
        tvVersionName.setText("V" + appUpdate.getVersion());

        mDownloadDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDownloadDialog.setContentView(v);
        // The back key and outside touches do not close the dialog; only the cancel and background
        // buttons do, and type 3 hides both.
        mDownloadDialog.setCancelable(false);

        // Type 2 shows the cancel and background buttons; type 3 hides them and the divider. Any
        // other value keeps the visibility set in the layout.
        switch (type) {
            case 2:
                //更新下载界面
                llTv.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                tvUpdateBackground.setVisibility(View.VISIBLE);
                break;
            case 3:
                //强制更新界面
                lineView.setVisibility(View.GONE);
                llTv.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
                tvUpdateBackground.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消更新
                mDownloadDialog.dismiss();
            }
        });
        // Only closes the dialog; the worker thread and the progress listener are not stopped.
        tvUpdateBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadDialog.dismiss();
            }
        });

        // The buttons are hidden before the download starts, so the same dialog cannot start a
        // second download while one runs. A failure shows them again for a retry.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //立即更新
                tvVersionName.setVisibility(View.GONE);
                llTv.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);

                downloadApk();
            }
        });

        mDownloadDialog.show();
    }

    private void downloadApk() {
        downloadStart(appUpdate.getUrl());
    }


    /**
     * The listener is registered in initHttpClient, before any dialog exists, and outlives
     * dismissal of the dialog.
     */
    private ProgressListener getDownloadListener() {
        return new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                // The first callback seeds the tracked task. After that a lower id is dropped and
                // a higher id takes over; e.g. after id 7 is seen, a late callback for id 5
                // returns early, so the bar does not jump back.
                if (mLastDownloadingInfo == null) {
                    mLastDownloadingInfo = progressInfo;
                }
                //回调可能乱序,按id过滤旧任务,避免出现进度回滚
                if (progressInfo.getId() < mLastDownloadingInfo.getId()) {
                    return;
                } else if (progressInfo.getId() > mLastDownloadingInfo.getId()) {
                    mLastDownloadingInfo = progressInfo;
                }
                // The percent comes from the tracked task, while the size text below uses the
                // callback's own byte counts.
                progress = mLastDownloadingInfo.getPercent();
                progressBar.setProgress(progress);
                tvProgress.setText("正在下载" + progress + "%");

                String currentSize = sizeFormatNum2String(progressInfo.getCurrentbytes());
                String totalSize = sizeFormatNum2String(progressInfo.getContentLength());
                tvCurrentSize.setText(currentSize + "/" + totalSize);

                Log.d(TAG, "--Download-- " + progress + " %  " + mLastDownloadingInfo.getSpeed() + " byte/s  " + mLastDownloadingInfo.toString());
                // Install is posted through mHandler, not run inline, and once for each finished
                // task, though the task may keep reporting finish.
                if (mLastDownloadingInfo.isFinish() && mInstallNotifiedId != mLastDownloadingInfo.getId()) {
                    // Recording the id before posting means a later finish report for the same
                    // task is ignored, while a retry with a new id can still install.
                    mInstallNotifiedId = mLastDownloadingInfo.getId();
                    Log.d(TAG, "--Download-- finish");
                    //通知安装
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            }

            @Override
            public void onError(long id, Exception e) {
                // Errors are not filtered by id, so an error from any task on this URL resets the
                // bar and shows the buttons.
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        };
    }

    /**
     * 文件大小格式化
     */
    public static String sizeFormatNum2String(long s) {
        double raw = s;
        // Only sizes above 1 MiB use M; e.g. 1,572,864 bytes gives 1.50M, while exactly 1,048,576
        // bytes stays in KB as 1024.00KB and 512 bytes gives 0.50KB.
        if (raw > 1024 * 1024) {
            raw = raw / (1024 * 1024);
            return String.format("%.2f", raw) + "M";
        } else {
            raw = raw / 1024;
            return String.format("%.2f", raw) + "KB";
        }
    }

    /**
     * execute() blocks until the response arrives, so the request and the copy run on a new thread
     * rather than the caller's.
     */
    private void downloadStart(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(url).build();
                    // ProgressManager observes this response body as it is read, so the copy loop
                    // below is what drives the progress callbacks.
                    InputStream in = mOkHttpClient.newCall(request).execute().body().byteStream();
                    File file = MyApp.INSTANCE.getExternalFilesDir("Download");
                    File apkFile = new File(file.getAbsolutePath(), fileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    BufferedInputStream bis = new BufferedInputStream(in);
                    byte[] buffer = new byte[1024];//缓冲区
                    int len;
                    //将下载好的数据存到file里面
                    while ((len = bis.read(buffer)) != -1 && !cancelUpdate) {
                        // The loop ends at end of stream or once cancelUpdate is true, copying at
                        // most 1024 bytes per pass.
                        bos.write(buffer, 0, len);
                    }
                    // The buffered stream is flushed before closing so that the last partial
                    // buffer reaches the file before install is posted.
                    bos.flush();
                    bos.close();
                    fos.flush();
                    fos.close();
                    bis.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Routes the failure to the listener's onError for this URL, which posts
                    // DOWNLOAD_ERROR so the retry buttons appear.
                    ProgressManager.getInstance().notifyOnErorr(url, e);
                }
            }
        }).start();
    }


    /**
     * 安装APK文件
     */
    private void installApk() {
        // If the file is absent the method returns with no message, so the dialog stays on the
        // progress view.
        File apkfile = new File(MyApp.INSTANCE.getExternalFilesDir("Download"), fileName);
        if (!apkfile.exists()) {
            return;
        }
        // A package whose name or signers differ from the running app is not offered for install;
        // the error view is shown instead.
        if (!hasSameSigner(apkfile)) {
            mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(mContext, BuildConfig.APP_File_Provider, apkfile);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(installIntent);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean hasSameSigner(File apk) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package, and
            // that case is rejected below.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Throws NameNotFoundException only if the running package is not found, and that case
            // returns false.
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing sets ignores the order and any repeats of signatures; e.g. signers {A, B}
            // match {B, A}, but {A} does not match {A, B}.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
