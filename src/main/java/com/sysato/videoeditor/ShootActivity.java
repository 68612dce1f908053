/*
 * Records video in segments while the shoot button is held: each press starts a recorder part, and
 * each release stops it and marks a break point on the progress view. Progress callbacks enable
 * the done button from 5 seconds and start encoding on their own at 30 seconds. When encoding
 * ends, the recorder's callback sends a message through mHandler, and handleMessage opens
 * FilterActivity with the media object. The recorder is built on the first onResume, prepared
 * again on later resumes and released in onPause, while touching the preview focuses the camera
 * and a picked video can be imported through ImportVideoActivity.
 */
package com.sysato.videoeditor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.videoeditor.global.Constant;
import com.sysato.videoeditor.global.Setting;
import com.sysato.videoeditor.global.TCClickConstant;
import com.sysato.videoeditor.util.CommonUtil;
import com.sysato.videoeditor.util.VideoPickKitkatUtils;
import com.sysato.videoeditor.util.VideoPickUtils;
import com.sysato.videoeditor.widget.CameraPreview;
import com.sysato.videoeditor.widget.ShootBottom;
import com.sysato.videoeditor.widget.ShootFrameLayout;
import com.sysato.videoeditor.widget.ShootProgressView;
import com.bravovio.tcclick.TCClick;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 拍摄页面
 */
