/*
 * Full-screen viewer for the image that App holds as the current selection, with zoom,
 * swipe-to-close, sharing, saving and setting as wallpaper. onStart reads the image from App once,
 * and initView shows it either from App's cached drawable or through Glide, then attaches the
 * PhotoViewAttacher whose taps toggle the bottom bar. Download and wallpaper clicks pass through
 * the runtime storage permission, carrying the action type as the request code, into
 * downloadByType. That method builds a DownloadImage, which either finds the file already saved or
 * queues a request on the shared ThinDownloadManager and answers its callbacks with a progress
 * dialog and snackbars. barHidden and snackbarShowed are shared by the tap handler and the
 * snackbar callbacks, so taps do not move the bar while a snackbar is up.
 */
package com.dalnoria.frame.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnoria.frame.App;
import com.dalnoria.frame.Objects.Image;
import com.dalnoria.frame.R;
import com.dalnoria.frame.utils.AnimUtils;
import com.dalnoria.frame.utils.FileUtils;
import com.dalnoria.frame.utils.SharedPreferencesUtils;
import com.dalnoria.frame.utils.SwipeBackLayout;
import com.dalnoria.frame.utils.TypefaceUtils;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.text.DecimalFormat;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoActivity extends AppCompatActivity implements SwipeBackLayout.OnSwipeListener {
    /**
     * These action types go to downloadByType and also serve as permission request codes, so
     * onRequestPermissionsResult knows which action to resume.
     */
    private static final int DOWNLOAD = 0;
    private static final int WALLPAPER = 1;
    /**
     * This only selects the case inside requestPermission. It is not the request code sent to the
     * system.
     */
    private static final int PERMISSION_STORAGE = 1;
    @BindView(R.id.linear_layout)
    RelativeLayout mLinearLayout;
    @BindView(R.id.text_name)
    TextView mTextName;
    @BindView(R.id.bottom_layout)
    LinearLayout mBottomLayout;
    @BindView(R.id.text_download)
    TextView mTextDownload;
    @BindView(R.id.text_share)
    TextView mTextShare;
    @BindView(R.id.text_wallpaper)
    TextView mTextWallpaper;
    AnimationSet animation;
    private Image imageModel;
    private PhotoViewAttacher mAttacher; // zoom function provider.
    private SwipeBackLayout swipeBackLayout;
    /**
     * There is one manager per activity, and every DownloadImage queues on it. The progress
     * dialog's dismiss listener cancels all of its requests, and onDestroy releases it.
     */
    private ThinDownloadManager manager;
    /**
     * Guards onStart so the model and views are set up only the first time, not on each return to
     * the foreground.
     */
    private boolean started = false;
    /**
     * Formats the megabyte counts in onProgress with exactly two decimals.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * barHidden is true while a photo tap has hidden the bottom bar. snackbarShowed is true while
     * a result snackbar is up.
     */
    private boolean barHidden = false;
    private boolean snackbarShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);
        // Registers with App, because DownloadImage later asks App.getLatestActivity for the
        // activity that hosts its snackbars and dialog. onDestroy calls removeActivity.
        App.getInstance().addActivity(this);
        manager = new ThinDownloadManager();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The shared-element enter transition waits until the decor view is about to draw, so
            // it starts with the layout in place.
            postponeEnterTransition();
            final View decor = getWindow().getDecorView();
            decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed first so the postponed transition is started only
                    // once, not on every later draw.
                    decor.getViewTreeObserver().removeOnPreDrawListener(this);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        startPostponedEnterTransition();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            // initModel must run before initView, which reads imageModel for the image URL and the
            // photographer name.
            initModel(); // get the selected image from App.
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAttacher != null) {
            // Re-syncs the zoom matrix with the current drawable and view size when the activity
            // comes back.
            mAttacher.update();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity();
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        manager.release();
    }

    @Override
    public void onBackPressed() {
        // The zoom attacher is released and the bar hidden after finishing has already begun.
        super.onBackPressed();
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        // hide bottom_layout.
        mBottomLayout.setVisibility(View.GONE);
    }

    public void initView() {
        // For status bar colour
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.activity_photo_swipeBackLayout);
        // SwipeBackLayout asks canSwipeBack before a swipe starts and reports a completed swipe to
        // onSwipeFinish.
        swipeBackLayout.setOnSwipeListener(this);

        final ImageView photoImage = (ImageView) findViewById(R.id.activity_photo_image);
        // A drawable cached in App is shown at once and gets zoom immediately. Otherwise Glide
        // loads the regular-size URL, and zoom is attached only when the image is ready.
        if (App.getInstance().getDrawable() != null) {
            photoImage.setImageDrawable(App.getInstance().getDrawable());
            attachPhotoView(photoImage);// for zoom.
        } else {
            Glide.with(this)
                    .load(imageModel.getUrls_regular())
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves error handling to Glide. attachPhotoView is
                            // not called, so the image gets no zoom and the bar is never animated
                            // in.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            attachPhotoView(photoImage);
                            // Returning false lets Glide still set the drawable into photoImage as
                            // usual.
                            return false;
                        }
                    })
                    .into(photoImage);
        }
        // set username.
        mTextName.setText(imageModel.getTakenBy());
        // The photographer name and the three action labels share the same typeface.
        TypefaceUtils.setTypeface(this, mTextName);
        TypefaceUtils.setTypeface(this, mTextDownload);
        TypefaceUtils.setTypeface(this, mTextShare);
        TypefaceUtils.setTypeface(this, mTextWallpaper);
    }

    public void attachPhotoView(ImageView photoImage) {
        // Each call creates a new attacher, replacing the one held before.
        mAttacher = new PhotoViewAttacher(photoImage);
        if (mAttacher != null) {
            mAttacher.setZoomable(true); // zoom-able.
            mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mAttacher.update();
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Taps are ignored while a snackbar is up, because the snackbar callbacks move
                    // the bar themselves. Otherwise each tap flips the bar between hidden and
                    // shown.
                    if (snackbarShowed==false) {
                        if (!barHidden) {
                            AnimUtils.animHideToBottom(mBottomLayout);
                            barHidden = true;
                        } else {
                            AnimUtils.animInitShow(mBottomLayout, 0);
                            barHidden = false;
                        }
                    }
                }

                public void onOutsidePhotoTap() {

                }
            });
            // The bar is animated in only here, so it appears once a photo is in place, whether
            // from the cache or after a successful load.
            AnimUtils.animShow(mBottomLayout);
        }
    }

    // fade-in animation.
    public void fade() {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(1000);
        animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
    }

    private void initModel() {
        // The image selected elsewhere and stored in App. initView, share and the download actions
        // all read it.
        imageModel = App.getInstance().getImage();
    }

    @Override
    public boolean canSwipeBack(int dir) {
        // Whether a swipe in direction dir may start is decided by SwipeBackLayout from the state
        // of mLinearLayout.
        return SwipeBackLayout.canSwipeBack(mLinearLayout, dir);
    }

    @Override
    public void onSwipeFinish(int dir) {
        // Lollipop and later run the reverse shared-element transition. Older versions finish with
        // a slide chosen by direction: -1 slides out to the bottom and 1 to the top, and any other
        // value keeps the default exit animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            finishAfterTransition();
        }else {
            finish();
            switch (dir) {
                case -1:
                    overridePendingTransition(0, R.anim.activity_slide_out_bottom);
                    break;
                case 1:
                    overridePendingTransition(0, R.anim.activity_slide_out_top);
                    break;
            }
        }
    }

    @OnClick(R.id.image_download)
    public void download() {
        // Before Android 6.0 storage permission is granted at install time, so the action runs
        // directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            downloadByType(DOWNLOAD);
        }else {
            requestPermission(PERMISSION_STORAGE,DOWNLOAD);
        }
    }

    @OnClick(R.id.image_wallpaper)
    public void wallpaper() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            downloadByType(WALLPAPER);
        }else {
            requestPermission(PERMISSION_STORAGE,WALLPAPER);
        }
    }

    @OnClick(R.id.image_share)
    public void share() {
        // Shares the value of getUrls_unplash as plain text through the system chooser; nothing is
        // downloaded.
        String shareBody = imageModel.getUrls_unplash();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_link)));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission(int permissionCode, int type) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            switch (permissionCode) {
                case PERMISSION_STORAGE:
                    // The action type, not permissionCode, is sent as the request code so the
                    // result callback can resume the right action. When permission is already
                    // held, the action runs at once and no callback follows.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
                    }else {
                        downloadByType(type);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        // Walks the returned permissions alongside grantResult. If the request was interrupted,
        // both arrays can be empty and nothing runs. For example, request code 1 with a grant runs
        // downloadByType(WALLPAPER).
        for(int i=0; i< permission.length; i++){
            switch (permission[i]){
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if(grantResult[i] == PackageManager.PERMISSION_GRANTED){
                        downloadByType(requestCode);
                    }else {
                        Toast.makeText(this,getString(R.string.feedback_need_permission),Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * If a file for this image and quality exists, nothing is fetched: DOWNLOAD offers to set it
     * and WALLPAPER sets it at once. Otherwise the request, made only when the download folder
     * exists, is queued, and the result arrives in the DownloadImage callbacks.
     */
    public void downloadByType(int downloadType) {
        // A fresh DownloadImage is made for each call. prepare may already show the progress
        // dialog before the request is queued.
        final DownloadImage downloadImage = new DownloadImage();
        downloadImage.prepare(imageModel, downloadType);
        if(downloadImage.isDownloaded){
            switch (downloadType) {
                case DOWNLOAD:
                    // The snackbar is attached to the content view of App's latest activity rather
                    // than to a view of this class.
                    Activity activity = App.getInstance().getLatestActivity();
                    // show for the Snackbar.
                    Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                            activity.getResources().getString(R.string.wallpaper_already_downloaded),
                            Snackbar.LENGTH_INDEFINITE).setAction(activity.getResources().getString(R.string.set), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            App.getInstance().wallpaperIntent(downloadImage.imageId);
                        }
                    }).setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            // Bringing the bar back and clearing the flag lets photo taps toggle
                            // the bar again.
                            AnimUtils.animInitShow(mBottomLayout,0);
                            snackbarShowed = false;
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {
                            super.onShown(snackbar);
                            // The bar is hidden for as long as the snackbar is shown.
                            AnimUtils.animHideToBottom(mBottomLayout);
                        }
                    });
                    App.getInstance().snackbarInterface(snackbar,activity);
                    snackbar.show();
                    // Set right after show(), so photo taps stop toggling the bar until
                    // onDismissed clears the flag.
                    snackbarShowed = true;
                    break;
                case WALLPAPER:
                    App.getInstance().wallpaperIntent(downloadImage.imageId);
                    break;
            }
        }else if (downloadImage.request != null) {
            // Queued on the shared manager. Progress, completion and failure arrive on this
            // DownloadImage.
            manager.add(downloadImage.request);
        }
    }

    /**
     * One download attempt: builds the request and the progress dialog, and receives the manager's
     * callbacks. prepare(...) must be called before isDownloaded, imageId or request is read.
     */
    public class DownloadImage implements DownloadStatusListenerV1 {
        DownloadRequest request;
        Uri downloadUri;
        int downloadType;
        String imageId;
        Image image;
        MaterialDialog dialog;
        /**
         * Stays false when the download folder cannot be created; request is then also left null.
         */
        boolean isDownloaded = false;

        public void prepare(Image image, int downloadType) {
            // The key of the saved file is the image id plus the chosen quality. For example, id
            // "ab12" with quality "Full" gives "ab12-Full", stored as DOWNLOAD_PATH +
            // "ab12-Full.jpg", so the same image at another quality is a separate file.
            imageId = image.getImageId() + "-" + SharedPreferencesUtils.readDownloadQuality(PhotoActivity.this);
            // When the folder cannot be created, nothing is set, and downloadByType neither offers
            // the file nor queues a request.
            if (FileUtils.createDownloadPath(App.getInstance())) {
                if (FileUtils.isFileExist(imageId)) { // 文件是否存在
                    this.image = image;
                    isDownloaded = true;
                }else {
                    isDownloaded = false;
                    Activity activity = App.getInstance().getLatestActivity(); // get the last Activity.
                    // destination of the downloaded file.
                    Uri fileUri = Uri.parse(App.DOWNLOAD_PATH + imageId + ".jpg");
                    // Quality "Full" downloads getUrls_full, and any other stored value downloads
                    // getUrls_raw.
                    if (SharedPreferencesUtils.readDownloadQuality(PhotoActivity.this).equals("Full")) {
                        downloadUri = Uri.parse(image.getUrls_full());
                    } else {
                        downloadUri = Uri.parse(image.getUrls_raw());
                    }
                    request = new DownloadRequest(downloadUri)
                            .setDestinationURI(fileUri)
                            .setPriority(DownloadRequest.Priority.HIGH)
                            .setStatusListener(this);
                    this.image = image;
                    this.downloadType = downloadType;
                    Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Courier.ttf");
                    // The dialog is shown as soon as the request is built, before downloadByType
                    // queues it. progress(false, 100) makes it a determinate bar running from 0 to
                    // 100.
                    dialog = new MaterialDialog.Builder(PhotoActivity.this)
                            .progress(false, 100)
                            .typeface(typeface, typeface)
                            .widgetColor(App.getInstance().getLatestActivity().getResources().getColor(R.color.colorDark))
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // Any dismissal cancels every request in the manager, not only
                                    // this one. That includes the dismiss calls in
                                    // onDownloadComplete and onDownloadFailed.
                                    manager.cancelAll();
                                }
                            }).canceledOnTouchOutside(false)
                            .title(activity.getResources().getString(R.string.downloading))
                            .negativeColor(activity.getResources().getColor(R.color.colorDark))
                            .negativeText(activity.getResources().getString(R.string.cancel))
                            .show();
                }
            }
        }

        @Override
        public void onDownloadComplete(DownloadRequest downloadRequest) {
            dialog.dismiss();
            // These are the same outcomes as the already-saved case in downloadByType: DOWNLOAD
            // offers to set the file, and WALLPAPER sets it at once.
            switch (downloadType) {
                case DOWNLOAD:
                    Activity activity = App.getInstance().getLatestActivity();
                    // show for the Snackbar.
                    Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                            activity.getResources().getString(R.string.download_completed),
                            Snackbar.LENGTH_INDEFINITE).setAction(activity.getResources().getString(R.string.set), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            App.getInstance().wallpaperIntent(imageId);
                        }
                    }).setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            AnimUtils.animInitShow(mBottomLayout,0);
                            snackbarShowed = false;
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {
                            super.onShown(snackbar);
                            AnimUtils.animHideToBottom(mBottomLayout);
                        }
                    });
                    App.getInstance().snackbarInterface(snackbar,activity);
                    snackbar.show();
                    snackbarShowed = true;
                    break;
                case WALLPAPER:
                    App.getInstance().wallpaperIntent(imageId);
                    break;
            }
        }

        @Override
        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            dialog.dismiss();
            Activity activity = App.getInstance().getLatestActivity();
            // download failed.
            Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    activity.getResources().getString(R.string.download_failed),
                    Snackbar.LENGTH_INDEFINITE).setAction(activity.getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry goes through downloadByType again without the permission check. It
                    // builds a new DownloadImage, and imageId is recomputed from the current
                    // quality setting.
                    downloadByType(downloadType);
                }
            }).setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    AnimUtils.animInitShow(mBottomLayout,0);
                    snackbarShowed = false;
                }

                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                    AnimUtils.animHideToBottom(mBottomLayout);
                }
            });
            App.getInstance().snackbarInterface(snackbar,activity);
            snackbar.show();
            snackbarShowed = true;
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
            // progress is a percentage that fits the dialog's 0 to 100 bar.
            dialog.setProgress(progress);
            // Dividing by 1048576, the bytes in one MiB, turns 5242880 of 10485760 bytes into
            // "5.00 / 10.00 MB".
            String downloaded = df.format(downloadedBytes / 1048576.00);
            String total = df.format(totalBytes / 1048576.00);
            dialog.setContent(downloaded + " / " + total + " MB");
        }
    }
}
