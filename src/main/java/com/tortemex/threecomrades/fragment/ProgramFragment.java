/*
 * Plays one entry at a time from a V6Program list in a player area above a three-page ViewPager,
 * with portrait and landscape modes, touch gestures, DLNA casting and ShareSDK sharing. The host
 * MainActivity forwards touches and key presses here. setCurPlayProgram supplies the list, and
 * playAssignProgram or initDataAndPlayVideo start playback through initTitleAndPlayer and
 * playerInit. PlayerStateChangeListener updates play-time statistics through setStatisticState and
 * switches the loading, pause and error overlays, moving to the next entry on completion.
 * curProgramIndex, programList and tempProgram are the shared state that getCurPlayProgram reads,
 * while an accelerometer listener and a connectivity receiver drive orientation and the
 * mobile-data prompt.
 */
package com.tortemex.threecomrades.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.SharePage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.tortemex.framework.util.BuildUtils;
import com.tortemex.framework.util.LogUtil;
import com.tortemex.framework.util.StringUtils;
import com.tortemex.framework.util.Util;
import com.tortemex.framework.util.WeakHandler;
import com.tortemex.threecomrades.MainActivity;
import com.tortemex.threecomrades.MultiPointControlActivity;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.ThreeComradesApplication;
import com.tortemex.threecomrades.adapter.ProgramPagerAdapter;
import com.tortemex.threecomrades.engine.SharedDeviceOperator;
import com.tortemex.threecomrades.entity.V6Program;
import com.tortemex.threecomrades.monitor.ConnectivityReceiver;
import com.tortemex.threecomrades.player.IfengMediaController;
import com.tortemex.threecomrades.player.IfengVideoView;
import com.tortemex.threecomrades.player.IfengVideoView.StateChangeListener.State;
import com.tortemex.threecomrades.player.LandScapeMediaController;
import com.tortemex.threecomrades.player.ProtraitController;
import com.tortemex.threecomrades.statistics.privately.PrivateStatisticsManager;
import com.tortemex.threecomrades.statistics.privately.VideoRecorder;
import com.tortemex.threecomrades.statistics.umeng.StatisticsManager;
import com.tortemex.threecomrades.utils.AlertUtils;
import com.tortemex.threecomrades.utils.FileUtil;
import com.tortemex.threecomrades.utils.LogHelper;
import com.tortemex.threecomrades.utils.PhoneConfig;
import com.tortemex.threecomrades.utils.SettingConfig;
import com.tortemex.threecomrades.utils.ToastUtil;
import com.tortemex.threecomrades.utils.XMLPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;

/**
 * 节目详情界面Fragment
 */