public class ShootActivity extends BaseActivity implements View.OnClickListener,
        ShootBottom.OnDeleteOrDoneVideoListener, ShootBottom.OnShootListener, ShootProgressView.OnTimePassed,
        MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnPreparedListener, MediaRecorderBase.OnEncodeListener {

    private static final String TAG = ShootActivity.class.toString();

    /**
     * Request code for the system video chooser opened by importVideo; onActivityResult treats any
     * successful result whose code is not REQUEST_CODE_IMPORT_VIDEO_EDIT as a picked video.
     */
    public static final int REQUEST_CODE_IMPORT_VIDEO = 998;

    /**
     * Request code for ImportVideoActivity; a successful result reloads mMediaObject from its
     * object file path.
     */
    public static final int REQUEST_CODE_IMPORT_VIDEO_EDIT = 997;

    // 录制时间的最小值
    public static final int RECORD_TIME_MIN = 5 * 1000;

    // 录制时间的最大值
    public static final int RECORD_TIME_MAX = 30 * 1000;

    private ImageButton ibtn_ShootClose;
    private ShootFrameLayout fl_Carmera;
    private ImageButton ibtn_ShootOrientation;
    private ImageButton ibtn_ShootTorch;

    private ShootBottom shootBottom;

    private TextView tv_LeftTime;
    private TextView tv_TotalTime;

    private ImageView iv_Foucs;
    /**
     * Pixel width of the focus image, used to offset the indicator so it sits around the touch
     * point.
     */
    private int foucsIvWidth;
    private Animation mFocusAnimation;
    private TextView mTv_Prompt;

    /**
     * Counts presses of the shoot button: the first press shows the second prompt and every later
     * press the fourth, while onUp shows the third prompt only when the count is exactly 1.
     */
    private int promptProcess;
    /**
     * Shown by doneVideo while encoding runs and dismissed by handleMessage for either outcome.
     */
    private ProgressDialog progress;

    private ShootProgressView progressView;

    /**
     * Holds the recorded parts and their durations; it is created by setOutputDirectory in
     * initMediaRecorder and replaced after an imported video has been edited.
     */
    private MediaObject mMediaObject;
    private MediaRecorderBase mMediaRecorder;
    private volatile boolean mStartEncoding;

    /**
     * Only tracks which torch icon is shown; the recorder flips its own flash mode on each tap.
     */
    private boolean isOpenTorch = false;

    private final int CAMERA_FACING_BACK = 0;
    private final int CAMERA_FACING_FRONT = 1;

    /**
     * Dismisses the encoding dialog first, whatever the message, then acts on HANDLE_COMPLETE or
     * HANDLE_ENCODE_FAILED as sent by the encode callbacks.
     */
    @Override
    protected void handleMessage(Message msg) {
        progress.dismiss();
        switch (msg.what) {
        case HANDLE_COMPLETE: {
            TCClick.event(TCClickConstant.SHOOT_COMPLETE_CLICK);
            Intent intent = new Intent(this, FilterActivity.class);
            // The extras this screen was started with are passed on to the filter screen with the
            // media object and its temp output path added; an empty bundle is used when there were
            // none.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null)
                bundle = new Bundle();
            bundle.putSerializable("extra_media_object", mMediaObject);
            bundle.putString("output", mMediaObject.getOutputTempVideoPath());
            intent.putExtras(bundle);
            // When RESULT_SHARE_FINISH comes back as the result code, onActivityResult passes it
            // up and closes this screen.
            startActivityForResult(intent, 100001);
            // After the first finished shoot the first-use prompt is turned off for later visits.
            Setting.setIsNeedShowShootPrompt(this, false);
            mTv_Prompt.setVisibility(View.GONE);
            break;
        }
        // A failed encode only shows a toast and the screen stays open.
        case HANDLE_ENCODE_FAILED:
            CommonUtil.Toast(R.string.record_video_transcoding_faild);
            break;
        }
    }

    // 是否展示闪光灯开关的变量
    private boolean isShowTorchToggle = false;

    // 是否展示切换摄像头按钮
    private boolean isShowSwitchCameraBtn;

    /**
     * A device that lacks the camera feature or reports zero cameras gets a toast and the screen
     * finishes before the keep-screen-on flag is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取屏幕宽度
        mWindowWidth = DeviceUtils.getScreenWidth(getApplicationContext());

        // 加载布局
        setContentView(R.layout.activity_shoot);

        // 判断设备是否有摄像头
        if (!getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)
                || Camera.getNumberOfCameras() == 0) {
            CommonUtil.Toast("This Device has not Camera");
            finish();
            return;
        }

        // 保持窗口常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initView() {
        // Dialog shown during encoding, built once here with the handling message.
        progress = CommonUtil.ProgressDialog(this, getResources().getString(R.string.handling),
                false);
        // 加载点阵字体
        Typeface mtypeface = Typeface.createFromAsset(getAssets(),
                "fonts/" + "DOTMATRI.TTF");
        tv_LeftTime = (TextView) findViewById(R.id.shoot_leftTime);
        tv_LeftTime.setTypeface(mtypeface);
        tv_TotalTime = (TextView) findViewById(R.id.shoot_totalTime);
        tv_TotalTime.setTypeface(mtypeface);

        ibtn_ShootClose = (ImageButton) findViewById(R.id.shoot_close);
        ibtn_ShootClose.setOnClickListener(this);

        ibtn_ShootTorch = (ImageButton) findViewById(R.id.shoot_torch);
        ibtn_ShootTorch.setOnClickListener(this);

        ibtn_ShootOrientation = (ImageButton) findViewById(R.id.shoot_orientation);
        ibtn_ShootOrientation.setOnClickListener(this);

        fl_Carmera = (ShootFrameLayout) findViewById(R.id.shoot_display);

        iv_Foucs = (ImageView) findViewById(R.id.shoot_focusing);

        preview = (CameraPreview) findViewById(R.id.shoot_camerapreview);
        preview.setOnTouchListener(mOnSurfaveViewTouchListener);

        // Only the bounds of the focus drawable are decoded, so no bitmap is allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.video_focus, options);

        // Scaled by half the screen density and rounded up: an outWidth of 100 at density 3.0
        // gives ceil(100 * 1.5) = 150.
        foucsIvWidth = (int) Math.ceil(options.outWidth
                * (CommonUtil.ObtainResolution().density / 2.0));

        progressView = (ShootProgressView) findViewById(R.id.shoot_progress);
        progressView.setOnTimePassedListener(this);

        mTv_Prompt = (TextView) findViewById(R.id.shoot_prompt);
        // The first-use prompt appears only while the setting asks for it.
        if (Setting.isNeedShowShootPrompt(this)) {
            mTv_Prompt.setVisibility(View.VISIBLE);
            mTv_Prompt.setText(R.string.shoot_prompt_first);
        } else {
            mTv_Prompt.setVisibility(View.GONE);
        }

        shootBottom = (ShootBottom) findViewById(R.id.shoot_bottom);
        shootBottom.setOnDeleteListener(this);
        shootBottom.setOnShootListener(this);
    }

    /**
     * With a flash, a single camera hides the switch button and shows the torch only if that
     * camera faces back, and two cameras show both; any other camera count leaves both flags false
     * and the buttons as laid out. Without a flash the torch is hidden and both flags keep their
     * false defaults.
     */
    @Override
    protected void initData() {

        // 是否支持闪光灯
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            // 当前设备是否有多个摄像头
            if (Camera.getNumberOfCameras() == 1) {
                isShowSwitchCameraBtn = false;
                // 当前只有一个摄像头（可能是前置）
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // 当前是前置摄像头
                    ibtn_ShootTorch.setVisibility(View.INVISIBLE);
                    isShowTorchToggle = false;
                } else {
                    // 当前是后置摄像头
                    ibtn_ShootTorch.setVisibility(View.VISIBLE);
                    isShowTorchToggle = true;
                }
                ibtn_ShootOrientation.setVisibility(View.GONE);
            } else if (Camera.getNumberOfCameras() == 2) {
                // 当前有两个摄像头
                isShowSwitchCameraBtn = true;
                isShowTorchToggle = true;
                ibtn_ShootOrientation.setVisibility(View.VISIBLE);
            }
        } else {
            // 当前设备暂不支持闪光灯
            ibtn_ShootTorch.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The filter parser is freed before it is set up again, so each resume starts from a fresh
        // one; onPause frees it as well.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();

        // The recorder is created only once; later resumes call prepare again because onPause
        // released it.
        if (mMediaRecorder == null) {
            initMediaRecorder();
        } else {
            mMediaRecorder.prepare();
        }
    }

    /**
     * 初始化视频录制SDK
     */
    private void initMediaRecorder() {
        // Error and encode callbacks come back to this activity, and onEncodeComplete and
        // onEncodeError lead into handleMessage.
        mMediaRecorder = new MediaRecorderNative();
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnEncodeListener(this);

        // The video cache folder is created when checkFile reports it absent.
        File f = new File(VCamera.getVideoCachePath());
        if (!FileUtils.checkFile(f))
            f.mkdirs();

        // 设置拍摄视频缓存路径
        String key = String.valueOf(System.currentTimeMillis());
        mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);

        // Caps the object at RECORD_TIME_MAX, 30000 ms.
        mMediaObject.setMaxDuration(RECORD_TIME_MAX);// 最大录制时间
        // The preview's surface holder is handed over before prepare is called.
        mMediaRecorder.setSurfaceHolder(preview.getHolder());// 设置SurfaceView
        mMediaRecorder.prepare();// 准备录制
    }

    /**
     * Advances the prompt text for this press, then starts a new part.
     */
    @Override
    public void onDown() {
        if (promptProcess == 0) {
            mTv_Prompt.setText(R.string.shoot_prompt_second);
            promptProcess++;
        } else {
            mTv_Prompt.setText(R.string.shoot_prompt_forth);
            promptProcess++;
        }
        startRecord();
    }

    /** 是否已触发OnDown事件 */
    private boolean isInvokeDown;

    /**
     * No part is started once the recorded duration has reached 30000 ms. When startRecord returns
     * null nothing changes and isInvokeDown stays false, so the next stopRecord does nothing.
     */
    private void startRecord() {
        if (mMediaObject.getDuration() >= RECORD_TIME_MAX
                || mMediaRecorder == null) {
            return;
        }
        MediaObject.MediaPart part = mMediaRecorder.startRecord();
        if (part != null) {
            isInvokeDown = true;
            // The progress view scrolls on from the total already recorded, so a second part
            // continues where the first ended.
            progressView.startScroll(mMediaObject.getDuration());
            // Torch, camera switch and close buttons are hidden while a part records, each side
            // button only if initData enabled it.
            if (isShowTorchToggle) {
                ibtn_ShootTorch.setVisibility(View.INVISIBLE);
            }
            if (isShowSwitchCameraBtn) {
                ibtn_ShootOrientation.setVisibility(View.INVISIBLE);
            }
            ibtn_ShootClose.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUp() {
        // Only after the very first press does a release show the third prompt.
        if (promptProcess == 1) {
            mTv_Prompt.setText(R.string.shoot_prompt_third);
        }
        stopRecord();
    }

    private void stopRecord() {
        // isInvokeDown makes this a no-op unless a part was actually started, so onPause or a
        // release without a started part changes nothing.
        if (isInvokeDown) {
            if (mMediaRecorder != null) {
                mMediaRecorder.stopRecord();
            }
            progressView.stopScroll();
            // The break point is placed at the total duration after stopping, marking where this
            // part ends.
            progressView.addBreakPoint(mMediaObject.getDuration());
            isInvokeDown = false;
            // Restores the buttons hidden in startRecord, under the same flags.
            if (isShowTorchToggle) {
                ibtn_ShootTorch.setVisibility(View.VISIBLE);
            }
            if (isShowSwitchCameraBtn) {
                ibtn_ShootOrientation.setVisibility(View.VISIBLE);
            }
            ibtn_ShootClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The done button is enabled from RECORD_TIME_MIN on: passedTime 4999 leaves it disabled and
     * shows "4 Seconds", since passedTime / 1000 is integer division, while 5000 enables it and
     * shows "5 Seconds". At 30000 or more the label reads "30" with no suffix and doneVideo starts
     * encoding.
     */
    @Override
    public void onTimePassed(int passedTime) {
        if (passedTime >= RECORD_TIME_MIN) {
            shootBottom.setCanClickOkBtn(true);
        } else {
            shootBottom.setCanClickOkBtn(false);
        }

        // 最大时长停止录制
        if (passedTime >= RECORD_TIME_MAX) {
            tv_LeftTime.setText(RECORD_TIME_MAX / 1000 + "");
            doneVideo();
        } else {
            tv_LeftTime.setText((int) Math.floor(passedTime / 1000) + " Seconds");
        }
    }

    @Override
    public void onPause() {
        // stopRecord runs before release so a part still recording is closed first.
        super.onPause();
        stopRecord();

        UtilityAdapter.freeFilterParser();

        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
    }

    @Override
    public void onEncodeStart() {
    }

    /**
     * Message codes sent by the encode callbacks and read by handleMessage.
     */
    private static final int HANDLE_COMPLETE = 1;

    private static final int HANDLE_ENCODE_FAILED = 0;

    @Override
    protected Dialog onCreateProgressDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
        // Only the encoding dialog is made here. Any other id yields null.
        case PROGRESS_DIALOG_ENCODING:
            dialog = getProgressDialog(R.string.record_camera_progress_message,
                    false);
            break;
        }
        return dialog;
    }

    /**
     * Camera preview view; its touch listener drives manual focus and its holder is the recorder's
     * surface.
     */
    private CameraPreview preview;

    /**
     * Close finishes the screen. Torch taps are ignored until the recorder exists; otherwise the
     * icon flips and the recorder toggles its flash. After a camera switch the torch button is
     * hidden for the front camera and shown for the back one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shoot_close:// 关闭按钮
            finish();
            break;

        case R.id.shoot_torch:// 闪光灯
            if (mMediaRecorder == null) {
                return;
            }
            if (isOpenTorch) {
                isOpenTorch = false;
                ibtn_ShootTorch.setImageResource(R.drawable.shoot_light_close);
            } else {
                isOpenTorch = true;
                ibtn_ShootTorch.setImageResource(R.drawable.shoot_light_open);
            }
            mMediaRecorder.toggleFlashMode();
            break;

        case R.id.shoot_orientation:
            if (mMediaRecorder != null) {
                mMediaRecorder.switchCamera();
            }
            if (mMediaRecorder.isFrontCamera()) {
                // 当前是前置摄像头
                ibtn_ShootTorch.setVisibility(View.GONE);
            } else {
                // 当前是后置摄像头
                ibtn_ShootTorch.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    @Override
    public void onEncodeProgress(int duration) {
    }

    /**
     * Posts HANDLE_COMPLETE so that handleMessage closes the dialog and opens the filter screen.
     */
    @Override
    public void onEncodeComplete() {
        mHandler.sendEmptyMessage(HANDLE_COMPLETE);
    }

    /**
     * Posts HANDLE_ENCODE_FAILED, which ends in a toast.
     */
    @Override
    public void onEncodeError() {
        mHandler.sendEmptyMessage(HANDLE_ENCODE_FAILED);
    }

    @Override
    public void onVideoError(int what, int extra) {
    }

    @Override
    public void onAudioError(int what, String message) {
    }

    @Override
    public void onPrepared() {
    }

    private int mWindowWidth;

    /**
     * Once the recorder exists every touch is consumed and each press tries to focus; without a
     * recorder the event is not consumed.
     */
    private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mMediaRecorder == null) {
                return false;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (checkCameraFocus(event)) {
                }
                break;
            }
            return true;
        }

    };

    /**
     * 手指按下后尝试camera手动对焦 Trying to focus on the area where the finger is pressed
     * 
     * @param evt
     *            MotionEvent对象 MotionEvent
     * @return 触摸区域有效并开始对焦时返回true，否则为false Returns true if the touch area is
     *         valid and focusing starts, or false.
     */
    private boolean checkCameraFocus(MotionEvent evt) {
        // The indicator is hidden first so a new touch restarts it. The touch rect is centred on
        // the point and sized by the contact ellipse: a touch at (100, 200) with major 40 and
        // minor 30 gives (80, 185, 120, 215).
        iv_Foucs.setVisibility(View.GONE);
        float x = evt.getX();
        float y = evt.getY();
        float touchMajor = evt.getTouchMajor();
        float touchMinor = evt.getTouchMinor();

        Rect touchRect = new Rect((int) (x - touchMajor / 2),
                (int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));
        // The direction is relative to the sensor orientation, that is, what
        // the sensor sees. The direction is not affected by the rotation or
        // mirroring of setDisplayOrientation(int). Coordinates of the rectangle
        // range from -1000 to 1000. (-1000, -1000) is the upper left point.
        // (1000, 1000) is the lower right point. The width and height of focus
        // areas cannot be 0 or negative.

        // 范围 -1000 到1000,(-1000, -1000) 为左上点，(1000, 1000) 为右下点。聚焦的宽高不能为0 或者负数.
        int width = preview.getWidth();
        int height = preview.getHeight();
        if (touchRect.right > width) {
            // Right and bottom are capped at the preview's size, and left and right are floored at
            // 0. Top is not adjusted.
            touchRect.right = width;
        }
        if (touchRect.bottom > height) {
            touchRect.bottom = height;
        }
        if (touchRect.left < 0) {
            touchRect.left = 0;
        }
        if (touchRect.right < 0) {
            touchRect.right = 0;
        }
        // A rect with no width or height, such as one from a touch size of 0, returns false
        // without focusing.
        boolean mNeedsToSetFocusArea = false;
        if (touchRect.left < touchRect.right
                && touchRect.top < touchRect.bottom) {
            mNeedsToSetFocusArea = true;
        } else {
            return false;
        }

        if (mNeedsToSetFocusArea) {
            // On a 1080 x 1920 preview the rect (80, 185, 120, 215) maps with integer division to
            // (-852, -808, -778, -777), and the area gets the top weight of 1000.
            List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
            // The rectangle in view pixels is scaled to the camera's -1000 to 1000 across the
            // preview.
            focusArea.add(new Camera.Area(new Rect(touchRect.left * 2000 / width - 1000,
                    touchRect.top * 2000 / height - 1000, touchRect.right * 2000 / width - 1000,
                    touchRect.bottom * 2000 / height - 1000), 1000));
            // The focus callback hides the indicator when focusing finishes, whether or not it
            // succeeded.
            if (!mMediaRecorder.manualFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera arg1) {
                    iv_Foucs.setVisibility(View.GONE);
                }
            }, focusArea)) {
                iv_Foucs.setVisibility(View.GONE);
            }
            // The indicator is offset up and left by half its scaled width from the rect's
            // top-left corner, and its left edge is kept between 0 and the screen width minus the
            // indicator's width.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_Foucs
                    .getLayoutParams();
            int x2 = touchRect.left - foucsIvWidth / 2;
            int y2 = touchRect.top - foucsIvWidth / 2;
            if (x2 < 0) {
                x2 = 0;
            } else if (x2 + iv_Foucs.getWidth() > CommonUtil.ObtainResolution().widthPixels) {
                x2 = CommonUtil.ObtainResolution().widthPixels
                        - iv_Foucs.getWidth();
            }
            if (y2 + iv_Foucs.getWidth() > CommonUtil.ObtainResolution().widthPixels) {
                y2 = CommonUtil.ObtainResolution().widthPixels
                        - iv_Foucs.getWidth();
            }
            params.leftMargin = x2;
            params.topMargin = y2;
            iv_Foucs.setLayoutParams(params);
            iv_Foucs.setVisibility(View.VISIBLE);
            // The focus animation is loaded on first use and reused for later touches.
            if (mFocusAnimation == null) {
                mFocusAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.shoot_focus);
            }
            iv_Foucs.startAnimation(mFocusAnimation);
            return true;
        }
        return false;
    }

    /**
     * Break point removal is left to progressView, which gets the bottom bar, this activity and
     * the media object; the label then shows getCutDuration in whole seconds.
     */
    @Override
    public void deleteVideo() {
        progressView.removeBreakPoint(shootBottom, this, mMediaObject);
        tv_LeftTime.setText((int) Math.floor(mMediaObject.getCutDuration() / 1000) + " Seconds");
    }

    /**
     * Reached from the bottom bar and from onTimePassed at 30 seconds; the dialog stays up until
     * an encode callback's message reaches handleMessage.
     */
    @Override
    public void doneVideo() {
        progress.show();
        mMediaRecorder.startEncoding();
    }

    /**
     * Any openable video may be picked; the result comes back under REQUEST_CODE_IMPORT_VIDEO.
     */
    @Override
    public void importVideo() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.record_camera_import_video_choose)),
                REQUEST_CODE_IMPORT_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Returning from ImportVideoActivity, the edited object is read back from its file.
            if (requestCode == REQUEST_CODE_IMPORT_VIDEO_EDIT) {
                mMediaObject = restoneMediaObject(mMediaObject.getObjectFilePath());
            } else {
                // The picked video's path is resolved with the KitKat helper on API 19 and up and
                // with the older helper below. The media object is saved first, and
                // ImportVideoActivity opens only if saving succeeds, receiving the object file
                // path and the video path.
                String path = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    path = VideoPickKitkatUtils.getPath(this, data.getData());
                } else {
                    path = VideoPickUtils.getPath(this, 0, data.getData());
                }

                if (saveMediaObject(mMediaObject)) {
                    startActivityForResult(new Intent(this, ImportVideoActivity.class)
                            .putExtra(Constant.BUNDLE_OBJECT, mMediaObject.getObjectFilePath())
                            .putExtra(Constant.BUNDLE_URL, path), REQUEST_CODE_IMPORT_VIDEO_EDIT);
                }
            }
        }
        // The RESULT_SHARE_FINISH result code from FilterActivity is passed up to this screen's
        // caller, and this screen closes too.
        if (resultCode == Constant.RESULT_SHARE_FINISH) {
            setResult(Constant.RESULT_SHARE_FINISH);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 单线程执行器
    ExecutorService eService = Executors.newSingleThreadExecutor();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
