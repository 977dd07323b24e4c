/*
 * Shows an update notice whose title and web page come from a board model, and on confirm
 * downloads a file and opens it as an Android package install. setInfoModel must run before show,
 * since it fills the title and starts the page, and before the confirm tap, since the download
 * reads its base URL and file name from it. Retrofit fetches the file while a progress handler
 * updates a horizontal ProgressDialog in whole megabytes. The body is written under external
 * storage and then handed to an ACTION_VIEW intent, and errors go to downloadFailed.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.download.DownloadApi;
import com.belvitec.innotechgamesdk.download.DownloadProgressHandler;
import com.belvitec.innotechgamesdk.download.ProgressHelper;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.BoardInfoModel;
import com.belvitec.innotechgamesdk.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownLoadUpdateNoticeDialog implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private TextView confirmView;
    private View rootView;
    private Dialog dialog;
    private ImageView spinnerView;
    private AnimationDrawable spinner;
    private BoardInfoModel infoModel;
    private IInnotechSDKLoginListener loginListener;
    private WebView webView;

    /**
     * Builds the views and the dialog at once; the notice text arrives later through setInfoModel.
     */
    public DownLoadUpdateNoticeDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_download_update_notice, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        webView = (WebView) rootView.findViewById(R.id.webView);
        spinnerView = (ImageView) rootView.findViewById(R.id.iv_spinner);
        spinner = (AnimationDrawable) spinnerView.getBackground();
        confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);

        if (infoModel != null) {
            if (!TextUtils.isEmpty(infoModel.getBoard_title())) {
                titleView.setText(infoModel.getBoard_title());
                if (!TextUtils.isEmpty(infoModel.getBoard_title_color())) {
                    titleView.setTextColor(Color.parseColor("#" + infoModel.getBoard_title_color()));
                }
            }
            if (!TextUtils.isEmpty(infoModel.getBoard_content())) {
                initWeb(infoModel.getBoard_content());
            }
        }

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //使得点击对话框外部不消失对话框
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window takes 80% of the screen in each direction, e.g. a 1080 x 1920 screen gives
        // 864 x 1536.
        lp.width = (int) (Utils.getScreenWidth(context) * 0.8);
        lp.height = (int) (Utils.getScreenHeight(context) * 0.8);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Loads the board content as a URL. Links the page follows are loaded in this same WebView,
     * because returning true keeps them from going to an external browser.
     */
    private void initWeb(String url) {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用WebView加载显示url
                view.loadUrl(url);
                // 返回true
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // 使能JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 使能不支持缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // This second setCacheMode call replaces the first, so pages load without the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //添加load不出 show样纱出的问题
        webView.setWebChromeClient(new WebChromeClient() {
            // The spinner runs while the page loads and is hidden once progress reaches 100, when
            // the page is also made fully opaque.
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    spinner.stop();
                    spinnerView.setVisibility(View.GONE);
                    webView.setAlpha(1);
                } else {
                    spinner.start();
                }
            }
        });

    }

    private void retrofitDownload() {
        //这里的dialog也是进度显示用到的一个dialog
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // The two placeholders receive progress and max, which the handler sets in whole
        // megabytes.
        progressDialog.setProgressNumberFormat("%1d MB/%2d MB");
        progressDialog.setTitle(context.getString(R.string.uh_download));
        progressDialog.setMessage(context.getString(R.string.uh_downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Both the base URL and the file path come from infoModel, so it must be set before the
        // confirm tap.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(infoModel.getBaseUrl())
                .client(ProgressHelper.addProgress(null)
                        .build())
                .build();
        DownloadApi request = retrofit.create(DownloadApi.class);
        //这里加listener是为了显示进度用到
        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                Log.e("是否在主线程中运行", String.valueOf(Looper.getMainLooper() ==
                        Looper.myLooper()));
                Log.e("onProgress", String.format("%d%% done\n", (100 * bytesRead) /
                        contentLength));
                Log.e("done", "--->" + String.valueOf(done));
                //这里的dialog也是进度的显示用到的
                progressDialog.setMax((int) (contentLength / 1024 / 1024));
                progressDialog.setProgress((int) (bytesRead / 1024 / 1024));
                // The progress dialog closes here when the stream finishes; the success path of
                // the response callback does not close it.
                if (done) {
                    //完成
                    progressDialog.dismiss();
                }
            }
        });

        Call<ResponseBody> call = request.retrofitDownload(infoModel.getUrlName());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                InputStream inputStream = null;
                BufferedInputStream bis = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // A non-2xx status is raised as an IOException, so it takes the same failure
                    // path as a write error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Download failed: HTTP " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    File baseDir = Environment.getExternalStorageDirectory();
                    File file = new File(baseDir, infoModel.getUrlName());
                    // Rejects names that resolve outside the storage root, such as "../x.apk",
                    // before any file is opened.
                    if (!isInsideDirectory(baseDir, file)) {
                        throw new IOException("Invalid file name: " + infoModel.getUrlName());
                    }
                    fileOutputStream = new FileOutputStream(file);
                    bis = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((len = bis.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        fileOutputStream.flush();
                    }
                    fileOutputStream.close();
                    bis.close();
                    inputStream.close();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Needed because context may not be an Activity, and starting an activity from
                    // a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String path = Environment.getExternalStorageDirectory() + File.separator +
                            infoModel.getUrlName();
                    // Opens the saved file with the package-archive MIME type so the system
                    // installer handles it.
                    intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadFailed(progressDialog);
                } finally {
                    // Closes the streams again so a failure partway through still releases them;
                    // closing an already closed stream does nothing.
                    try {
                        if (bis != null) bis.close();
                        if (inputStream != null) inputStream.close();
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadFailed(progressDialog);
            }
        });

    }

    /**
     * Closes the progress and tells the player, on the main thread whichever thread the call
     * answered on; the notice stays for another try.
     */
    private void downloadFailed(final ProgressDialog progressDialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.uh_error_download), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the added separator stops a sibling
     * such as "/data2" from matching base "/data". For example, base "/storage/emulated/0" with
     * name "../1/a.apk" resolves to "/storage/emulated/1/a.apk" and returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            retrofitDownload();
        }
    }

    /**
     * infoModel must not be null. The title color is stored without '#', e.g. "FF8800" becomes
     * "#FF8800", and Color.parseColor throws on text it cannot read. The content string is loaded
     * as a URL.
     */
    public DownLoadUpdateNoticeDialog setInfoModel(BoardInfoModel infoModel) {
        this.infoModel = infoModel;
        if (!TextUtils.isEmpty(infoModel.getBoard_title())) {
            titleView.setText(infoModel.getBoard_title());
            if (!TextUtils.isEmpty(infoModel.getBoard_title_color())) {
                titleView.setTextColor(Color.parseColor("#" + infoModel.getBoard_title_color()));
            }
        }
        if (!TextUtils.isEmpty(infoModel.getBoard_content())) {
            initWeb(infoModel.getBoard_content());
        }
        return this;
    }

    /**
     * Returns the Dialog so callers can keep it as ConstantsValues.loginDialog.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