public class ProgramFragment extends Fragment implements
        View.OnClickListener, MainActivity.OnDispatchTouchEvent, Handler.Callback, MainActivity.OnFragmentKeyDown {
    private static String TAG = "ProgramFragment";

    /**
     * 网路连接
     */
    private ConnectivityReceiver connectivityReciver;
    /**
     * Tab headers for the three ViewPager pages; onClick maps linear_reviewed, linear_introduce
     * and linear_download to pages 0, 1 and 2.
     */
    private View linear_reviewed, linear_introduce, linear_download;
    public ViewPager viewPager;
    /**
     * Tab captions, coloured text_color_on for the selected page and text_color_off otherwise by
     * OnProgramPagerChangedListener; onCreateView sets them to size 14 on devices whose UA is
     * m351.
     */
    private TextView space_reviewed, space_introduce, space_download;
    /**
     * Per-tab markers: the iv_*_on image is visible only on the selected tab, while the view_*_on
     * view is hidden on the selected tab and visible on the other two.
     */
    private ImageView iv_reviewed_on, iv_introduce_on, iv_download_on;
    private View view_reviewed_on, view_introduce_on, view_download_on;

    /**
     * Title bar over the portrait player, shown and hidden together with the portrait controller
     * by its show and hide listeners.
     */
    private View portrait_titile_RLlayout;
    private TextView portrait_titile;

    /**
     * 全屏component
     */
    private View landScape_top_RLlayout;
    /**
     * Back button of the landscape top bar; its click runs finishWithOrientation, and the Back key
     * in landscape triggers it through performClick.
     */
    private View landScape_top_backbt;
    private TextView landscape_titile;

    /**
     * 横屏右边的component
     */
    private View landScape_right_RLlayout;
    /**
     * Share button in the landscape right panel; its click opens the share popup through
     * showShareWindow.
     */
    private View right_share_iv;

    private View landScape_left_RLlayout;
    private ImageView left_collect_iv, landscape_subscribe;
    private ImageView left_download_iv;

    /**
     * 手势主控UI
     */
    private View mGestureRootView;
    /**
     * mOperationBg shows the gesture icon (volume, mute, brightness, forward, back) inside
     * mGestureRootView, and mOperationPercent is a bar whose width is set to a fraction of the
     * operation_full view's width.
     */
    private ImageView mOperationBg;
    private ImageView mOperationPercent;
    /**
     * 滑动进度
     */
    private View progress_graph_fl;
    /**
     * 时间进度
     */
    private View progress_text_ll;
    /**
     * 当前播放时间
     */
    private TextView curtime_tv;
    /**
     * 视频总时间
     */
    private TextView totaltime_tv;
    /**
     * One-time hint overlay shown on entering landscape; tapping it or rotating back to portrait
     * stores play_gesture_hint=true, so it stays hidden from then on.
     */
    private View gesture_hint_RL;
    MyTouchListener myTouchListener = new MyTouchListener();

    /**
     * Placeholder image: while it is visible the sensor listener forces portrait, and
     * playAssignProgram skips the stopped statistic; initDataAndPlayVideo hides it.
     */
    private ImageView default_iv;

    public IfengVideoView ifengVideoView; // 视频播放器
    public ProtraitController protraitMediaController; // 竖屏
    private LandScapeMediaController landScapeMediaController; // 横屏
    /**
     * The single state listener, created in onCreateView and attached again to the player in each
     * playerInit.
     */
    private PlayerStateChangeListener listener;
    /**
     * Buffering indicator handed to the player together with whichever media controller is
     * attached.
     */
    private RelativeLayout bufferProgress;

    private boolean isPlayerInit; // 当前视频播放器（VideoView）是否初始化，true：已经完成初始化，false：未完成初始化
    /**
     * Filled from operator.getDevices().size() on each DLNA click and used to size the device-name
     * array in showDLNADialog.
     */
    private int dlnaCount = 0; // 存在DLNA设备的数量

    /**
     * What code of the delayed message that gestureHandler uses to hide the gesture overlay;
     * endGesture removes a pending one first, so only the latest schedule takes effect.
     */
    public static final int MESSAGE_GESTURE = 911;
    /**
     * Intent extra key under which showDLNADialog passes the stream URL to
     * MultiPointControlActivity.
     */
    public static final String playUrl = "url";

    private final String DLNAServiceName = "com.tortemex.threecomrades.service.DLNAService";

    /**
     * 播放统计记录
     */
    public VideoRecorder videoRecorder;

    private OnProgramPagerChangedListener onProgramPagerChangedListener;

    /**
     * Only copied into the share Intent as the isLive extra by getShareColumn.
     */
    private boolean isLive;

    private FragmentManager fragmentManager;

    private ProgramPagerAdapter programPagerAdapter;

    /**
     * Entries the player steps through; set by setCurPlayProgram, saved under the key data in
     * onSaveInstanceState and handed to the DLNA operator in showDLNADialog.
     */
    private List<V6Program> programList;

    /**
     * Last program handed to the player in playerInit; getCurPlayProgram falls back to it when the
     * list is missing or the index is past the end, and it is saved and restored under the key
     * temp.
     */
    private V6Program tempProgram;

    /**
     * Index into programList; playPreProgram and playNextProgram move it and put it back or wrap
     * it when it leaves the list.
     */
    private int curProgramIndex = 0; //设置当前正在播放的视频编号

    /**
     * Cached layout root: onCreateView inflates only while it is null, so a recreated view reuses
     * the same hierarchy and every field wired to it.
     */
    private LinearLayout root;

    private ThreeComradesApplication app;

    /**
     * Placeholder info panel shown before playback; tapping it plays entry 0, and
     * onSaveInstanceState stores playback state only while it is GONE.
     */
    public LinearLayout default_layout_info;

    private TextView default_tv_time;
    private TextView default_tv_content;

    /**
     * Cleared on error, completion and stop in setStatisticState.
     */
    private boolean isPush;
    /**
     * Frame holding the player; on m351 devices initViedoView gives it layout weight 6.
     */
    private FrameLayout playback_layout;
    /**
     * One overlay with two forms: loading (image at full alpha, progress and info text) and paused
     * (dimmed image with the pauseToResume button).
     */
    private RelativeLayout play_layout_loading;
    private ImageView loading_imageview;
    private View progress_layout;
    private ImageView pauseToResume;
    private TextView progress_text_note;
    private TextView progress_text_info;
    /**
     * Sensor service and accelerometer; the listener is registered in onResume and
     * registerSensorListener and unregistered in onPause and unRegisterSensorListener.
     */
    private SensorManager manager;
    private Sensor sensor;

    /**
     * Set when the user chose landscape; while it is set, an upright accelerometer reading does
     * not hand orientation back to the sensor. A sideways reading clears it.
     */
    private boolean hasClickToLandScape;

    /**
     * Set when the user left landscape by button, Back key or dialog; while it is set, a sideways
     * reading does not hand orientation back to the sensor. An upright reading clears it.
     */
    private boolean hasClickToPortrait;

    /**
     * Read again on every sensor event from PhoneConfig.getSystemGravity.
     */
    private boolean isGravity;

    private SensorEventListener sensorlistener;

    /**
     * Application-wide display metrics, read during a gesture to turn pixel drags into fractions
     * of the screen.
     */
    private DisplayMetrics metrics;

    private SoundIntentReceiver mySoundRecever;

    /**
     * URL last sent to MultiPointControlActivity from the DLNA device dialog.
     */
    private String currentUrl;

    /**
     * Shared DLNA operator: searches devices, keeps the chosen renderer name and receives the play
     * list, index and activity before casting starts.
     */
    private SharedDeviceOperator operator;

    private boolean isError;

    /**
     * Fetched on each DLNA click; a null value ends the click before devices are counted.
     */
    private ControlPoint mControlPoint;

    /**
     * Separator read from the app_name string: titles are split on it and the part after the first
     * occurrence is shown. String.split treats it as a regular expression.
     */
    private String spliteString;

    /**
     * Cached play_gesture_hint preference; false until the hint overlay has been dismissed once.
     */
    private boolean grestureHint;

    private boolean isUseVitamio; //是否使用蒲公英播放器

    /**
     * DLNA button in the landscape right panel, shown only when the DLNA_ON preference is true.
     */
    private View right_dlna_iv;

    /**
     * Set to true by the continue button of the mobile-data prompt; nothing in this class sets it
     * back, so the prompt is not shown again for this fragment instance.
     */
    private boolean is3GContinuePlay = false; //默认3g网络不播放

    private ListTag currentTag;

    /**
     * Preferences file sharepreferences_key2, holding play_gesture_hint and the DLNA_ON switch.
     */
    protected SharedPreferences prefferences;

    /**
     * Content of the share popup, inflated on the first showShareWindow and reused afterwards.
     */
    private RelativeLayout shareRootView;

    private LinearLayout sharePlatformContainer;

    /**
     * True from onViewStateRestored until the next playerInit, which passes !restored to
     * updateItemColor and then clears it.
     */
    private boolean restored = false;

    /**
     * setStatisticState returns early when the incoming state equals this value.
     */
    private State statisticStateHelper; // 记录播放状态

    /**
     * Alternates between VIDEO_LAYOUT_SCALE and VIDEO_LAYOUT_ZOOM by double tap and pinch, and is
     * reapplied when landscape is entered.
     */
    private int mLayout = IfengVideoView.VIDEO_LAYOUT_SCALE;
    /**
     * 记住上次播放的时间
     */
    private long watchedTime;

    private long pausePos = 0;

    /**
     * Share popup, created once. Showing it posts a pause and dismissing it posts a resume, so
     * onResume and onPause post nothing while it is showing.
     */
    private PopupWindow sharePopWindow;

    /**
     * Extras built by getShareColumn each time the share popup opens; shareSilently,
     * shareSilentlyWithColumn and the SharePage path read it, so it has to be built before a
     * platform is tapped.
     */
    private Intent shareIntent;

    public static final String MI2 = "MI 2";

    /**
     * Pause posted 500 ms late by onPause and showShareWindow. Each poster first removes the
     * opposite runnable, so of a quick pause/resume pair only the last request runs.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            ifengVideoView.stateLessPause();
        }
    };

    /**
     * Resume posted 500 ms late by onResume and by the share popup's dismiss listener, after any
     * pending pause is removed.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            ifengVideoView.pauseResume();
        }
    };

    /**
     * Handler used only for the delayed pause/resume pair; it is created with the fragment on the
     * thread that builds it.
     */
    private Handler pauseHandler = new Handler();

    /**
     * Maps a program GUID to the share URL fetched by ObtainShareUrlTask.
     */
    private Map<String, String> programShareUrlMatcher = new HashMap<>();

    /**
     * Receives player state changes: it stores the state for getCurState, updates play-time
     * statistics, then switches the overlay for the new state. makeErrorAlertDialog reads
     * getCurState to decide how to retry.
     */
    private class PlayerStateChangeListener implements IfengVideoView.StateChangeListener {

        private State state;

        @Override
        public void stateChange(State state) {
            this.state = state;
            // 根据播放状态和提示进行统计
            setStatisticState(getCurPlayProgram(), state, false);
            // Statistics run before the UI switch: for playbackCompleted the totals are recorded
            // for the finished entry before playNextProgram changes the index.
            switch (state) {
                case preparing:
                    // Checks the network first: on mobile data without consent it shows the prompt
                    // and stops playback.
                    dealNetType();
                    // The loading text is the part of the long title after spliteString, or the
                    // whole trimmed title without it; e.g. 'Show<sep> Ep 3' shows 'Ep 3'.
                    if (getCurPlayProgram().getLongTitle().split(spliteString).length > 1) {
                        playLayoutLoadingUrl(getCurPlayProgram().getLongTitle()
                                .split(spliteString)[1].trim());
                    } else {
                        playLayoutLoadingUrl(getCurPlayProgram().getLongTitle()
                                .trim());
                    }
                    break;
                case playing:
                    // 在最后播放时间>0ms,继续上次播放
                    if (watchedTime > 0) {
                        ifengVideoView.seekTo(watchedTime);
                        watchedTime = 0;
                    }
                    playLayoutPlaying();
                    break;
                case error:
                    handlePlayError();
                    break;
                case playbackCompleted:
                    // Completion always advances and wraps to entry 0 after the last entry,
                    // because isFromClick is false (see playNextProgram).
                    playNextProgram(false);
                    mGestureRootView.setVisibility(View.GONE);
                    break;
                case loadingUrl:
                    playLayoutLoadingUrl();
                    break;
                case pauseResume:
                    playLayoutPauseResume();
                    break;
                default:
                    break;
            }
        }

        @Override
        public State getCurState() {
            return state;
        }
    }

    public enum ListTag {
        related, hotspot, ranking, columnplayed, offline
    }

    /**
     * Shows the overlay in its paused form: image alpha 0x33 (51 of 255, about 20%), resume button
     * visible, progress and info text hidden. Used with no network, after an error or mobile-data
     * prompt is cancelled, and on the pauseResume state.
     */
    public void playLayoutPauseResume() {
        play_layout_loading.setVisibility(View.VISIBLE);

        pauseToResume.setVisibility(View.VISIBLE);
        loading_imageview.getDrawable().setAlpha(0x33);
        progress_layout.setVisibility(View.GONE);
        progress_text_info.setVisibility(View.GONE);

        // Each call replaces the previous listener; a tap resumes the player if it exists.
        pauseToResume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ifengVideoView != null) {
                    ifengVideoView.pauseResume();
                }
            }
        });
    }

    /**
     * Sets up what outlives the view: the title separator, preferences, the pager adapter on the
     * child FragmentManager, and ShareSDK, which onDestroy stops. The host has to be a
     * MainActivity, since the casts here throw ClassCastException otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setBackgroundDrawableResource(android.R.color.black);
        super.onCreate(savedInstanceState);
        spliteString = getActivity().getString(R.string.app_name);
        app = ThreeComradesApplication.getInstance();

        metrics = ThreeComradesApplication.getInstance().getMetrics();

        onProgramPagerChangedListener = new OnProgramPagerChangedListener();
        prefferences = getActivity().getSharedPreferences("sharepreferences_key2",
                Context.MODE_PRIVATE);
        context = getActivity();
        // 对事件监听设置，默认上层activity是主activity
        ((MainActivity) getActivity()).setOnDispatchTouchEvent(this);
        // 对事件监听设置，默认上层activity是主activity Back键
        ((MainActivity) getActivity()).setOnFragmentKeyDown(this);

        // Child FragmentManager, so the pager's pages are nested in this fragment; playerInit
        // later finds page 0 through it.
        fragmentManager = getChildFragmentManager();
        programPagerAdapter = new ProgramPagerAdapter(fragmentManager);

        ShareSDK.initSDK(getActivity());
    }

    /**
     * Restores what onSaveInstanceState wrote once playback had begun: pager tab, fallback
     * program, entry index, seek position and orientation. programList has to be set through
     * setCurPlayProgram before this runs, since its size is read here.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            ((MainActivity) getActivity()).currentItem = savedInstanceState
                    .getInt("fragmentTab");
            tempProgram = (V6Program) savedInstanceState
                    .getSerializable("temp");
            // An out-of-range saved index skips restarting playback, but the surface, seek and
            // orientation steps still run.
            if (savedInstanceState.getInt("item") < programList.size()) {
                playAssignProgram(savedInstanceState.getInt("item"), false);
            }
            ifengVideoView.creatSurface();
            ifengVideoView.seekTo(savedInstanceState.getLong("seekPosition", 0));
            // The boolean saved in onSaveInstanceState tells landscape from portrait.
            getActivity().setRequestedOrientation(savedInstanceState.getBoolean("Orientation")
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Makes the next playerInit pass false to updateItemColor, then clear the flag.
            restored = true;
        }

    }

    /**
     * Builds the hierarchy only on the first call and returns the cached root afterwards. Order
     * matters: initViedoView finds the player before initController and the state listener are
     * attached to it, and the sensor listener built here is registered in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("crash", "ProgramFragmentonCreatView--root:" + String.valueOf(root == null));
        if (root == null) {
            root = (LinearLayout) inflater.inflate(
                    R.layout.fragment_program, container, false);
            space_reviewed = (TextView) root
                    .findViewById(R.id.program_rb_reviewed);
            space_introduce = (TextView) root
                    .findViewById(R.id.program_rb_introduce);
            space_download = (TextView) root
                    .findViewById(R.id.program_rb_download);
            // Smaller tab text on devices reporting UA m351.
            if (PhoneConfig.getUa().equalsIgnoreCase("m351")) {
                space_reviewed.setTextSize(14.0f);
                space_introduce.setTextSize(14.0f);
                space_download.setTextSize(14.0f);
            }

            view_reviewed_on = root.findViewById(R.id.view_reviewed_on);
            view_introduce_on = root.findViewById(R.id.view_introduce_on);
            view_download_on = root.findViewById(R.id.view_download_on);
            linear_reviewed = root.findViewById(R.id.program_linear_reviewed);
            linear_introduce = root
                    .findViewById(R.id.program_linear_introduce);
            linear_download = root.findViewById(R.id.program_linear_download);
            iv_introduce_on = (ImageView) root
                    .findViewById(R.id.iv_introduce_on);
            iv_reviewed_on = (ImageView) root.findViewById(R.id.iv_reviewed_on);
            iv_download_on = (ImageView) root.findViewById(R.id.iv_download_on);
            viewPager = (ViewPager) root.findViewById(R.id.program_pager);
            default_iv = (ImageView) root.findViewById(R.id.default_iv);
            default_tv_time = (TextView) root
                    .findViewById(R.id.tv_default_time);
            default_tv_content = (TextView) root
                    .findViewById(R.id.tv_default_content);
            default_layout_info = (LinearLayout) root
                    .findViewById(R.id.default_layout_info);
            default_layout_info.setOnClickListener(this);
            // Whether the gesture hint was already dismissed decides if onConfigurationChanged
            // shows it in landscape.
            grestureHint = prefferences.getBoolean("play_gesture_hint", false);
            initViedoView(root);

            weiboList = ShareSDK.getPlatformList(getActivity());
            for (int i = 0; i < weiboList.length; i++) {
            }
            // Share callbacks go through this handler, so the toasts and dialogs run in
            // handleMessage on the thread that created it.
            shareHandler = new ShareHandler(this);
            // 遥控器
            operator = SharedDeviceOperator.getInstance(getActivity());
            setOnClickListener();

            viewPager.setAdapter(programPagerAdapter);
            viewPager.setOnPageChangeListener(onProgramPagerChangedListener);

            // The maximum music-stream volume scales volume gestures in onVolumeSlide.
            mAudioManager = (AudioManager) getActivity().getSystemService(
                    Context.AUDIO_SERVICE);
            mMaxVolume = mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            initController();
            listener = new PlayerStateChangeListener();
            ifengVideoView.setStateChangeListener(listener);

            manager = (SensorManager) getActivity().getSystemService(
                    Context.SENSOR_SERVICE);
            // The accelerometer drives automatic orientation in MySensorEventListener.
            sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            //添加重力监听器
            sensorlistener = new MySensorEventListener();
            mySoundRecever = new SoundIntentReceiver();
        }
        return root;
    }

    /**
     * Fills the placeholder from entry 0. The time text is the part before spliteString if it
     * contains '-', otherwise the part of the publish time before the first space; the content is
     * the part after spliteString when present. Does nothing on a null or empty list.
     */
    public void showDefaultView() {
        if (programList != null && programList.size() > 0) {
            String timeText = programList.get(0).getTitle().split(spliteString)[0];
            if (!timeText.contains("-")) {
                timeText = programList.get(0).getVideoPublishTime().split(" ")[0];
            }
            default_tv_time.setText(timeText);
            String text = programList.get(0).getTitle();
            if (text.contains(spliteString) && text.split(spliteString).length > 1) {

                text = text.split(spliteString)[1].trim();
            }
            default_tv_content.setText(text);
        }
    }

    /**
     * Registers the accelerometer and resumes playback 500 ms later when the network is up,
     * MainActivity.curPosition is 0 and the share popup is closed. Without network it shows the
     * pause overlay; with network it closes the AlertUtils dialog, and the mobile-data prompt
     * unless still on mobile data.
     */
    @Override
    public void onResume() {
        LogHelper.d("oncreat onresume");
        super.onResume();
        manager.registerListener(sensorlistener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        if (Util.isNetAvailable(getActivity())) {
            if (((MainActivity) getActivity()).curPosition == 0
                    && ((sharePopWindow == null || !sharePopWindow.isShowing()))) {
                // Cancels a pause posted by onPause, so a quick pause/resume does not end paused.
                pauseHandler.removeCallbacks(pauseRunnable);
                pauseHandler.postDelayed(resumeRunnable, 500);
            }
        }

        if (!Util.isNetAvailable(getActivity())) {
            playLayoutPauseResume();
        } else {
            if (AlertUtils.dialog != null && AlertUtils.dialog.isShowing()) {
                AlertUtils.dialog.dismiss();
            }
            if (!Util.isMobile(context) && mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }
    }

    /**
     * Hooks for the host to start and stop orientation sensing; both do nothing before
     * onCreateView has set manager.
     */
    public void registerSensorListener() {
        if (manager != null)
            manager.registerListener(sensorlistener, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegisterSensorListener() {
        if (manager != null)
            manager.unregisterListener(sensorlistener, sensor);
    }

    /**
     * Posts a pause 500 ms later unless the share popup is open, which handles its own
     * pause/resume, and stops accelerometer updates.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogHelper.d("oncreat onpause");
        if (ifengVideoView != null && (sharePopWindow == null || !sharePopWindow.isShowing())) {
            pauseHandler.removeCallbacks(resumeRunnable);
            pauseHandler.postDelayed(pauseRunnable, 500);
        }

        manager.unregisterListener(sensorlistener, sensor);
    }

    /**
     * Whether the connection last seen was mobile data; set in registMobileAlertReceiver and
     * updated by its callback to detect a switch between mobile and Wi-Fi.
     */
    boolean mIsMobile = false;

    /**
     * Registers the connectivity receiver on each start; onStop unregisters it, so the two calls
     * have to stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        registMobileAlertReceiver();
    }

    /**
     * Cancels any stream still preparing and unregisters the connectivity receiver registered in
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (ifengVideoView != null) {
            ifengVideoView.cancelPreparing();
        }
        if (connectivityReciver != null) {
            getActivity().unregisterReceiver(connectivityReciver);
        }
    }

    /**
     * Creates each controller once and attaches listeners that toggle the title bars, fullscreen
     * and the landscape side panels as the controllers show and hide.
     */
    private void initController() {
        if (landScapeMediaController == null) {
            landScapeMediaController = new LandScapeMediaController(
                    getActivity());
        }
        landScapeMediaController
                .setOnShownListener(new LandScapeMediaControllerOnShowListener());
        landScapeMediaController
                .setOnHiddenListener(new LandScapeMediaControllerOnHideListener());
        if (protraitMediaController == null) {
            protraitMediaController = new ProtraitController(getActivity());
        }
        protraitMediaController
                .setOnShownListener(new ProtraitMediaControllerShowListener());
        protraitMediaController
                .setOnHiddenListener(new ProtraitMediaControllerHideListener());
    }

    /**
     * Selects the player variant; while it returns false, initViedoView takes the player from the
     * layout and initDataAndPlayVideo goes on to initTitleAndPlayer.
     */
    private boolean checkIsUseVitamio() {
        return false;
    }

    private ViewGroup vitamio_center_layout;

    /**
     * Looks up all player-area views. It reassigns root to the view with id video_detail_root, so
     * onCreateView returns that view and onConfigurationChanged walks its children.
     */
    private void initViedoView(View fragmentView) {
        //视频播放器
        bufferProgress = (RelativeLayout) fragmentView.findViewById(R.id.bufferProgress);

        root = (LinearLayout) fragmentView.findViewById(R.id.video_detail_root);
        playback_layout = (FrameLayout) fragmentView.findViewById(R.id.video_detail_playback_layout);
        if (PhoneConfig.getUa().equalsIgnoreCase("m351")) {
            // Keeps the current width and height and adds weight 6 on m351 devices.
            playback_layout.setLayoutParams(new LinearLayout.LayoutParams(playback_layout.getLayoutParams().width, playback_layout.getLayoutParams().height, 6));
        }
        vitamio_center_layout = (ViewGroup) fragmentView.findViewById(R.id.vitamio_center_layout);
        // When checkIsUseVitamio is true the player is built in code, linked back to this fragment
        // and placed in vitamio_center_layout; otherwise the layout's IfengVideoView is used.
        if (checkIsUseVitamio()) {
            vitamio_center_layout.removeAllViews();
            ifengVideoView = new IfengVideoView(getActivity(), true, IfengVideoView.VIDEO_LAYOUT_SCALE);
            ifengVideoView.programFragment = this;
            vitamio_center_layout.addView(ifengVideoView);
        } else {
            ifengVideoView = (IfengVideoView) fragmentView.findViewById(R.id.video_detail_video_view); // 播放器
        }

        play_layout_loading = (RelativeLayout) fragmentView.findViewById(R.id.video_detail_play_layout_loading); //视频播放过程中加载信息布局
        loading_imageview = (ImageView) fragmentView.findViewById(R.id.video_detail_loading_imageview);
        progress_layout = fragmentView.findViewById(R.id.player_progress_layout);
        pauseToResume = (ImageView) fragmentView.findViewById(R.id.pauseToResume);
        progress_text_note = (TextView) fragmentView.findViewById(R.id.progress_text_note);
        progress_text_info = (TextView) fragmentView.findViewById(R.id.progress_text_info);

        portrait_titile_RLlayout = fragmentView.findViewById(R.id.video_detail_portrait_titile_RLlayout);
        portrait_titile = (TextView) fragmentView.findViewById(R.id.video_detail_portrait_titile);

        landScape_top_RLlayout = fragmentView.findViewById(R.id.video_detail_landScape_top_RLlayout);
        landScape_top_backbt = fragmentView.findViewById(R.id.video_detial_landScape_top_backbt);
        landscape_titile = (TextView) fragmentView.findViewById(R.id.video_detail_landscape_titile);

        landScape_right_RLlayout = fragmentView.findViewById(R.id.video_detail_landScape_right_RLlayout);
        right_dlna_iv = fragmentView.findViewById(R.id.right_dlna_iv);
        right_share_iv = fragmentView.findViewById(R.id.right_share_iv);

        mGestureRootView = fragmentView.findViewById(R.id.mGestureRootView);
        mOperationBg = (ImageView) fragmentView.findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) fragmentView.findViewById(R.id.operation_percent);
        progress_graph_fl = fragmentView.findViewById(R.id.progress_graph_fl);
        progress_text_ll = fragmentView.findViewById(R.id.progress_text_ll);
        curtime_tv = (TextView) fragmentView.findViewById(R.id.curtime_tv);
        totaltime_tv = (TextView) fragmentView.findViewById(R.id.totaltime_tv);
        gesture_hint_RL = fragmentView.findViewById(R.id.gesture_hint_RL);
    }

    /**
     * These views share onClick, which dispatches by id; default_layout_info is wired separately
     * in onCreateView.
     */
    private void setOnClickListener() {
        linear_reviewed.setOnClickListener(this);
        linear_download.setOnClickListener(this);
        linear_introduce.setOnClickListener(this);
        landScape_top_backbt.setOnClickListener(this);
        right_dlna_iv.setOnClickListener(this);
        right_share_iv.setOnClickListener(this);
        gesture_hint_RL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_layout_info:
                // A tap on the placeholder starts entry 0 only when a list is present; otherwise
                // nothing happens.
                if (programList != null && programList.size() > 0) {
                    default_layout_info.setVisibility(View.GONE);
                    playAssignProgram(0, false);
                } else return;
                break;
            case R.id.program_linear_reviewed:
                viewPager.setCurrentItem(0);
                break;
            case R.id.program_linear_introduce:
                viewPager.setCurrentItem(1);
                break;
            case R.id.program_linear_download:
                viewPager.setCurrentItem(2);
                break;
            case R.id.gesture_hint_RL:
                // Dismissing the hint saves play_gesture_hint, so it is not shown again.
                SharedPreferences.Editor editor = prefferences.edit();
                editor.putBoolean("play_gesture_hint", true);
                editor.commit();
                grestureHint = true;
                gesture_hint_RL.setVisibility(View.GONE);
                break;
            case R.id.video_detial_landScape_top_backbt:
                finishWithOrientation();
                break;
            case R.id.right_dlna_iv:
                StatisticsManager.getInstance().clickDLNA(getActivity());
                PrivateStatisticsManager.recordDlna(getActivity());
                // Devices are counted right after starting a search, so the count is whatever the
                // operator already holds; zero shows a toast instead of the device dialog.
                dlnaCount = 0;
                LogHelper.d("right_dlna_iv onclick start search");
                operator.startSearch();
                mControlPoint = ThreeComradesApplication.getInstance()
                        .getControlPoint();
                if (mControlPoint == null) {
                    LogHelper.d("mControlPoint == null");
                    return;
                }
                dlnaCount = operator.getDevices().size();

                LogHelper.d("dinaCount:" + dlnaCount);
                if (dlnaCount == 0) {
                    Toast.makeText(getActivity(), R.string.no_dlna_device,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showDLNADialog();
                }
                break;
            case R.id.right_share_iv:// 分享
                StatisticsManager.getInstance().clickShare(getActivity());
                PrivateStatisticsManager.recordShare(getActivity());
                // Sharing needs a current program and a network; otherwise the popup does not
                // open.
                if (getCurPlayProgram() != null) {
                    if (!Util.isNetAvailable(context)) {
                        AlertUtils.showToast(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT);
                        return;
                    }
                    showShareWindow();
                }

                break;
        }
    }

    /**
     * Switches layouts on rotation. Landscape: fullscreen, no-limits layout, root children after
     * the first hidden (a visible share window excepted), player laid out with mLayout and the
     * landscape controller, hint if never dismissed. Portrait: the reverse, with the scale layout
     * and portrait controller; a visible hint counts as dismissed.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String str = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "切换为横屏了" : "切换为竖屏了";
        LogHelper.d("-----------onConfigurationChanged()=" + str);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(true);
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Child 0 holds the player and stays visible; a share window that is showing is left
            // visible as well.
            int count = root.getChildCount();
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    View v = root.getChildAt(i);
                    if (v.getId() == R.id.share_root_window && v.getVisibility() == View.VISIBLE) {
                        continue;
                    }
                    v.setVisibility(View.GONE);
                }
            }
            playback_layout.requestLayout();
            if (ifengVideoView != null) {
                //重新布局videoview
                ifengVideoView.setVideoLayout(mLayout, 0);
                ifengVideoView.setMediaController(landScapeMediaController, bufferProgress);
            }

            if (!grestureHint) {
                //手势操作提示  遮罩层（横屏显示）
                gesture_hint_RL.setVisibility(View.VISIBLE);
            }

            portrait_titile_RLlayout.setVisibility(View.GONE);
            protraitMediaController.hide();
        } else {
            hideLandScapeViews();
            landScapeMediaController.hide();

            setFullscreen(false);

            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            int count = root.getChildCount();
            // Child 0 only gets a new layout pass; the others are shown again except the share
            // window, which keeps its own visibility.
            for (int i = 0; i < count; i++) {

                if (i == 0) {
                    playback_layout.requestLayout();
                } else {
                    View v = root.getChildAt(i);
                    if (v.getId() == R.id.share_root_window) {
                        continue;
                    }
                    v.setVisibility(View.VISIBLE);
                }
            }
            mGestureRootView.setVisibility(View.GONE);
            root.requestLayout();
            if (ifengVideoView != null) {
                // Portrait always uses the scale layout, while mLayout is kept and applied again
                // on the next landscape entry.
                ifengVideoView.setVideoLayout(IfengVideoView.VIDEO_LAYOUT_SCALE, 0);
                ifengVideoView
                        .setMediaController(protraitMediaController, bufferProgress);
            }

            // Leaving landscape while the hint is showing counts as seeing it, the same as tapping
            // it.
            if (gesture_hint_RL.getVisibility() == View.VISIBLE) {
                SharedPreferences.Editor editor = prefferences.edit();
                editor.putBoolean("play_gesture_hint", true);
                editor.commit();
                grestureHint = true;
                gesture_hint_RL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back action. In landscape it hides the controller, leaves fullscreen and requests portrait
     * (sensor portrait from API 9, plain portrait before), setting hasClickToPortrait so a
     * sideways tilt does not flip straight back. In portrait it stops playback if the player was
     * set up.
     */
    private void finishWithOrientation() {
        if (isLandScape()) {
            landScapeMediaController.hide();
            hasClickToPortrait = true;
            setFullscreen(false);

            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (isPlayerInit) {
                ifengVideoView.stopPlayback();
            }
        }
    }

    public void clickToLandScape() {
        // Marks landscape as the user's choice, so an upright tilt does not release orientation to
        // the sensor.
        hasClickToLandScape = true;
        hideLandScapeViews();
    }

    /**
     * 显示分享窗口
     */
    private void showShareWindow() {
        // Opens the bottom share popup: builds it once, posts a pause, fills the platform grid on
        // first use, shows it, then builds shareIntent. Returns early when the program's title is
        // null; the catch also covers a null program.
        try{
            if (getCurPlayProgram().getTitle() == null){
                return;
            }
        }catch (Exception ex){
            return;
        }
        if (sharePopWindow == null || sharePopWindow == null) {
            shareRootView = (RelativeLayout) View.inflate(getActivity(), R.layout.share_platfrom_lay, null);
            // Popup height is 240 dp in pixels, e.g. 720 px at density 3.
            int popHeight = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources()
                            .getDisplayMetrics());
            sharePopWindow = new PopupWindow(shareRootView, ViewGroup.LayoutParams.MATCH_PARENT, popHeight, true);
            // The popup gets a background drawable, which PopupWindow needs before an outside
            // touch can dismiss it.
            sharePopWindow.setBackgroundDrawable(
                    new BitmapDrawable());
            sharePopWindow.setTouchable(true);
            sharePopWindow.setOutsideTouchable(true);
            sharePopWindow.setAnimationStyle(R.style.PopupAnimation);
            // Dismissing resumes playback 500 ms later and cancels any pause still pending.
            sharePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    pauseHandler.removeCallbacks(pauseRunnable);
                    pauseHandler.postDelayed(resumeRunnable, 500);
                }
            });
            // A click listener on the root makes it consume taps on empty space inside the popup.
            shareRootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
            // Before Honeycomb the cancel button is given an explicit background drawable.
            if (!BuildUtils.hasHoneycomb()) {
                shareRootView.findViewById(R.id.share_cancel_btn).
                        setBackgroundDrawable(getResources().getDrawable(R.drawable.long_btn_normal));
            }
            shareRootView.findViewById(R.id.share_cancel_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sharePopWindow.dismiss();
                }
            });
            shareRootView.setBackgroundColor(0xffe7e7e7);
            shareRootView.findViewById(R.id.portrait_top_line).setVisibility(View.VISIBLE);
        }
        // Pauses 500 ms after opening; the dismiss listener posts the matching resume.
        pauseHandler.removeCallbacks(resumeRunnable);
        pauseHandler.postDelayed(pauseRunnable, 500);

        int platformIconWidth;
        int platfromIconMarginTop;
        // Icon size is 47 dp in portrait and 48 dp in landscape; the top margin is 13 dp in both.
        if (!PhoneConfig.isLandScape(getActivity())) {
            shareRootView.setBackgroundColor(0xffe7e7e7);
            platformIconWidth = cn.sharesdk.onekeyshare.res.R.dipToPx(getActivity(), 47);
            cn.sharesdk.onekeyshare.res.R.dipToPx(getActivity(), 32);
            platfromIconMarginTop = cn.sharesdk.onekeyshare.res.R.dipToPx(getActivity(), 13);
        } else {
            platformIconWidth = cn.sharesdk.onekeyshare.res.R.dipToPx(getActivity(), 48);
            cn.sharesdk.onekeyshare.res.R.dipToPx(getActivity(), 22);
            platfromIconMarginTop = cn.sharesdk.onekeyshare.res.R.dipToPx(getActivity(), 13);
        }

        LinearLayout sharePlatformContainer = (LinearLayout) shareRootView.findViewById(R.id.share_platform_container);
        LogHelper.d("weibolist  :=====" + weiboList.length + "--------------");
        if (weiboList != null && weiboList.length > 0) {
            // The grid is built only on the first show; later shows reuse the existing rows.
            if (sharePlatformContainer.getChildCount() == 0) {

                sharePlatformContainer.removeAllViews();
                // Rows are the count divided by 4, rounded up; e.g. 6 platforms give 6/4 + 1 = 2
                // rows and 8 cells, and cells 6 and 7 reuse the last platform but are INVISIBLE so
                // every row keeps four equal weights.
                int column = 4;
                int row = weiboList.length / column
                        + (weiboList.length % column == 0 ? 0 : 1);
                for (int r = 0; r < row; r++) {
                    LinearLayout rowContainer = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams rowll = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                    rowContainer.setLayoutParams(rowll);

                    for (int c = 0; c < column; c++) {
                        int index = r * column + c;

                        LinearLayout itemLay = new LinearLayout(getActivity());
                        LinearLayout.LayoutParams itemll = new LinearLayout.LayoutParams
                                (platformIconWidth + 10, LinearLayout.LayoutParams
                                        .WRAP_CONTENT);
                        // Weight 1 splits each row evenly across its four cells.
                        itemll.weight = 1;
                        itemll.topMargin = platfromIconMarginTop;
                        itemLay.setOrientation(LinearLayout.VERTICAL);
                        itemLay.setLayoutParams(itemll);

                        if (index >= weiboList.length) {
                            index = weiboList.length - 1;
                            itemLay.setVisibility(View.INVISIBLE);
                        }

                        ImageView iv = new ImageView(getActivity());

                        iv.setAdjustViewBounds(true);
                        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(platformIconWidth, platformIconWidth);

                        lpIv.gravity = Gravity.CENTER_HORIZONTAL;
                        iv.setLayoutParams(lpIv);
                        iv.setImageBitmap(getPlatLogo(weiboList[index]));
                        // The Platform is stored as the view tag; sharePlatformClickListener reads
                        // it back.
                        iv.setTag(weiboList[index]);
                        iv.setOnClickListener(sharePlatformClickListener);
                        itemLay.addView(iv);

                        TextView weiboName = new TextView(getActivity());
                        weiboName.setSingleLine(true);
                        // Label size in pixels is a quarter of the icon width; e.g. 47 dp at
                        // density 2 is 94 px, which gives 23 px text.
                        weiboName.setTextSize(TypedValue.COMPLEX_UNIT_PX, platformIconWidth / 4);
                        weiboName.setTextColor(0xff919191);
                        LinearLayout.LayoutParams weiboNameLL = new
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        weiboNameLL.gravity = Gravity.CENTER_HORIZONTAL;
                        weiboName.setLayoutParams(weiboNameLL);
                        // The label comes from the ShareSDK string resource named after the
                        // platform name.
                        String name = getActivity().getString(cn.sharesdk.framework.utils.R.getStringRes(getActivity(),
                                weiboList[index].getName()));
                        weiboName.setText(name);
                        weiboName.setGravity(Gravity.CENTER_HORIZONTAL);
                        itemLay.addView(weiboName);

                        rowContainer.addView(itemLay);
                    }
                    sharePlatformContainer.addView(rowContainer);
                }
                LogHelper.d("shareRootView11-----------------");
                // Anchored to the activity's content view at the bottom edge.
                sharePopWindow.showAtLocation(getActivity().getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
                sharePopWindow.update();
            } else {
                LogHelper.d("shareRootView22-----------------");
                sharePopWindow.showAtLocation(getActivity().getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
                sharePopWindow.update();
            }
        }

        // shareIntent is built after showing, so it holds the current program by the time a
        // platform is tapped.
        getShareColumn(getCurPlayProgram().getTitle());
    }

    private boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Lists the friendly names of the operator's devices. Picking one sets the renderer name,
     * hands the operator the play list, current index and activity, and opens
     * MultiPointControlActivity with the URL from getAvailableHighVideoURL under the url extra.
     * The array is sized by dlnaCount from the click that led here.
     */
    private void showDLNADialog() {
        final String[] deviceNames = new String[dlnaCount];
        int count = 0;
        List<Device> deviceList = operator.getDevices();
        Device device;
        for (int j = 0; j < deviceList.size(); j++) {
            device = deviceList.get(j);
            deviceNames[count++] = device.getFriendlyName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择设备");
        builder.setItems(deviceNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = deviceNames[which];
                operator.setRenderName(name);
                currentUrl = getCurPlayProgram().getAvailableHighVideoURL();
                Intent intent = new Intent();
                intent.setClass(getActivity(), MultiPointControlActivity.class);
                intent.putExtra(playUrl, currentUrl);
                operator.playList = programList;
                operator.playIndex = curProgramIndex;
                operator.activity = getActivity();
                startActivityForResult(intent, 0);
            }
        });
        builder.show();
    }

    // 设置全屏
    private void setFullscreen(boolean fullscreen) {
        // Toggles only FLAG_FULLSCREEN, which hides or shows the status bar, then writes back the
        // attribute object read before the change.
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();

        if (fullscreen) {
            // Passing FLAG_FULLSCREEN as the mask limits the change to that one flag and leaves
            // other window flags untouched.
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // The value 0 with the FLAG_FULLSCREEN mask clears that flag.
            win.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        win.setAttributes(winParams);
    }

    /**
     * When the landscape controller appears, the status bar and side panels appear too and the
     * gesture overlay is hidden; the prev/next buttons are wired again on every show.
     */
    private class LandScapeMediaControllerOnShowListener implements
            IfengMediaController.OnShownListener {

        @Override
        public void onShown() {
            setFullscreen(false);
            showLandScapeViews();
            mGestureRootView.setVisibility(View.GONE);
            setLandScapeViewsListener();
        }
    }

    /**
     * Hiding the landscape controller returns to fullscreen and hides the top bar and right panel.
     */
    private class LandScapeMediaControllerOnHideListener implements
            IfengMediaController.OnHiddenListener {

        @Override
        public void onHidden() {
            setFullscreen(true);
            hideLandScapeViews();
        }
    }

    /**
     * The portrait title bar follows the portrait controller: visible while it is shown.
     */
    private class ProtraitMediaControllerShowListener implements
            IfengMediaController.OnShownListener {

        @Override
        public void onShown() {
            portrait_titile_RLlayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden again when the portrait controller hides.
     */
    private class ProtraitMediaControllerHideListener implements
            IfengMediaController.OnHiddenListener {

        @Override
        public void onHidden() {
            portrait_titile_RLlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds shareIntent from the current program: notification icon and title, share title,
     * isLive, title, thumbnail and share URL. The text extra embeds the share URL when it is
     * non-null and not the literal 'null', otherwise the long title.
     */
    private Intent getShareColumn(String title) {
        shareIntent = new Intent();
        shareIntent.putExtra("notif_icon", R.drawable.ic_launcher);
        shareIntent.putExtra("notif_title", context.getResources().getString(R.string.app_name));
        shareIntent.putExtra("title", cn.sharesdk.onekeyshare.res.R.getString(context, "wechat_share_title"));
        shareIntent.putExtra("isLive", isLive);
        String weiboText = "【" + getCurPlayProgram().getLongTitle()
                + "】 ;@示例应用 并下载客户端：http://video.example/apps/index.shtml";
        String weiboTextSpaced = "【" + getCurPlayProgram().getLongTitle()
                + "】  ;@示例应用 并下载客户端：http://video.example/apps/index.shtml";
        String liveShareTextWeibo;
        if (getCurPlayProgram().getVideoShareUrl() != null
                && !getCurPlayProgram().getVideoShareUrl().trim().equals("null")) {
            liveShareTextWeibo = "【" + getCurPlayProgram().getTitle() + "】"
                    + getCurPlayProgram().getVideoShareUrl()
                    + " ;@示例应用 并下载客户端：http://video.example/apps/index.shtml";
        } else {
            liveShareTextWeibo = "【" + getCurPlayProgram().getLongTitle()
                    + "】 ;@示例应用 并下载客户端：http://video.example/apps/index.shtml";
        }
        shareIntent.putExtra("wechat_content", getCurPlayProgram().getTitle());
        shareIntent.putExtra("text", liveShareTextWeibo);
        shareIntent.putExtra("videoshare_url", getCurPlayProgram().getVideoShareUrl());
        shareIntent.putExtra("video_thumb", getCurPlayProgram().getImgURL());
        shareIntent.putExtra("video_name", getCurPlayProgram().getTitle());
        return shareIntent;
    }

    /**
     * 去掉标题中第一个日期
     */
    String getColumnTitleWithoutDate(String title) {
        // Removes only the first dash-separated year-month-day match: a four-digit year other than
        // 0000, month 01 to 12 and a day valid for that month, with February limited to 28. Null
        // or empty input returns null.
        String result;
        if (TextUtils.isEmpty(title)) {
            result = null;
        } else {
            String reg = "([0-9]{3}[1-9]|[0-9]{2}[1-9][0-9]{1}|[0-9]{1}[1-9][0-9]{2}|[1-9][0-9]{3})-(((0[13578]|1[02])-(0[1-9]|[12][0-9]|3[01]))|((0[469]|11)-(0[1-9]|[12][0-9]|30))|(02-(0[1-9]|[1][0-9]|2[0-8])))";
            result = title.replaceFirst(reg, "");
        }
        return result;
    }

    /**
     * Shows the top bar. For ifengType programs the side panels stay hidden; otherwise the right
     * panel with share shows, and the DLNA button too when DLNA_ON, default true, is set.
     */
    private void showLandScapeViews() {
        landScape_top_RLlayout.setVisibility(View.VISIBLE);
        if (getCurPlayProgram().getVideoDLType() == V6Program.VideoDLType.ifengType) {
            landScape_left_RLlayout.setVisibility(View.GONE);
            landScape_right_RLlayout.setVisibility(View.GONE);

        } else {
            landScape_right_RLlayout.setVisibility(View.VISIBLE);
            right_share_iv.setVisibility(View.VISIBLE);
            boolean isDlnaStart = prefferences.getBoolean(SettingConfig.DLNA_ON, true);
            if (isDlnaStart) {
                right_dlna_iv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prev and next in the landscape controller step through the list; next passes true, so it
     * closes statistics and shows a toast at the end of a single-entry list.
     */
    private void setLandScapeViewsListener() {
        landScapeMediaController.setPreVideoOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playPreProgram();
            }
        });

        landScapeMediaController.setNextVideoOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playNextProgram(true);
            }
        });
    }

    /**
     * 播放指定视频
     */
    public void playAssignProgram(int position, boolean resetList) {
        // Same index as now: toast if it is playing, else restart it. Other index: record stopped
        // for the old entry once initDataAndPlayVideo has hidden the placeholder image, then start
        // the new one. Negative index: assign_video_none toast.
        default_layout_info.setVisibility(View.GONE);
        if (curProgramIndex == position) {
            if (ifengVideoView.isInPlaybackState()) { //如果当前视频处于播放状态,则提示正在播放
                Toast.makeText(getActivity(), getActivity().getString(R.string.now_playing), Toast.LENGTH_LONG).show();
            } else {
                initDataAndPlayVideo();
            }

        } else if (programList.size() >= position && position >= 0) {
            if (default_iv.getVisibility() == View.GONE) {
                setStatisticState(getCurPlayProgram(),
                        State.stopped, false);
            }
            curProgramIndex = position;
            initDataAndPlayVideo();

        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.assign_video_none), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 播放前一个视频
     */
    private void playPreProgram() {

        // Records stopped for the current entry and steps back; from index 0 the step to -1 is
        // undone and a toast shown, so the index stays 0.
        setStatisticState(getCurPlayProgram(),
                State.stopped, false);
        curProgramIndex--;
        if (curProgramIndex >= 0 && curProgramIndex < programList.size()) {
            initDataAndPlayVideo();
        } else {
            Toast.makeText(getActivity(), "已是最前一个",
                    Toast.LENGTH_SHORT).show();
            curProgramIndex++;
        }
    }

    /**
     * Keeps play-time statistics in VideoRecorder: preparing starts a fresh recorder, playing
     * marks success and adds paused time, paused stamps the pause start, and error, completion and
     * stop finalize with initVrDateSet and recordToalPlayTime. Skips a null program, a state equal
     * to statisticStateHelper, and a stop while the prompt is open.
     */
    protected void setStatisticState(V6Program program,
                                     State state, boolean isLive) {
        if (program == null || statisticStateHelper == state) {
            return;
        }
        // 如果当前状态为停止，且弹出3G对话框，则不记录统计播放状态
        if (state == State.stopped && mAlertDialog != null
                && mAlertDialog.isShowing()) {
            return;
        }
        switch (state) {
            case error:
                isError = true;
                if (videoRecorder != null) {
                    videoRecorder
                            .initVrDateSet(getCurPlayProgram(), System.currentTimeMillis());

                    PrivateStatisticsManager
                            .recordToalPlayTime(context, videoRecorder);
                }
                System.out.println("error");
                isPush = false;
                break;
            case playbackCompleted:
                if (videoRecorder != null) {
                    videoRecorder
                            .initVrDateSet(getCurPlayProgram(), System.currentTimeMillis());

                    PrivateStatisticsManager
                            .recordToalPlayTime(context, videoRecorder);
                }
                isPush = false;
                System.out.println("playbackCompleted");
                break;
            case playing:
                if (videoRecorder != null) {
                    videoRecorder.setSuccess(true);
                    // The start time is set only on this recorder's first playing state.
                    if (videoRecorder.startTime == 0) {
                        videoRecorder
                                .setStartTime(System.currentTimeMillis());
                    }
                    if (videoRecorder.pauseStartTime != 0) {
                        // Adds the pause span, e.g. paused at 10 000 ms and playing again at 13
                        // 000 ms adds 3 000 ms, then clears the stamp so it counts once.
                        videoRecorder.pauseTotalTime = videoRecorder.pauseTotalTime
                                + System.currentTimeMillis()
                                - videoRecorder.pauseStartTime;
                        videoRecorder.pauseStartTime = 0;
                    }
                }
                System.out.println("playing");
                break;

            case stopping:
                break;
            case stopped:
                if (videoRecorder != null) {
                    // A stop records totals only while MainActivity.curPosition is 0; for other
                    // positions the paused branch already recorded and replaced the recorder.
                    if (((MainActivity) getActivity()).curPosition == 0) {
                        videoRecorder.initVrDateSet(getCurPlayProgram(),
                                System.currentTimeMillis());
                        // 记录播放时长统计
                        PrivateStatisticsManager
                                .recordToalPlayTime(context, videoRecorder);
                    }

                    // When app.isFromHomeKey is set, a stop also calls changeToBackGround and sets
                    // MainActivity.hasSendQuit.
                    if (app.isFromHomeKey) {
                        app.changeToBackGround((MainActivity) getActivity());
                        ((MainActivity) getActivity()).hasSendQuit = true;
                    }

                }
                System.out.println("stopped");
                isPush = false;
                break;
            case paused:
                if(videoRecorder!=null){
                    videoRecorder.pauseStartTime = System.currentTimeMillis();
                    // Away from position 0 a pause closes out this recorder and starts a new
                    // unsuccessful one, so later states count separately.
                    if (((MainActivity) getActivity()).curPosition != 0) {
                        videoRecorder.initVrDateSet(getCurPlayProgram(),
                                System.currentTimeMillis());
                        // 记录播放时长统计
                        PrivateStatisticsManager
                                .recordToalPlayTime(context, videoRecorder);
                        videoRecorder = new VideoRecorder();
                        videoRecorder.setSuccess(false);
                    }
                }

                break;
            case preparing:
                // Each preparing state replaces the recorder, dropping any earlier one.
                videoRecorder = new VideoRecorder();
                isError = false;
                videoRecorder.setSuccess(false);
                System.out.println("preparing");
                break;
            default:
                LogUtil.showLog(new RuntimeException("error play state"));
                break;
        }
    }

    /**
     * Hides the landscape top bar and right panel; the null check lets it run before the views are
     * bound.
     */
    private void hideLandScapeViews() {
        landScape_top_RLlayout.setVisibility(View.GONE);

        if (landScape_right_RLlayout != null) {
            landScape_right_RLlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves to the next entry. Past the end the index goes back to the last entry; then a click on
     * a single-entry list shows now_playing, and a click on a longer list or a completion wraps to
     * 0. E.g. 3 entries at index 2: 3, then 2, then 0, and entry 0 plays.
     */
    private void playNextProgram(boolean isFromClick) {
        if (isFromClick) {
            setStatisticState(getCurPlayProgram(), State.stopped,
                    false);
        }
        curProgramIndex++;
        if (curProgramIndex < programList.size()) {
            initDataAndPlayVideo();
        } else {
            curProgramIndex = programList.size();
            curProgramIndex--;
            if (isFromClick) {
                if (curProgramIndex == 0) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.now_playing), Toast.LENGTH_SHORT).show();
                } else {//播放完列表，从第一个节目开始播放
                    curProgramIndex = 0;
                    initDataAndPlayVideo();
                }
            } else {//播放列表中视频
                curProgramIndex = 0;
                initDataAndPlayVideo();
            }
        }
    }

    /**
     * 视频播放过程中加载信息布局
     */
    private void playLayoutLoadingUrl() {
        // Loading form of the overlay: full-alpha image, progress and info text visible, resume
        // button hidden; it restores the alpha that playLayoutPauseResume lowered.
        play_layout_loading.setVisibility(View.VISIBLE);
        loading_imageview.getDrawable().setAlpha(0xff);

        pauseToResume.setVisibility(View.GONE);
        progress_layout.setVisibility(View.VISIBLE);
        progress_text_info.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the no-argument form plus the will_soon_playing note; the info text is replaced only
     * for a non-empty message, otherwise the earlier text stays.
     */
    private void playLayoutLoadingUrl(String message) {
        play_layout_loading.setVisibility(View.VISIBLE);
        loading_imageview.getDrawable().setAlpha(0xff);

        pauseToResume.setVisibility(View.GONE);
        progress_layout.setVisibility(View.VISIBLE);
        progress_text_note.setText(getString(R.string.will_soon_playing));
        progress_text_info.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            progress_text_info.setText(message);
        }
    }

    private void playLayoutPlaying() {
        play_layout_loading.setVisibility(View.GONE);
    }

    /**
     * Called on the preparing state and by the connectivity callback.
     */
    private void dealNetType() {
        dealNetTypeWithSetting();
    }

    /**
     * Starts the entry at curProgramIndex: clears isPlayerInit until playerInit succeeds and hides
     * the placeholder, showing the loading overlay before loading begins.
     */
    public void initDataAndPlayVideo() {
        isPlayerInit = false;
        default_iv.setVisibility(View.GONE);
        playLayoutLoadingUrl();
        LogHelper.d(TAG, "init");
        //初始化
        if (!checkIsUseVitamio()) {
            initTitleAndPlayer();
        }
    }
    
    /**
     * Shows an error dialog with retry and cancel. isKeepSeekPosition decides whether retry
     * reloads the URL or only resumes.
     */
    private void makeErrorAlertDialog(String string, final boolean isKeepSeekPosition) {
        AlertUtils.showDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry: an error while the URL was loading restarts the whole entry;
                        // otherwise an invalid URL reports error again, and a valid one is
                        // reloaded or resumed; with no program it falls back to the pause overlay.
                        if (listener.getCurState() == State.loadingUrl) {
                            initDataAndPlayVideo();
                        } else {
                            if (getCurPlayProgram() != null) {
                                String url = getCurPlayProgram().getAvailableHighVideoURL();
                                if (!Util.checkDataInJSONObject(url)) {
                                    listener.stateChange(State.error);
                                } else {
                                    if (isKeepSeekPosition) {
                                        ifengVideoView.setVideoPath(url, false, isUseVitamio);
                                    } else {
                                        ifengVideoView.pauseResume();
                                    }
                                }
                            } else {
                                playLayoutPauseResume();
                            }
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel: in landscape it returns to portrait the way
                        // finishWithOrientation does; in portrait it hides the controller and
                        // stops a prepared player. Both end on the pause overlay.
                        if (isLandScape()) {
                            landScapeMediaController.hide();
                            hasClickToPortrait = true;
                            setFullscreen(false);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            //当前横屏全屏，点击取消时变成竖屏
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            } else {
                                getActivity().setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }

                            playLayoutPauseResume();
                        } else {
                            protraitMediaController.hide();
                            if (isPlayerInit) {
                                ifengVideoView.stopPlayback();
                            }
                            playLayoutPauseResume();
                        }
                    }
                }, string, getString(R.string.player_retry),
                getString(R.string.btn_cancel), false);
    }

    /**
     * 处理播放错误信息
     */
    private void handlePlayError() {
        //网络错误
        if (getCurPlayProgram() == null) {
            // With no program, and below with no network, the dialog offers a plain resume; a
            // negative data stream reports a bad address and retry reloads the URL.
            makeErrorAlertDialog(getText(R.string.play_net_invilable)
                    .toString(), false);
            return;
        }
        if (!Util.isNetAvailable(context)) {
            makeErrorAlertDialog(getText(R.string.play_net_invilable)
                    .toString(), false);
            return;
        }
        //播放地址有误
        if (getCurPlayProgram().getPlayingDataStream() < 0) {
            makeErrorAlertDialog("播放地址有误", true);
            return;
        }
        // The first failure of a program only sets hasRetry; each later failure calls
        // replacePlayDateStream first, and changeVideoURL then returns the URL to try.
        if (getCurPlayProgram().hasRetry) {
            getCurPlayProgram().replacePlayDateStream();
        } else {
            getCurPlayProgram().hasRetry = true;
        }
        String url = getCurPlayProgram().changeVideoURL();
        // An invalid URL runs the checks again; a valid one is loaded, and any tempPosition kept
        // by the player is sought once and cleared.
        if (!Util.checkDataInJSONObject(url)) {
            //镜像地址有误
            handlePlayError();
        } else {
            ifengVideoView.setVideoPath(url, false, isUseVitamio);
            if (ifengVideoView != null
                    && ifengVideoView.tempPosition != 0) {
                ifengVideoView.seekTo(ifengVideoView.tempPosition);
                ifengVideoView.tempPosition = 0;
            }
        }
    }

    /**
     * 初始化标题和播放器
     */
    private void initTitleAndPlayer() {
        //title初始化
        titleInit(getCurPlayProgram().getLongTitle());
        Log.d(TAG, "getCurPlayProgram().getLongTitle()" + getCurPlayProgram().getLongTitle());
        //播放器初始化
        playerInit();
    }

    /**
     * title初始化
     */
    private void titleInit(String title) {
        // Both title bars show the part after spliteString, or the whole title when it has none.
        if (title.split(spliteString).length > 1) {
            portrait_titile.setText(title.split(spliteString)[1].trim());
            landscape_titile.setText(title.split(spliteString)[1].trim());
        } else {
            portrait_titile.setText(title);
            landscape_titile.setText(title);

        }
    }


    /**
     * 初始化播放器
     */
    private void playerInit() {
        // Attaches the state listener again, then reports error for an invalid URL or loads it. On
        // success it keeps tempProgram, recolours the current row in pager page 0 (found by the
        // FragmentPagerAdapter tag and cast to ReviewedFragment), starts the share-URL fetch,
        // attaches the controller for the current orientation and sets isPlayerInit.
        ifengVideoView.setStateChangeListener(listener);

        String url = getCurPlayProgram().getAvailableHighVideoURL();
        if (!Util.checkDataInJSONObject(url)) {
            listener.stateChange(State.error);
        } else {
            //配置播放器
            tempProgram = getCurPlayProgram();
            ((ReviewedFragment) getChildFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.program_pager + ":" + 0))
                    .updateItemColor(curProgramIndex, !restored);
            if (restored) {
                restored = false;
            }
            Log.d(TAG, "restore url" + url);
            ifengVideoView.setVideoPath(url, false, checkIsUseVitamio());
            ifengVideoView.currentProgram = getCurPlayProgram();
            ifengVideoView.programIndex = getCurProgramIndex();
            new ObtainShareUrlTask().execute(getCurPlayProgram().getGUID());
            if (PhoneConfig.isLandScape(context)) {
                ifengVideoView.setMediaController(landScapeMediaController, bufferProgress);

            } else ifengVideoView.setMediaController(protraitMediaController, bufferProgress);

            isPlayerInit = true;

        }

    }


    /**
     * Gestures apply only in landscape, with the landscape controller hidden and the player in a
     * playback state. MyTouchListener.onTouchEvent returns false in every case, so this returns
     * false and the event still goes to the views.
     */
    @Override
    public boolean onHandleTouchEvent(MotionEvent ev) {
        if (isLandScape() && !landScapeMediaController.isShowing()
                && ifengVideoView.isInPlaybackState()) {
            if (myTouchListener.onTouchEvent(ev)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A value of -1 means no base is captured yet: the first slide event of a gesture reads the
     * current value, and endGesture resets it.
     */
    private float mBrightness = -1f; // 亮度
    private int mVolume = -1; // 音量
    private long mVideoProgress = -1L; // 进度

    private int mMaxVolume;

    /**
     * Turns landscape touches into gestures: one finger in the right third changes volume, in the
     * left third brightness, and a horizontal drag seeks; a double tap or a two-finger spread or
     * pinch switches mLayout. The first direction picked in a drag holds until the next
     * ACTION_DOWN.
     */
    private class MyTouchListener {
        /**
         * 拖拉类型
         **/
        private int drag_type;
        /**
         * 拖动
         **/
        private static final int DRAG = 1;
        /**
         * 缩放
         **/
        private static final int ZOOM = 2;
        /**
         * 音量
         **/
        private static final int VOLUME = 3;
        /**
         * 亮度
         **/
        private static final int BRIGHTNESS = 4;
        /**
         * 进度
         **/
        private static final int PROGRESS = 5;

        /**
         * Where the current one-finger gesture began; every move is measured from here, not from
         * the previous move.
         */
        private PointF startPoint;
        /**
         * DRAG after ACTION_DOWN, ZOOM after a second pointer goes down, 0 after any pointer
         * lifts.
         */
        private int mode;
        private float startDistance;
        private long firstClickTime;//连续点击间隔时间
        private boolean twoFinger;
        /**
         * Seek target computed during a PROGRESS drag; applied on lift and reset to -1, so a lift
         * with no seek drag does nothing.
         */
        private long msec = -1;

        boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 主点按下
                case MotionEvent.ACTION_DOWN:
                    // Two downs within 500 ms toggle the layout and reset the timer, so a third
                    // tap starts a new pair; a later down becomes the new first tap.
                    if (firstClickTime > 0) {

                        //双击时会算为两次ACTION_DOWN事件，500毫秒以内算相邻的两次Touch操作
                        long secondclickTime = System.currentTimeMillis();
                        if (secondclickTime - firstClickTime < 500) {
                            scaleVideoView();
                            firstClickTime = 0;
                        } else {
                            firstClickTime = secondclickTime;
                        }

                    } else {
                        firstClickTime = System.currentTimeMillis();
                    }
                    mode = DRAG;
                    twoFinger = false;
                    drag_type = 0;
                    startPoint = new PointF(event.getX(), event.getY());
                    msec = -1;
                    break;
                // 副点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = ZOOM;
                    startDistance = distance(event);
                    // 如果连续两点距离大于10，则判定为多点模式
                    if (startDistance > 10f) {
                        twoFinger = true;
                    }
                    // A second finger ends any one-finger slide: the bases reset and the overlay
                    // is scheduled to hide.
                    endGesture();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    mode = 0;
                    twoFinger = false;
                    // The seek runs once, on lift, not during the drag.
                    if (msec >= 0) {
                        ifengVideoView.seekTo(msec);
                    }
                    msec = -1;
                    endGesture();
                    break;
                case MotionEvent.ACTION_MOVE:
                    switch (mode) {
                        case DRAG:
                            float dx = event.getX() - startPoint.x;
                            float dy = event.getY() - startPoint.y;

                            int windowWidth;
                            int windowHeight;
                            // Gestures only reach here in landscape (see onHandleTouchEvent). The
                            // application's metrics follow the rotation, so their width is the
                            // horizontal extent and their height the vertical one.
                            windowWidth = metrics.widthPixels;
                            windowHeight = metrics.heightPixels;
                            if (drag_type == VOLUME) {
                                // The vertical fraction is scaled by 1.5 and negated so upward is
                                // positive; e.g. dragging up half the height gives 0.75.
                                onVolumeSlide(-dy * 3f / (windowHeight * 2));
                                break;
                            } else if (drag_type == BRIGHTNESS) {
                                onBrightnessSlide(-dy * 3f / (windowHeight * 2));
                                break;
                            } else if (drag_type == PROGRESS) {
                                msec = onVideoFastProgress(dx / windowWidth);
                                break;
                            }


                            // The direction is picked once: a vertical move over 10 px that
                            // started in the right third means volume, in the left third
                            // brightness, and a horizontal move over 50 px means seeking. A
                            // vertical drag from the middle third does nothing.
                            if (startPoint.x > windowWidth * 2.0 / 3 && (Math.abs(dy) > Math.abs(dx)) && Math.abs(dy) > 10) {
                                        /* 激活声音 */
                                onVolumeSlide(-dy * 3f / (windowHeight * 2));
                                drag_type = VOLUME;
                                break;
                            } else if (startPoint.x < windowWidth / 3.0 && (Math.abs(dy) > Math.abs(dx)) && Math.abs(dy) > 10) {
                                        /* 激活亮度 */
                                onBrightnessSlide(-dy * 3f / (windowHeight * 2));
                                drag_type = BRIGHTNESS;
                                break;
                            } else if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 50) {
                                        /* 快进或快退 */
                                msec = onVideoFastProgress(dx / windowWidth);
                                drag_type = PROGRESS;
                                break;
                            }
                            break;
                        case ZOOM:
                            float enddistance = distance(event);
                            // Zoom acts only when the pointers started more than 10 px apart
                            // (twoFinger) and the gap has since changed by more than 15 px.
                            // Spreading selects the zoom layout; pinching selects the scale layout.
                            if (enddistance - startDistance > 15f && twoFinger) {
                                //放大
                                mLayout = IfengVideoView.VIDEO_LAYOUT_ZOOM;
                                if (ifengVideoView != null) {
                                    ifengVideoView.setVideoLayout(
                                            mLayout, 0);
                                }
                            } else if (enddistance - startDistance < -15f && twoFinger) {
                                //恢复
                                mLayout = IfengVideoView.VIDEO_LAYOUT_SCALE;
                                if (ifengVideoView != null) {
                                    ifengVideoView.setVideoLayout(
                                            mLayout, 0);
                                }
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * 触屏事件计算两点滑动距离方法
         */
        public float distance(MotionEvent event) {
            // Distance between pointers 0 and 1, compared against the 10 px and 15 px zoom
            // thresholds.
            float dx = event.getX(1) - event.getX(0);
            float dy = event.getY(1) - event.getY(0);
            return FloatMath.sqrt(dx * dx + dy * dy);
        }

    }

    /**
     * 双击视频放大缩小
     */
    private void scaleVideoView() {
        // Double tap switches between the zoom and scale layouts and applies the new one at once.
        if(mLayout == IfengVideoView.VIDEO_LAYOUT_ZOOM){
            mLayout = IfengVideoView.VIDEO_LAYOUT_SCALE;
        }else{
            mLayout = IfengVideoView.VIDEO_LAYOUT_ZOOM;
        }
        if (ifengVideoView != null) {
            ifengVideoView.setVideoLayout(
                    mLayout, 0);
        }
    }

    /**
     * Fetches a GUID's player share URL off the main thread: builds the XML path from the GUID and
     * reads the PlayerUrl attribute. On the main thread it stores the URL per GUID and on the
     * current program if that has none.
     */
    private class ObtainShareUrlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String videoGUID = params[0];
            String shareUrl = null;
            if (videoGUID == null) return null;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                if (!videoGUID.trim().equals("")) {
                    int guidLength = videoGUID.length();
                    // The path uses the second-to-last character and then the last two characters
                    // of the GUID, e.g. a GUID ending in a7 gives the segments a and a7. A GUID
                    // under two characters throws inside the try and yields null.
                    String videoXMLUrl = "http://video.example/video_info_new/" + videoGUID.substring(guidLength - 2, guidLength - 1)
                            + "/" + videoGUID.substring(guidLength - 2)
                            + "/" + videoGUID + ".xml";
                    Log.e(TAG, "     in obtainVideoshareUrl run videoXMLUrl is " + videoXMLUrl);
                    URL url = new URL(videoXMLUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.addRequestProperty("Accept-Charset", "utf-8");
                    // 10 s connect and read timeouts.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoInput(true);
                    inputStream = conn.getInputStream();
                    shareUrl = XMLPullParser.getAttributeValueFromXML(inputStream, "PlayerUrl");
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    throw new Exception("exception when obtain share video url");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                // Closed on the error path too.
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
            return shareUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    // Uses the program that is current when the task finishes.
                    String currPlayingGUID = getCurPlayProgram().getGUID();
                    programShareUrlMatcher.put(currPlayingGUID, result);
                    // An existing non-blank share URL is kept.
                    if (getCurPlayProgram().getVideoShareUrl() == null
                            || getCurPlayProgram().getVideoShareUrl().trim().equals("")) {
                        getCurPlayProgram().setVideoShareUrl(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Keeps the tab header in step with the pager and reports each page change to
     * StatisticsManager; page 2 also counts a download-tab click.
     */
    class OnProgramPagerChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            StatisticsManager.getInstance().onProgramFragmentChanged(position, (MainActivity) getActivity());
            switch (position) {
                case 0:
                    space_reviewed.setTextColor(getActivity().getResources().getColor(R.color.text_color_on));
                    space_introduce.setTextColor(getActivity().getResources().getColor(R.color.text_color_off));
                    space_download.setTextColor(getActivity().getResources().getColor(R.color.text_color_off));
                    iv_reviewed_on.setVisibility(View.VISIBLE);
                    iv_introduce_on.setVisibility(View.GONE);
                    iv_download_on.setVisibility(View.GONE);
                    view_reviewed_on.setVisibility(View.GONE);
                    view_introduce_on.setVisibility(View.VISIBLE);
                    view_download_on.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    space_reviewed.setTextColor(getActivity().getResources().getColor(R.color.text_color_off));
                    space_introduce.setTextColor(getActivity().getResources().getColor(R.color.text_color_on));
                    space_download.setTextColor(getActivity().getResources().getColor(R.color.text_color_off));
                    iv_reviewed_on.setVisibility(View.GONE);
                    iv_introduce_on.setVisibility(View.VISIBLE);
                    iv_download_on.setVisibility(View.GONE);
                    view_reviewed_on.setVisibility(View.VISIBLE);
                    view_introduce_on.setVisibility(View.GONE);
                    view_download_on.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    StatisticsManager.getInstance().clickDownloadTab(getActivity());
                    space_reviewed.setTextColor(getActivity().getResources().getColor(R.color.text_color_off));
                    space_introduce.setTextColor(getActivity().getResources().getColor(R.color.text_color_off));
                    space_download.setTextColor(getActivity().getResources().getColor(R.color.text_color_on));
                    iv_reviewed_on.setVisibility(View.GONE);
                    iv_introduce_on.setVisibility(View.GONE);
                    iv_download_on.setVisibility(View.VISIBLE);
                    view_reviewed_on.setVisibility(View.VISIBLE);
                    view_introduce_on.setVisibility(View.VISIBLE);
                    view_download_on.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    class ProgramRadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    }

    /**
     * Sets music volume to base + percent × max, clamped to 0..max; e.g. base 5, max 15, percent
     * 0.139 gives 5 + 2 = 7. It updates the controller's volume bar, the icon (mute at 0) and the
     * overlay bar, e.g. 7/15 of a 200 px bar is 93 px.
     */
    private void onVolumeSlide(float percent) {
        // The base volume is read only on the first slide event of a gesture.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0) {
                mVolume = 0;
                mOperationBg.setImageResource(R.drawable.gesture_volumn_mute);
            } else {
                mOperationBg.setImageResource(R.drawable.gesture_volumn_nomal);
            }
        }

        progress_graph_fl.setVisibility(View.VISIBLE);
        progress_text_ll.setVisibility(View.GONE);
        mGestureRootView.setVisibility(View.VISIBLE);

        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;

        if (index > 0) {
            mOperationBg.setImageResource(R.drawable.gesture_volumn_nomal);
        } else {
            mOperationBg.setImageResource(R.drawable.gesture_volumn_mute);
        }
        landScapeMediaController.updateVolume(index);//定制更新音量栏
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // 变更进度条
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = root.findViewById(R.id.operation_full).getLayoutParams().width
                * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * Sets window brightness to base + percent, clamped to 0.01..1.0. A non-positive base, such as
     * the negative value meaning the system default, starts from 0.5.
     */
    private void onBrightnessSlide(float percent) {
        if (mBrightness < 0) {
            mBrightness = getActivity().getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f)
                mBrightness = 0.50f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;
        }
        mOperationBg.setImageResource(R.drawable.gesture_brightness);
        progress_graph_fl.setVisibility(View.VISIBLE);
        progress_text_ll.setVisibility(View.GONE);
        mGestureRootView.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getActivity().getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The overlay bar is the full width times the new brightness, e.g. 0.6 of 200 px is 120
        // px.
        lp.width = (int) (root.findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * Returns the seek target for a horizontal drag without seeking: base + duration × fraction /
     * 4, clamped to 0..duration. E.g. 600 000 ms long, base 100 000 ms, half-width drag: 100 000 +
     * 75 000 = 175 000 ms. It also sets the forward or back icon and the time labels.
     */
    public long onVideoFastProgress(float percent) {

        // The base position and first icon are captured once per gesture.
        if (mVideoProgress == -1) {
            mVideoProgress = ifengVideoView.getCurrentPosition();
            if (percent > 0) {
                mOperationBg.setImageResource(R.drawable.gesture_fast_forward);
            } else {
                mOperationBg.setImageResource(R.drawable.gesture_fast_back);
            }
        }

        progress_graph_fl.setVisibility(View.GONE);
        progress_text_ll.setVisibility(View.VISIBLE);
        mGestureRootView.setVisibility(View.VISIBLE);

        long msec = (long) (ifengVideoView.getDuration() * percent / 4.0f + mVideoProgress);
        if (msec > ifengVideoView.getDuration())
            msec = ifengVideoView.getDuration();
        else if (msec < 0)
            msec = 0;

        if (msec >= mVideoProgress) {
            mOperationBg.setImageResource(R.drawable.gesture_fast_forward);
        } else {
            mOperationBg.setImageResource(R.drawable.gesture_fast_back);
        }

        curtime_tv.setText(StringUtils.generateTime(msec));
        totaltime_tv.setText(StringUtils.generateTime(ifengVideoView.getDuration()));
        return msec;
    }

    /**
     * Resets the slide bases so the next gesture reads fresh values, and hides the overlay 500 ms
     * later, replacing any earlier schedule.
     */
    private void endGesture() {
        mVolume = -1;
        mBrightness = -1f;
        mVideoProgress = -1L;

        gestureHandler.removeMessages(MESSAGE_GESTURE);
        gestureHandler.sendEmptyMessageDelayed(MESSAGE_GESTURE, 500);
    }

    /**
     * Hides the gesture overlay for every message it receives; only endGesture sends to it.
     */
    private Handler gestureHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 隐藏窗口
            mGestureRootView.setVisibility(View.GONE);
        }

    };

    /**
     * 设置当前播放器中的节目列表
     */
    public void setCurPlayProgram(List<V6Program> programList) {
        // Keeps the caller's list as is; curProgramIndex is not changed, so callers set it
        // separately through setCurProgramIndex.
        this.programList = programList;
    }

    /**
     * 返回当前播放节目的索引
     */
    public int getCurProgramIndex() {
        return this.curProgramIndex;
    }

    /**
     * 设置当前播放节目的索引
     */
    public void setCurProgramIndex(int index) {
        this.curProgramIndex = index;
    }

    /**
     * 取得当前播放节目的信息
     */
    public V6Program getCurPlayProgram() {
        // Returns the entry at curProgramIndex; with a null or empty list or an index at or past
        // the end it returns tempProgram, or null when none was set.
        if (programList == null || programList.size() == 0
                || this.curProgramIndex >= programList.size()) {
            if (tempProgram != null) {
                return tempProgram;
            }
            return null;
        }
        return this.programList.get(this.curProgramIndex);
    }

    /**
     * Forwards messages to the fragment through the WeakHandler owner, copying what, arg2 and obj
     * into a new Message; once the owner is gone nothing is forwarded.
     */
    static class ShareHandler extends WeakHandler<ProgramFragment> {

        public ShareHandler(ProgramFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getOwner() != null) {
                Message message = Message.obtain();
                message.what = msg.what;
                message.arg2 = msg.arg2;
                message.obj = msg.obj;
                getOwner().handleMessage(message);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every share result resumes playback.
        ifengVideoView.pauseResume();

        // Each result code maps to a toast, or for a missing or outdated Wechat client to a dialog
        // whose confirm button opens the client's web page in a browser.
        Resources res = getActivity().getResources();
        switch (msg.what) {
            case MSG_SHARE_COMPLETE: {
                // 成功
                String text = cn.sharesdk.onekeyshare.res.R.getString(getActivity(), "share_completed");
                ToastUtil.makeText(getActivity(), text, 1000).show();
            }
            break;
            case MSG_SHARE_ERROR: {
                // 失败
                String text = cn.sharesdk.onekeyshare.res.R.getString(getActivity(), "share_failed");
                ToastUtil.makeText(getActivity(), text, 1000).show();
            }
            break;
            case MSG_SHARE_CANCEL: {
                // 取消
                String text = cn.sharesdk.onekeyshare.res.R.getString(getActivity(), "share_canceled");
                ToastUtil.makeText(getActivity(), text, 1000).show();
            }
            break;
            case MSG_WECHAT_NOTINSTALLED: {    //微信未安装
                DialogInterface.OnClickListener onBtnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        Uri wechatUri = Uri.parse("http://weixin.qq.com/");
                        i.setData(wechatUri);
                        startActivity(i);
                    }

                };
                DialogInterface.OnClickListener onBtnCancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                //微信未安装
                AlertUtils.showDialog(getActivity(),
                        onBtnClickListener,
                        onBtnCancelClickListener,
                        res.getString(R.string.wechat_notinstall),
                        res.getString(R.string.download),
                        res.getString(R.string.cancel),
                        true);
            }
            break;
            case MSG_WECHAT_UNSUPPORTED: { //微信版本不支持
                DialogInterface.OnClickListener onBtnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        Uri wechatUri = Uri.parse("http://weixin.qq.com/");
                        i.setData(wechatUri);
                        startActivity(i);
                    }

                };
                DialogInterface.OnClickListener onBtnCancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                //微信版本不支持
                AlertUtils.showDialog(getActivity(),
                        onBtnClickListener,
                        onBtnCancelClickListener,
                        res.getString(R.string.wechat_need_upgrade),
                        res.getString(R.string.upgrade),
                        res.getString(R.string.cancel),
                        true);
            }
            break;
            default:
                break;
        }
        // ShareHandler ignores the returned value.
        return false;
    }

    /**
     * Looks up the ShareSDK drawable named logo_ plus the lower-cased platform name; a null
     * platform or name gives null.
     */
    private Drawable getIcon(Platform weibo) {
        Drawable icon;
        if (weibo == null) {
            icon = null;
        } else {
            String name = weibo.getName();
            if (name == null) {
                icon = null;
            } else {
                icon = cn.sharesdk.onekeyshare.res.R.getDrawable(getActivity(),
                        "logo_" + weibo.getName().toLowerCase());
            }
        }
        return icon;
    }

    /**
     * Same lookup as getIcon but as a Bitmap, which the share grid's ImageView takes.
     */
    private Bitmap getPlatLogo(Platform weibo) {
        Bitmap icon;
        if (weibo == null) {
            icon = null;
        } else {
            String name = weibo.getName();
            if (name == null) {
                icon = null;
            } else {
                icon = cn.sharesdk.onekeyshare.res.R.getBitmap(getActivity(),
                        "logo_" + weibo.getName().toLowerCase());
            }
        }
        return icon;
    }

    /**
     * 以分享Intent中的栏目信息无界面分享
     */
    private void shareSilentlyWithColumn(Platform weibo) {
        // Shares text only (shareType 1) from shareIntent: Wechat gets the share title with the
        // program title as text, and WechatMoments the program title for both. Does nothing
        // without shareIntent.
        String platform = weibo.getName();
        Platform.ShareParams shareParams = null;
        if (shareIntent != null) {
            String title = shareIntent.getStringExtra("title");
            String wechatContent = shareIntent.getStringExtra("wechat_content");
            if (Wechat.NAME.equals(platform)) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                shareParams = sp;
                sp.title = title;
                sp.text = wechatContent;
                sp.shareType = 1;
            } else if (WechatMoments.NAME.equals(platform)) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                shareParams = sp;
                sp.title = wechatContent;
                sp.text = wechatContent;
                sp.shareType = 1;
            }
            weibo.share(shareParams);
        }
    }

    /**
     * 无声音(安静)分享
     */
    private void shareSilently(Platform weibo) {
        // Shares to Wechat or WechatMoments without a UI, using shareType 6, the title part after
        // spliteString and the share URL or a default page when empty. The image is the first
        // existing of the cached image, a cache-dir file named by the URL's hashCode, the cached
        // default thumb and the getDefaultThumbPath copy, which is also used on any exception.
        String platform = weibo.getName();
        Platform.ShareParams shareParams = null;
        if (shareIntent != null) {
            getCurPlayProgram().getTitle();
            String title;
            if (getCurPlayProgram().getTitle().split(spliteString).length > 1) {
                title = getCurPlayProgram().getTitle()
                        .split(spliteString)[1].trim();
            } else {
                title = getCurPlayProgram().getTitle().trim();
            }
            String text = title;
            String imgUrl = getCurPlayProgram().getImgURL();
            String shareUrl = getCurPlayProgram().getVideoShareUrl();
            String imgPath;
            try {
                imgPath = FileUtil.getCacheImagePath(imgUrl);
                if (!FileUtil.exsistsFile(imgPath)) {
                    File temp = new File(getActivity().getCacheDir(), String.valueOf(imgUrl.hashCode()));
                    if (temp != null && temp.exists()) {
                        imgPath = temp.getAbsolutePath();
                    } else {
                        imgPath = FileUtil.getCacheImagePath(VIDEO_THUMB_DEFAULT);
                        if (!FileUtil.exsistsFile(imgPath)) {
                            imgPath = getDefaultThumbPath();
                        }
                    }
                }
            } catch (Exception e) {
                imgPath = getDefaultThumbPath();
            }

            if (Wechat.NAME.equals(platform)) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                shareParams = sp;
                sp.title = title;
                sp.text = text;
                sp.shareType = 6;
                if (TextUtils.isEmpty(shareUrl)) {
                    sp.url = "http://video.example/apps/index.shtml";
                } else {
                    sp.url = shareUrl;
                }
                sp.imageUrl = shareUrl;
                // imagePath is set only when the file exists.
                if (imgPath != null && new File(imgPath) != null && new File(imgPath).exists()) {
                    sp.imagePath = imgPath;
                }

            } else if (WechatMoments.NAME.equals(platform)) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                shareParams = sp;
                sp.title = title;
                sp.text = text;
                sp.shareType = 6;
                sp.imageUrl = shareUrl;
                if (TextUtils.isEmpty(shareUrl)) {
                    sp.url = "http://video.example/apps/index.shtml";
                } else {
                    sp.url = shareUrl;
                }

                if (imgPath != null && new File(imgPath) != null && new File(imgPath).exists()) {
                    sp.imagePath = imgPath;
                }


            }
            weibo.share(shareParams);
        }
    }


    /**
     * Turns ShareSDK callbacks into messages on shareHandler, so toasts and dialogs run in
     * handleMessage.
     */
    public class MyPlatformActionListener implements PlatformActionListener {

        public Context getContext() {
            return getActivity();
        }

        @Override
        public void onError(Platform weibo, int action, Throwable t) {
            // For Wechat platforms a missing-client error is split by a package lookup: an
            // installed client means it is outdated (MSG_WECHAT_UNSUPPORTED), otherwise
            // MSG_WECHAT_NOTINSTALLED. A timeline-unsupported error also means outdated; any other
            // error is MSG_SHARE_ERROR.
            if (weibo.getName().equals(Wechat.NAME) || weibo.getName().equals(WechatMoments.NAME)) {
                if (t instanceof WechatClientNotExistException) {
                    ApplicationInfo weChatInfo;
                    boolean isWeChatInstalled = false;
                    try {
                        weChatInfo = getActivity().getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                        if (weChatInfo != null) {
                            isWeChatInstalled = true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (isWeChatInstalled) {
                        Message msg = new Message();
                        msg.what = MSG_WECHAT_UNSUPPORTED;
                        msg.arg2 = action;
                        msg.obj = getActivity().getResources().getString(R.string.wechat_need_upgrade);
                        shareHandler.sendMessage(msg);
                    } else {
                        Message msg = shareHandler.obtainMessage();
                        msg.what = MSG_WECHAT_NOTINSTALLED;
                        msg.arg2 = action;
                        msg.obj = getActivity().getResources().getString(R.string.wechat_notinstall);
                        shareHandler.sendMessage(msg);
                    }
                } else if (t instanceof WechatTimelineNotSupportedException) {
                    Message msg = new Message();
                    msg.what = MSG_WECHAT_UNSUPPORTED;
                    msg.arg2 = action;
                    msg.obj = getActivity().getResources().getString(R.string.wechat_need_upgrade);
                    shareHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_SHARE_ERROR;
                    msg.arg2 = action;
                    msg.obj = weibo;
                    shareHandler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = MSG_SHARE_ERROR;
                msg.arg2 = action;
                msg.obj = weibo;
                shareHandler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(Platform weibo, int action, HashMap<String, Object> res) {
            // Completion from QQ sends no message.
            if (weibo.getName().equals(QQ.NAME)) {
                return;
            }
            Log.e(TAG, "this is onComplete and weibo name is " + weibo.getName());
            Message msg = new Message();
            msg.what = MSG_SHARE_COMPLETE;
            msg.arg2 = action;
            msg.obj = weibo;
            shareHandler.sendMessage(msg);

        }

        @Override
        public void onCancel(Platform weibo, int action) {
            Message msg = new Message();
            msg.what = MSG_SHARE_CANCEL;
            msg.arg2 = action;
            msg.obj = weibo;
            shareHandler.sendMessage(msg);

        }
    }

    /**
     * What codes passed from MyPlatformActionListener through ShareHandler to handleMessage.
     */
    private final int MSG_SHARE_CANCEL = 3;
    private final int MSG_SHARE_ERROR = 2;
    private final int MSG_SHARE_COMPLETE = 1;
    private final int MSG_WECHAT_NOTINSTALLED = 4;
    private final int MSG_WECHAT_UNSUPPORTED = 5;

    private Handler shareHandler;
    private Platform[] weiboList;
    private PlatformActionListener mWeiboActionListener = new MyPlatformActionListener();
    private Context context;    // 保存getActivity，防止最后getActivity返回null

    // 默认分享缩略图
    private String VIDEO_THUMB_DEFAULT = "/assets/ifengvideo_thumb.png";
    /**
     * Handles a tap on a platform icon: Wechat types share silently, QQ without a valid client
     * gets an install or upgrade dialog, QQ otherwise shares directly, and other platforms open
     * SharePage with shareIntent's extras. The popup is dismissed on each path.
     */
    private View.OnClickListener sharePlatformClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Platform weibo = (Platform) v.getTag();
            if (weibo != null) {
                LogHelper.d("you click weibo: " + weibo.getName());

                String name = weibo.getName();
                if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
                    weibo.setPlatformActionListener(mWeiboActionListener);
                    shareSilently(weibo);
                } else if (QQ.NAME.equals(name) && !weibo.isValid()) {//qq客户端问题
                    String alertMessage = "亲，你尚未安装qq客户端，请先安装";
                    boolean isQQInstalled = false;
                    try {
                        getActivity().getApplicationContext().getPackageManager().getApplicationInfo("com.tencent.mobileqq", 0);
                        isQQInstalled = true;
                    } catch (Exception e) {
                    }
                    if (isQQInstalled) {
                        alertMessage = "亲，你的qq客户端版本不支持分享，请先安装最新版";
                    }
                    AlertUtils.showDialog(getActivity(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(android.content.DialogInterface dialog,
                                                    int which) {
                                    Intent i = new Intent();
                                    i.setAction("android.intent.action.VIEW");
                                    Uri qqUri = Uri.parse("http://im.qq.com/mobileqq/2013");
                                    i.setData(qqUri);
                                    startActivity(i);
                                }

                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, alertMessage,
                            "下载",
                            "取消",
                            true);

                    if (sharePopWindow != null) {
                        sharePopWindow.dismiss();
                    }
                    return;
                } else {
                    String title = "";
                    getCurPlayProgram().getTitle();
                    if (getCurPlayProgram().getTitle().split(spliteString).length > 1) {
                        title = getCurPlayProgram().getTitle()
                                .split(spliteString)[1].trim();
                    } else {
                        title = getCurPlayProgram().getTitle().trim();
                    }
                    String text = title;
                    String imgUrl = getCurPlayProgram().getImgURL();
                    String shareUrl = getCurPlayProgram().getVideoShareUrl();
                    String imgPath;
                    try {
                        imgPath = FileUtil.getCacheImagePath(imgUrl);
                        if (!FileUtil.exsistsFile(imgPath)) {
                            File temp = new File(getActivity().getCacheDir(), String.valueOf(imgUrl.hashCode()));
                            if (temp != null && temp.exists()) {
                                imgPath = temp.getAbsolutePath();
                            } else {
                                imgPath = FileUtil.getCacheImagePath(VIDEO_THUMB_DEFAULT);
                                if (!FileUtil.exsistsFile(imgPath)) {
                                    imgPath = getDefaultThumbPath();
                                }
                            }
                        }
                    } catch (Exception e) {
                        imgPath = getDefaultThumbPath();
                    }
                    if (QQ.NAME.equals(name)) {
                        QQ.ShareParams sp = new QQ.ShareParams();
                        sp.title = title;
                        sp.text = text;
                        if (imgPath != null) {
                            sp.imagePath = imgPath;
                        }
                        if (shareUrl != null) {
                            sp.titleUrl = shareUrl; // 标题的超链接
                        }
                        System.out.println("text ~~~~~~ " + text);
                        System.out.println("titleUrl : @@@@@@@: " + sp.titleUrl);
                        // An empty title link falls back to a default page.
                        if (TextUtils.isEmpty(sp.titleUrl)) {
                            sp.titleUrl = "http://video.example/apps/index.shtml";
                        }
                        weibo.setPlatformActionListener(mWeiboActionListener);
                        weibo.share(sp);
                        if (sharePopWindow != null) {
                            sharePopWindow.dismiss();
                        }
                        return;
                    }
                    // SharePage gets shareIntent's extras; the title put here replaces the one set
                    // by getShareColumn.
                    Intent i = new Intent(getActivity(), SharePage.class);
                    i.putExtras(shareIntent.getExtras());
                    i.putExtra("platform", weibo.getName());
                    i.putExtra("startactivity", getClass().getName());
                    i.putExtra("title", title);
                    i.putExtra("qqText", text);
                    i.putExtra("qqTitleUrl", shareUrl);
                    File temp = imgPath == null ? null : new File(imgPath);
                    if (imgPath != null && temp != null && temp.exists()) {
                        i.putExtra("qqImgPath", imgPath);
                    }
                    getActivity().startActivity(i);
                    LogHelper.d("shareIntent.getExtras()" + shareIntent.getExtras().toString());
                }
            }
            if (sharePopWindow != null) {
                sharePopWindow.dismiss();
            }
        }
    };

    /**
     * Copies the ifengvideo_thumb.png asset into the app files directory on each call and returns
     * its absolute path, or null if the copy throws; both streams are closed either way.
     */
    private String getDefaultThumbPath() {
        String thumbFile = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = context.getAssets().open("ifengvideo_thumb.png");
            File dest = new File(getActivity().getFilesDir().getAbsolutePath(), "ifengvideo_thumb.png");
            output = getActivity().openFileOutput("ifengvideo_thumb.png", Context.MODE_WORLD_READABLE);
            FileUtil.copyFile(input, output);
            thumbFile = dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return thumbFile;
    }

    /**
     * Skips the first network-available callback after the receiver is first created; nothing sets
     * it back to true, so later registrations skip nothing.
     */
    boolean mIsNewRegistReceiver = true; // 是否第一次打开后动态注册BroadcastReceiver
    //根据网络状态处理播放
    private void dealNetTypeWithSetting() {
        // 判断当前网络，移动网络且未选择继续播放时弹出提示框
        if (Util.isMobile(getActivity()) && !is3GContinuePlay) {
            // On mobile data without consent: show the prompt and stop the player.
            netAlertDialog();
            ifengVideoView.stopPlayback();
        } else { // 如果处于网络可用时，并且Dialog处于可见状态时，dismiss掉
            // On a usable connection with the prompt still open, e.g. after switching to Wi-Fi,
            // close it and resume if the player is not playing.
            if (Util.isNetAvailable(getActivity())) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    if (ifengVideoView != null) {
                        if (!ifengVideoView.isPlaying()) {
                            ifengVideoView.pauseResume();
                        }
                    }
                }
            }
        }
        LogUtil.showLog("WIFI~~~~~~~~~~~~");
    }

    private AlertDialog mAlertDialog;

    /**
     * Replaces any open prompt with a new one that cannot be cancelled. The positive button,
     * labelled cancel, stops watching: in landscape it returns to portrait, in portrait it stops a
     * prepared player; both show the pause overlay. The negative button sets is3GContinuePlay and
     * resumes.
     */
    private void netAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.player_3G_alert);
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (isLandScape()) {
                            landScapeMediaController.hide();
                            hasClickToPortrait = true;
                            setFullscreen(false);
                            getActivity().getWindow()
                                    .clearFlags(
                                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                getActivity()
                                        .setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            } else {
                                getActivity()
                                        .setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        } else {
                            if (isPlayerInit) {
                                ifengVideoView.stopPlayback();
                            }
                            mAlertDialog.dismiss();
                        }
                        playLayoutPauseResume();
                    }
                });

        // 继续播放
        builder.setNegativeButton(R.string.continune_play,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        is3GContinuePlay = true;
                        ifengVideoView.pauseResume();
                        mAlertDialog.dismiss();
                    }
                });
        mAlertDialog = builder.create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    /**
     * Back in landscape clicks the top back button (finishWithOrientation) and is consumed; in
     * portrait it is left to the activity. Volume keys only update the landscape controller's bar,
     * up to 15 for up and not below 0 for down, and return false so the system still changes the
     * volume.
     */
    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        int volume = landScapeMediaController.getCurrentVolume();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLandScape()) {
                landScape_top_backbt.performClick();
            } else {
                handled = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volume >= 1) {
                landScapeMediaController.setCurrentVolume(volume);
                volume -= 1;
            }
            landScapeMediaController.updateVolume(volume);
            handled = false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volume < 15) {
                volume += 1;
            }
            landScapeMediaController.updateVolume(volume);
            handled = false;
        } else {
            LogUtil.showLog("keycodeOther~~~~~~~");
            handled = false;
        }
        return handled;
    }

    /**
     * Empties the parent of the cached root, so the next onCreateView can return it into a new
     * container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (root != null) {
            ((ViewGroup) root.getParent()).removeAllViews();
        }
    }

    /**
     * Stops ShareSDK, pairing with initSDK in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(getActivity());
    }

    private AudioManager mAudioManager;

    /**
     * Chooses orientation from accelerometer readings in m/s², about 9.8 along the downward axis.
     * With the placeholder visible it forces portrait. When PhoneConfig.getSystemGravity is false
     * it keeps portrait unless the user chose landscape; otherwise an upright or sideways reading
     * hands orientation back to the sensor.
     */
    private final class MySensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (default_iv.getVisibility() == android.view.View.VISIBLE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                isGravity = PhoneConfig.getSystemGravity(context);
                if (!isGravity) {
                    if (!isLandScape()) {
                        if (!hasClickToLandScape) {
                            getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                } else {
                    float valueX = event.values[0];
                    float valueY = event.values[1];
                    float valueZ = event.values[2];
                    // Upright (|x| ≤ 3, y ≥ 8.5, |z| ≤ 5), e.g. a phone held straight reads about
                    // x 0, y 9.8, z 0: clears hasClickToPortrait and releases to the sensor unless
                    // the user chose landscape.
                    if (Math.abs(valueX) <= 3 && valueY >= 8.5 && Math.abs(valueZ) <= 5) {
                        hasClickToPortrait = false;
                        if (!hasClickToLandScape) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                LogHelper.d("to SCREEN_ORIENTATION_PORTRAIT");
                                getActivity().setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            } else {
                                getActivity().setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }
                    }
                    // Sideways (|x| ≥ 8, |y| ≤ 3.5, |z| ≤ 6): clears hasClickToLandScape and
                    // releases to the sensor unless the user chose portrait.
                    if (Math.abs(valueX) >= 8.0 && Math.abs(valueY) <= 3.5 && Math.abs(valueZ) <= 6) {
                        hasClickToLandScape = false;
                        if (!hasClickToPortrait) {
                            LogHelper.d("to landscape");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                getActivity().setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            } else {
                                getActivity().setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }

                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * On a headset plug broadcast (state 0 unplugged, 1 plugged, anything else unknown) it resets
     * the landscape controller's volume 50 ms later, passing true only for an unknown state. Other
     * actions are ignored.
     */
    private class SoundIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Runnable r = null;
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        r = new Runnable() {
                            @Override
                            public void run() {
                                landScapeMediaController.headsetResetVolume(false);
                            }

                        };
                        break;
                    case 1:
                        r = new Runnable() {
                            @Override
                            public void run() {
                                landScapeMediaController.headsetResetVolume(false);
                            }

                        };
                        break;
                    default:
                        r = new Runnable() {
                            @Override
                            public void run() {
                                landScapeMediaController.headsetResetVolume(true);
                            }

                        };
                }
                if (r != null) {
                    new Handler().postDelayed(r, 50);
                }
            }

        }
    }


    /**
     * Always saves the pager tab; playback state (list, index, pause position, landscape flag,
     * fallback program) only once the placeholder panel is GONE. The keys match
     * onViewStateRestored, and the flag is true only when the requested orientation is exactly
     * SCREEN_ORIENTATION_LANDSCAPE.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("fragmentTab", viewPager.getCurrentItem());

        if (default_layout_info.getVisibility() == View.GONE) {
            outState.putParcelableArrayList("data", (ArrayList) programList);
            outState.putInt("item", getCurProgramIndex());
            outState.putLong("seekPosition", ifengVideoView.videoPauseposition);
            outState.putBoolean("Orientation", getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (tempProgram != null) outState.putSerializable("temp", tempProgram);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 动态注册Receiver，当前网络发生变化，进行提示框操作
     */
    private void registMobileAlertReceiver() {

        // Notes whether the connection is mobile now, so the callback can detect a switch between
        // mobile and Wi-Fi.
        if (Util.isMobile(getActivity())) {
            mIsMobile = true;
        } else {
            mIsMobile = false;
        }
        //监听网络连接状态
        if (connectivityReciver == null) {
            // Created once and reused; registered again on every onStart and unregistered in
            // onStop.
            connectivityReciver = new ConnectivityReceiver(
                    new ConnectivityReceiver.ConnectivityChangeListener() {

                        @Override
                        public void onConnectivityChange(String action) {
                            // On a usable network the first callback only clears
                            // mIsNewRegistReceiver. After that, Wi-Fi before and after returns,
                            // and a switch updates mIsMobile; both a switch and mobile before and
                            // after reach dealNetType, which shows or closes the prompt.
                            if (Util.isNetAvailable(context)) {
                                if (mIsNewRegistReceiver) {
                                    mIsNewRegistReceiver = false;
                                } else {
                                    if (!Util.isMobile(context) || !mIsMobile) {
                                        if (!Util.isMobile(context) && !mIsMobile) {
                                            mIsNewRegistReceiver = false;
                                            return;
                                        }
                                        if (Util.isMobile(context)) {
                                            mIsMobile = true;
                                            System.out
                                                    .println("is3GContinuePlay : "
                                                            + is3GContinuePlay);
                                        } else {
                                            mIsMobile = false;
                                        }
                                    }
                                    dealNetType();
                                }
                            }
                        }
                    });
        }
        getActivity().registerReceiver(connectivityReciver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    boolean mNeedObtainFreeUrl = false;

}
