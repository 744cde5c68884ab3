/*
 * Plays a video URI on this SurfaceView through an android MediaPlayer and exposes the controls
 * that IfengMediaController drives. Loading is asynchronous: setVideoURI resets per-stream flags
 * and calls openVideo, which posts a debounced message; the handler requests audio focus, resets
 * or releases the old player, arms a load timeout and creates a player that prepares in the
 * background. When prepared, the listener applies any pending seek, sizes the view with
 * setVideoLayout and starts playback. mCurrentState records what the player is doing and
 * mTargetState what the caller asked for, so a start() that arrives before preparation or before
 * the surface exists takes effect later. Changes are reported to a StateChangeListener, and a
 * once-a-second poll of the play position shows a buffering view when playback stalls.
 */
package com.tortemex.threecomrades.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tortemex.framework.util.BuildUtils;
import com.tortemex.framework.util.LogUtil;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.entity.V6Program;
import com.tortemex.threecomrades.fragment.ProgramFragment;
import com.tortemex.threecomrades.utils.PhoneConfig;

import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The MediaPlayerControl methods implemented here are what IfengMediaController calls back into
 * once attachMyMediaController hands it this view.
 */
public class IfengVideoView extends SurfaceView implements IfengMediaController.MediaPlayerControl{

    public static final String TAG = "IfengVideoView";
    public int mCurrentState = STATE_IDLE;
    /**
     * Requested state, kept apart from mCurrentState so that surfaceChanged and the prepared
     * listener can start playback the caller asked for earlier.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Last aspect ratio passed to setVideoLayout; a value at or below 0.01 makes setVideoLayout
     * use the video's own ratio instead.
     */
    private float mAspectRatio = 0.0f;
    /**
     * One of the VIDEO_LAYOUT_* constants, reused by the size-changed and prepared listeners
     * whenever the layout is recomputed.
     */
    public int mVideoLayout = VIDEO_LAYOUT_SCALE;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Width divided by height, recomputed from the player in the size-changed and prepared
     * listeners.
     */
    private float mVideoAspectRatio;
    /**
     * Written both by setVideoLayout (copied from the video size) and by surfaceChanged (the real
     * surface size), so it holds whichever ran last.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private Uri mUri;
    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer systemMediaPlayer = null;
    /**
     * 当前播放的视频
     */
    public V6Program currentProgram;
    private Context mContext;
    private RelativeLayout mVideoBuffer;
    public int programIndex;
    public ProgramFragment programFragment;
    /**
     * Set by stopPlayback on a live stream; while it is set, handleStartPlay reports pauseResume
     * instead of reconnecting, until pauseResume or a new URI clears it.
     */
    private boolean liveStopped;
    /**
     * Set by pause(); like liveStopped, it makes the next handleStartPlay report pauseResume
     * instead of opening the stream again.
     */
    private boolean isPaused;
    /**
     * Set by stateLessPause; start() pauses again right after starting while it is set, then
     * clears it.
     */
    private boolean stateLessPaused;
    private StateChangeListener stateChangeListener;
    /**
     * Position in milliseconds to resume from, or -1 when there is none. Written by pause, seekTo
     * and the buffer poll; the prepared listener seeks to it for non-live streams when it is above
     * zero.
     */
    public long videoPauseposition;

    private SysSizeValidedListener sysSizeValidedListener;
    private VitamioSizeValidedListener vitamioSizeValidedListener;

    /**
     * duration缓存
     */
    private long mDuration;

    /**
     * Position taken at the previous buffer poll; zero means no sample yet, which keeps the
     * buffering view hidden on the first poll.
     */
    private long mCurrentPosition = 0;
    private int mCurrentBufferPercentage;
    /**
     * Live streams get mCanPause false from setVideoURI; the two seek flags are never changed in
     * this class.
     */
    private boolean mCanPause = true;
    private boolean mCanSeekBack = true;
    private boolean mCanSeekForward = true;
    /**
     * isInPlaybackState treats ERROR, IDLE and PREPARING as states where the player must not be
     * queried or controlled; every other value counts as playable.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_SUSPEND = 6;
    private static final int STATE_RESUME = 7;
    private static final int STATE_SUSPEND_UNSUPPORTED = 8;
    //是否是播放网络流
    private boolean isLive;
    /**
     * When true, pending HANDLE_WAIT_PLAY messages are ignored and a prepare that completes is
     * turned into stopPlayback instead of playback.
     */
    private boolean cancelPreparing;
    // All the stuff we need for playing and showing a video
    private IfengMediaController mMediaController;
    private long mSeekWhenPrepared;  // recording the seek position while preparing
    /**
     * Message codes for handler and bufferPrgressHandler; the timeouts are in milliseconds, 30 s
     * for on-demand and 5 s for live streams.
     */
    private static final int HANDLE_TIMEOUT = 1;
    private static final int TIMEOUT_TIME = 30 * 1000;
    private static final int TIMEOUT_TIME_LIVE = 5 * 1000;
    private static final int BUFFER_PROGRESS = 22;
    protected static final int HANDLE_WAIT_PLAY = 9;
    /**
     * Built once in initVideoView and shown by the HANDLE_TIMEOUT message; removeVideoLoadTimeout
     * cancels it.
     */
    private AlertDialog timeOutDialog;
    /**
     * Read from the view's styled attributes or passed in; handleStartPlay uses it to choose the
     * player creation path, and start() only calls systemMediaPlayer.start() when it is false.
     */
    private boolean isUseVitamio;

    /**
     * URI last handed to setDataSource; start() and the prepared listener only act when it is null
     * or equal to mUri, and tempHandleAutoStopBug nulls it before reopening.
     */
    private Uri preUri;
    private GestureDetector detector;
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;
    /**
     * Reset to zero for each new URI; tempHandleAutoStopBug gives up once it reaches 5.
     */
    private int autoStopBugTime; //自动停止的bug出现的次数统计

    /**
     * Delegates with a default style of 0, so the styled attribute below is still read.
     */
    public IfengVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IfengVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of the IfengVideoView styleable is read as the vitamio flag, defaulting to
        // false; the TypedArray must be recycled once read.
        TypedArray tar = context.obtainStyledAttributes(attrs, R.styleable.IfengVideoView);
        isUseVitamio = tar.getBoolean(0, false);
        LogUtil.i(TAG, "--------ifengVideoView------isUseVitamio=" + isUseVitamio);
        tar.recycle();
        initVideoView(context);
    }

    /**
     * Code-only constructor: the vitamio flag stays false and the layout stays VIDEO_LAYOUT_SCALE.
     */
    public IfengVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    /**
     * Lets code choose the player path and the initial VIDEO_LAYOUT_* mode before initVideoView
     * runs.
     */
    public IfengVideoView(Context context, boolean isUseVitamio, int videoLayout) {
        super(context);
        this.isUseVitamio = isUseVitamio;
        this.mVideoLayout = videoLayout;
        initVideoView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the video size only for an UNSPECIFIED spec and the spec's size
        // otherwise, so before a size is known the parent's spec decides.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Sets the on-screen size through layout params and the surface buffer to the video's pixel
     * size. Example for a 1080x1920 window (ratio 0.5625) and a 1280x720 video (ratio about 1.778)
     * in SCALE: width is 1080 and height (int)(1080 / 1.778) = 607, so the whole frame is
     * letterboxed into view.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        DisplayMetrics disp = mContext.getResources().getDisplayMetrics();
        int windowWidth = disp.widthPixels, windowHeight = disp.heightPixels;
        float windowRatio = windowWidth / (float) windowHeight;
        // Passing 0 (or anything up to 0.01) means use the ratio the player reported.
        float videoRatio = aspectRatio <= 0.01f ? mVideoAspectRatio : aspectRatio;
        // The surface buffer always matches the video pixels; only the layout params scale it on
        // screen.
        mSurfaceHeight = mVideoHeight;
        mSurfaceWidth = mVideoWidth;
        // ORIGIN applies only when the video is smaller than the window in both directions; a
        // larger video falls to the last branch and is laid out like SCALE.
        if (VIDEO_LAYOUT_ORIGIN == layout && mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight) {
            Log.i(TAG, "--------setVideoLayout---------first if--------");
            // Width comes from height times the ratio, so a non-zero aspectRatio argument can make
            // the view wider or narrower than the video's own width.
            lp.width = (int) (mSurfaceHeight * videoRatio);
            lp.height = mSurfaceHeight;
        } else if (layout == VIDEO_LAYOUT_ZOOM) {
                Log.i(TAG, "--------setVideoLayout---------else if--------");
                // ZOOM fills the window and crops the overflow; with the example above the width
                // becomes (int)(1920 * 1.778) = 3413 and the height 1920.
                lp.width = windowRatio > videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
                lp.height = (windowRatio < videoRatio) ? windowHeight : (int) (windowWidth / videoRatio);

                // On the devices matched by checkScale, ZOOM gives up on cropping and simply fills
                // the parent.
                if (checkScale()) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
        } else {
            Log.i(TAG, "--------setVideoLayout---------last else----------");
            boolean full = layout == VIDEO_LAYOUT_STRETCH;
                // STRETCH takes the full window in both directions, ignoring the ratio; SCALE fits
                // the limiting side to the window and derives the other.
                lp.width = (full || windowRatio < videoRatio) ? windowWidth : (int) (windowHeight * videoRatio);
                lp.height = (full || windowRatio > videoRatio) ? windowHeight : (int) (windowWidth / videoRatio);
        }
        setLayoutParams(lp);
        getHolder().setFixedSize(mSurfaceWidth, mSurfaceHeight);
        Log.d(TAG, "[mVideoWidth]=" + mVideoWidth + "[mVideoHeight]=" + mVideoHeight + "[mVideoAspectRatio]=" + mVideoAspectRatio +
                "[mSurfaceWidth]=" + mSurfaceWidth + "[mSurfaceHeight]=" + mSurfaceHeight +
                "[ lp.width]=" + lp.width + "[lp.height]=" + lp.height + "[windowWidth]=" + windowWidth + "[windowHeight]=" + windowHeight + "[windowRatio]=" + windowRatio);
        // Stored so later layout passes in the listeners reuse the same mode and ratio.
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
    }

    /**
     * True when the device model string or the user-agent from PhoneConfig matches one of three
     * fixed device tokens.
     */
    private boolean checkScale() {
        boolean mi = Build.MODEL.startsWith("MI 2");
        boolean nexus = Build.MODEL.contains("Nexus S");
        boolean oppo = PhoneConfig.getUa().contains("X909");
        return mi || nexus || oppo;
    }

    @SuppressWarnings("deprecation")
    private void initVideoView(Context ctx) {
        LogUtil.w(TAG, "@@@@@初始化 IfengVideoView@@@@@@");
        mContext = ctx;
        mVideoWidth = 0;
        mVideoHeight = 0;
        // Before Honeycomb the system player needs a push-buffers surface; the call is deprecated
        // and has no effect on later releases.
        if (!isUseVitamio && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            LogUtil.i(TAG,"不使用vitamio设置surfaceView的缓冲区为SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS");
        }
        // The surface callbacks drive loading: surfaceCreated triggers openVideo, and
        // handleStartPlay does nothing while mSurfaceHolder is null.
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
		 mTargetState = STATE_IDLE;
        // Lets the hardware volume keys adjust the music stream the player uses.
        if (ctx instanceof Activity) {
            ((Activity) ctx).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
       
		 // Retry only rearms the timeout and waits again, without reopening the stream; Cancel
		 // stops future prepares and reports pauseResume. The dialog is non-cancelable, so one of
		 // the two buttons must be chosen.
		 timeOutDialog = new AlertDialog.Builder(mContext)
                 .setIcon(android.R.drawable.ic_dialog_info)
                 .setTitle(R.string.friendly_warnning)
                 .setMessage(R.string.play_net_invilable)
                 .setPositiveButton(R.string.player_retry, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         setVideoLoadTimeout();
                     }
                 }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         cancelPreparing = true;
                         notifiyListenerStateChange(StateChangeListener.State.pauseResume);
                     }
                 }).create();
        timeOutDialog.setCancelable(false);
        
		 // mVideoBuffer is still null here, so this only sets the pause position to -1.
		 resetVideoPausePos();
        // Fed from onTouchEvent; a confirmed single tap toggles the media controls.
        detector = new GestureDetector(mContext, new MyGestureListener());
    }

    /**
     * 监听器回调
     */
    public interface SysSizeValidedListener {
        void sizeValided();

    }

    /**
     * Overloads are chosen by the listener type; each stores its own field.
     */
    public void setSizeValidedListener(VitamioSizeValidedListener listener) {
        this.vitamioSizeValidedListener = listener;
    }

    public void setSizeValidedListener(SysSizeValidedListener listener) {
        this.sysSizeValidedListener = listener;
    }

    /**
     * getCurState is queried by notifiyListenerStateChange to suppress repeated error and
     * playbackCompleted events.
     */
    public interface StateChangeListener {
        /**
         * loadingUrl-加载URL连接，准备开始播放
         * pauseResume-暂停恢复
         */
        public enum State {
            idle, preparing, playing, paused, started, stopping, stopped, error, playbackCompleted, loadingUrl, pauseResume,timeout
        }

        public State getCurState();

        public void stateChange(State state);
    }

    /**
     * True only while a surface holder exists and its surface is still valid.
     */
    public boolean isValid() {
        return (mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid());
    }

    /**
     * Parses a string path into a Uri before the same reload as setVideoURI.
     */
    public void setVideoPath(String path, boolean isLive, boolean isUseVitamio) {
        retry = true;
        setVideoURI(Uri.parse(path), isLive, isUseVitamio);
    }

    /**
     * Reloads unless the same path is already preparing; only getPath is compared, so two URIs
     * with the same path but different queries count as the same while preparing.
     */
    public void setVideoURI(Uri uri, boolean isLive, boolean isUseVitamio) {
        LogUtil.i(TAG, "setVideoURI uri=" + uri + ",isLive=" + isLive + ",isUseVitamio=" + isUseVitamio);
        if (mUri == null || !uri.getPath().equals(mUri.getPath()) || STATE_PREPARING != mCurrentState) {
            this.isLive = isLive;
            // Live streams cannot be paused from the controller.
            mCanPause = !isLive;
            this.isUseVitamio = isUseVitamio;
            mUri = uri;
            liveStopped = false;
            isPaused = false;
            // Cleared so a new stream does not seek to the position saved for the previous one.
            resetVideoPausePos();
            mSeekWhenPrepared = 0;
            mCurrentPosition = 0;
            cancelPreparing = false;
            autoStopBugTime = 0;
            // Loading happens later on the handler, followed by a relayout for the new source.
            openVideo();
            requestLayout();
            invalidate();
        }
    }

    /**
     * On-demand variant: forces non-live and the system player, and stores seekPosition so the
     * prepared listener seeks there once the player is ready.
     */
    public void setVideoURI(Uri uri, long seekPosition) {
        LogUtil.i(TAG, "setVideoURI uri=" + uri);
        if (mUri == null || !uri.getPath().equals(mUri.getPath()) || STATE_PREPARING != mCurrentState) {
            this.isLive = false;
            mCanPause = !isLive;
            this.isUseVitamio = false;
            mUri = uri;
            liveStopped = false;
            isPaused = false;
            resetVideoPausePos();
            mSeekWhenPrepared = seekPosition;
            mCurrentPosition = 0;
            cancelPreparing = false;
            autoStopBugTime = 0;
            openVideo();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Order matters: cancelPreparing is set before the player goes, so a prepare that still
     * completes is stopped rather than played, and the timeout is cleared so the dialog cannot
     * appear afterwards.
     */
    @Override
    public void stopPlayback() {
        LogUtil.w(TAG, "-----------ifengVideoView  stopPlayback()---------- ");
       if (mMediaController != null) {
        	mMediaController.hideAndForbiddenShow();
        }
        if (mVideoBuffer!= null) bufferPrgressHandler.removeMessages(BUFFER_PROGRESS);
        cancelPreparing = true;
        // Keeps handleStartPlay from reconnecting a stopped live stream until pauseResume or a new
        // URI clears the flag.
        if (isLive) liveStopped = true;
         removeVideoLoadTimeout();
        if (systemMediaPlayer != null) {
            systemMediaPlayer.stop();
            systemMediaPlayer.release();
            systemMediaPlayer = null;
        }
         notifiyListenerStateChange(StateChangeListener.State.stopped);
        mCurrentState = STATE_IDLE;
         mTargetState = STATE_IDLE;
    }

    public static boolean isNative(String uri) {
        String result = Uri.decode(uri);
        return result != null && (result.startsWith("/") || result.startsWith("content:") || result.startsWith("file:"));
    }

    /**
     * Debounced: each call drops any pending start and posts a new one 300 ms later, so several
     * calls within that window lead to a single handleStartPlay.
     */
    private void openVideo() {
        LogUtil.i(TAG, "----------openVideo()  method---------------");
        handler.removeMessages(HANDLE_WAIT_PLAY);
        handler.sendEmptyMessageDelayed(HANDLE_WAIT_PLAY,300);
    }

    /**
     * 暂停或回复播放
     */
    @Override
    public void pauseResume() {
        if (!isPlaying()) {
            isPaused = false;
            stateLessPaused = false;
            if (mCurrentState == STATE_PAUSED) {
                start();
            } else {
                liveStopped = false;
                cancelPreparing = false;
				if (mMediaController != null) {
                mMediaController.banShow();
            }
                openVideo();
            }
        }//正在播放时不进行恢复操作
    }

    /**
     * Cancels both the visible dialog and any timeout still pending, so a stale timeout cannot
     * mark a later stream as failed.
     */
    private void removeVideoLoadTimeout() {
        if(timeOutDialog.isShowing()){
            timeOutDialog.cancel();
        }
        handler.removeMessages(HANDLE_TIMEOUT);
    }

    /**
     * Does not remove an earlier message, so callers that need a single timeout clear it first, as
     * handleStartPlay does.
     */
    private void setVideoLoadTimeout() {
        handler.sendEmptyMessageDelayed(HANDLE_TIMEOUT, isLive ? TIMEOUT_TIME_LIVE : TIMEOUT_TIME);
    }

    /**
     * Drops a pending timeout so the dialog is not shown for a view that is no longer attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeVideoLoadTimeout();
        super.onDetachedFromWindow();
    }

    /**
     * Created on the thread that builds the view, so its messages run there and can touch the view
     * and the player.
     */
    private Handler handler = new Handler() {
        private boolean liveChannelChange = false;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fires only if the prepare did not finish in time; with a surface present it
                // shows the dialog and marks the state as error, which makes isInPlaybackState
                // false, without releasing the player.
                case HANDLE_TIMEOUT:
                    if (mSurfaceHolder != null) {
                     	if (!liveChannelChange) {
                       	 timeOutDialog.show();
                     }
                      	mCurrentState = STATE_ERROR;
                    }
                    break;
                // Ignored while cancelPreparing is set, which is how the dialog's cancel and
                // stopPlayback block queued starts.
                case HANDLE_WAIT_PLAY:
                    removeMessages(HANDLE_WAIT_PLAY);
                    if (!cancelPreparing){
                    liveChannelChange = false;
                    handleStartPlay();
                    }
                    break;
                default:
                    break;
            }
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        private void handleStartPlay() {
            LogUtil.i(TAG, "----------handleStartPlay()  method---------------");
            
			if (mMediaController != null) {
            mMediaController.hideAndForbiddenShow();
        	}
            
        	if (mVideoBuffer!= null) bufferPrgressHandler.removeMessages(BUFFER_PROGRESS);
            if (mUri != null && mSurfaceHolder != null) {
                //Android 2.2以上Audio Focus得到了修正
                if (BuildUtils.hasFroyo()) {
                    //用户在开始播放前希望先请求Audio Focus
                    AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    // Request audio focus for playback
                    int result = am.requestAudioFocus(
                            null,
                            // Use the media stream.
                            AudioManager.STREAM_MUSIC,
                            // Request permanent focus.
                            AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        LogUtil.i(TAG, "AudioFocus change successfully !");
                    }
                } else {
                    LogUtil.i(TAG, "API level < 8! Audio focus cannot be changed ~!");
                    //比如说关闭主音轨播放
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command", "pause");
                    mContext.sendBroadcast(i);
                }

                // A paused or stopped stream is not reopened here; the listener is told
                // pauseResume so the UI can offer resuming.
                if (liveStopped || isPaused) {
                    notifiyListenerStateChange(StateChangeListener.State.pauseResume);
                } else {
                    liveStopped = false;
                    isPaused = false;
                    // Live streams get a fresh MediaPlayer; on-demand streams reset and reuse the
                    // current instance, which createSystemMediaPlayer keeps when it is not null.
                    if (isLive) {
                        release(false);
                    } else {
                        reset(false);
                    }
                    // 关于超时处理
                    removeVideoLoadTimeout();
                    notifiyListenerStateChange(StateChangeListener.State.preparing);
                    setVideoLoadTimeout();

                        if (mSurfaceHolder != null || !liveStopped) {
                        	LogUtil.i(TAG, "-----------we will createMediaPlayer------------");
                            if (isUseVitamio) {
                                createVitamioMediaPlayer();
                            } else {
                                createSystemMediaPlayer();
                            }
                        }

                }
            }
        }
    };
    /**
     * Uses the player's own ratio, which also overwrites mAspectRatio in setVideoLayout; a 0x0
     * report skips the layout and goes to the retry logic in tempHandleAutoStopBug.
     */
    MediaPlayer.OnVideoSizeChangedListener systemVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            LogUtil.d(TAG, "system OnVideoSizeChangedListener() ,width =" + width + ",height=" + height);
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            mVideoAspectRatio =  (float) mVideoWidth / mVideoHeight;
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                setVideoLayout(mVideoLayout, mVideoAspectRatio);
            }
             tempHandleAutoStopBug();
        }
    };
    /**
     * Runs when prepareAsync finishes; a prepare cancelled in the meantime is stopped here and the
     * cancel flag is cleared for the next load.
     */
    MediaPlayer.OnPreparedListener systemPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtil.d(TAG, "------------------- system onPrepared---------------------");
            if (cancelPreparing){
                stopPlayback();
                cancelPreparing = false;
                return;
            }
            mCurrentState = STATE_PREPARED;
             mTargetState = STATE_PLAYING;
             removeVideoLoadTimeout();
            if (systemOnPreparedListener != null) systemOnPreparedListener.onPrepared(systemMediaPlayer);
            if (mMediaController != null) mMediaController.setEnabled(true);
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            mVideoAspectRatio = (float) mVideoWidth / mVideoHeight;//这个东西和视频的分辨一致，也就是480*800 ，而surfaceView的大小就是视频的大小
            // The explicit seek runs first; for non-live streams seekTo also copies its target
            // into videoPauseposition, so the pause-position seek after it goes to the same point,
            // e.g. 5000 then 5000.
            long seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) seekTo(seekToPosition);
            if (canSeek() && isNeedSeek()) {
                seekTo(getPausePos());
            }

            // setVideoLayout copies the video size into mSurfaceWidth and mSurfaceHeight, so the
            // equality check right after it compares against those copied values.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                setVideoLayout(mVideoLayout, mAspectRatio);
                if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                    if (mTargetState == STATE_PLAYING) {
                        start();
                        LogUtil.i(TAG, "--------notifly the sys valided size in prepared---------");
                        if (sysSizeValidedListener != null) {
                            sysSizeValidedListener.sizeValided();
                        }
                        // The controller is shown only if the URI has not changed since
                        // setDataSource.
                        if ((preUri == null || preUri.equals(mUri)) && mMediaController != null) {
                            mMediaController.show();
                        }
                    } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                        if ((preUri == null || preUri.equals(mUri)) && mMediaController != null) {
                            mMediaController.show();
                        }
                    }
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (mTargetState == STATE_PLAYING) {
                    start();
                }
            }
        }
    };
    //循环
    private Handler bufferPrgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BUFFER_PROGRESS:
                    if (isInPlaybackState()) {
                        if (mCurrentState != STATE_PAUSED) {
                            long position = getCurrentPosition(); //当前视频播放位置
                            videoPauseposition = position; //设置暂停的点，便于暂停播放
                            // Shows the buffering view when the position did not move since the
                            // previous non-zero sample: 12000 then 12000 shows it, 12000 then
                            // 13000 hides it. Landscape uses a larger bottom margin than portrait.
                            long positionDelta = position - mCurrentPosition;
                            if (mCurrentPosition != 0 && positionDelta<= 0 && mVideoBuffer!= null) {
                            	RelativeLayout.LayoutParams lpr = (RelativeLayout.LayoutParams) mVideoBuffer
										.getLayoutParams();
                            	if(PhoneConfig.isLandScape(mContext)){
								lpr.setMargins(0, 0, 0,
								PhoneConfig.changeDpiToPx(mContext,90));
							
								mVideoBuffer.setVisibility(VISIBLE);
								}else if(!PhoneConfig.isLandScape(mContext)){
									lpr.setMargins(0, 0, 0,
									PhoneConfig.changeDpiToPx(mContext,55));
									
									mVideoBuffer.setVisibility(VISIBLE);
								}
                            } else {
                                if (mVideoBuffer!= null) mVideoBuffer.setVisibility(GONE);
                            }

                            mCurrentPosition = position;
                        }
                        removeMessages(BUFFER_PROGRESS);
                        sendEmptyMessageDelayed(BUFFER_PROGRESS, 1000);//每隔1秒将position存入mCurrentPosition，记录下来
                    }
                    break;
            }
        }
    };
    /**
     * A live stream that ends is reported as an error; an on-demand stream releases its player and
     * reports playbackCompleted. The pause position is cleared so the next play starts from zero.
     */
    private MediaPlayer.OnCompletionListener systemCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            LogUtil.d(TAG, "onCompletion");
            mCurrentState = STATE_PLAYBACK_COMPLETED;
             mTargetState = STATE_PLAYBACK_COMPLETED;
             removeVideoLoadTimeout();
            resetVideoPausePos();
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (systemOnCompletionListener != null) {
                systemOnCompletionListener.onCompletion(systemMediaPlayer);
            }
            if (isLive) {
                mCurrentState = STATE_ERROR;
                mTargetState = STATE_ERROR;
                notifiyListenerStateChange(StateChangeListener.State.error);
            } else {
                release(false);
                notifiyListenerStateChange(StateChangeListener.State.playbackCompleted);
            }
        }
    };
    /**
     * If an external error listener handles the error, only the state is marked; otherwise the
     * timeout is cleared and, for errors other than system and IO errors, the position is saved in
     * tempPosition first. Returning true keeps MediaPlayer from calling the completion listener
     * afterwards.
     */
    private MediaPlayer.OnErrorListener systemErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        	
            LogUtil.e(TAG, "Error: %d, %d+framework_err="+framework_err+",impl_err="+impl_err);
            if (mMediaController != null) {
                mMediaController.hide();
            }

            if (systemOnErrorListener != null
                    && systemOnErrorListener.onError(systemMediaPlayer, framework_err, impl_err)) {//注意media原生的错误返回值都是true或者false
                    mCurrentState = STATE_ERROR;
                     mTargetState = STATE_ERROR;
            } else {

            mCurrentState = STATE_ERROR;
             mTargetState = STATE_ERROR;
             removeVideoLoadTimeout();
            Log.d("playUrl","impl_err"+impl_err);
            if (impl_err == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                // System errors are reported only when there is a current program whose
                // playingDataStream is not 2.
                if (currentProgram!= null &&currentProgram.playingDataStream != 2){
                    notifiyListenerStateChange(StateChangeListener.State.error);}
            } else if (impl_err == MediaPlayer.MEDIA_ERROR_IO) {
                notifiyListenerStateChange(StateChangeListener.State.error);
            }else{
                tempPosition = mp.getCurrentPosition();
                notifiyListenerStateChange(StateChangeListener.State.error);
               
            }
            }
            return true;
        }
    };
    
    /**
     * Play position captured when an error other than a system or IO error arrives.
     */
    public long tempPosition;
    
    private boolean retry = true;
    /**
     * Keeps the last buffered percentage and forwards it to the external listener if one is set.
     */
    private MediaPlayer.OnBufferingUpdateListener systemBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
            if (systemOnBufferingUpdateListener != null)
                systemOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    };
    private MediaPlayer.OnInfoListener systemInfoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return true;
        }
    };
    /**
     * Forwards completed seeks and makes the controller's pause button clickable again.
     */
    private MediaPlayer.OnSeekCompleteListener systemSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            LogUtil.d(TAG, "onSeekComplete");
            if (systemOnSeekCompleteListener != null)
                systemOnSeekCompleteListener.onSeekComplete(mp);
            if (mMediaController != null)
                mMediaController.mPauseButton.setClickable(true);
        }
    };

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        // Records the new surface size; with a player and a playing target, applies any deferred
        // seek and starts, then notifies the size listener.
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int w, int h) {
            LogUtil.w(TAG, "surfaceChanged w=" + w + ",h=" + h);
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            boolean isValidState = (mTargetState == STATE_PLAYING);
            boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
            if (systemMediaPlayer != null && isValidState) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
              
                start();
                LogUtil.i(TAG, "--------notifly the sys valided size in inSurfaceChanged---------");
                if (sysSizeValidedListener != null) {
                    sysSizeValidedListener.sizeValided();
                }
            }
        }

        // A surface that reappears for a player in STATE_SUSPEND with target STATE_RESUME is
        // reattached; in every other case the stream is loaded again through openVideo.
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.w(TAG, "surfaceCreated()");
            mSurfaceHolder = holder;
            if (systemMediaPlayer != null && mCurrentState == STATE_SUSPEND && mTargetState == STATE_RESUME) {
                systemMediaPlayer.setDisplay(mSurfaceHolder);
                resume();
            } else {
                openVideo();
            }
                
        }

        // The surface cannot be used after this returns, so the player is released (target
        // cleared, stopped reported) unless the state is STATE_SUSPEND.
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.e(TAG, "surfaceDestroyed()");
            // after we return from this we can't use the surface any more
            mSurfaceHolder = null;
            if (mMediaController != null)
                 mMediaController.hide();
             if (mCurrentState != STATE_SUSPEND) release(true);
        }
    };

    /**
     * Reuses an existing player that reset() already returned to idle, which setDataSource
     * requires; listeners are wired only when a new instance is made. An illegal argument is
     * reported as an error at once, and other failures go to retry2Play.
     */
    private void createSystemMediaPlayer() {
        try {
            Log.d(TAG, "createSystemMediaPlayer");
            mDuration = -1;
            mCurrentBufferPercentage = 0;
            if (systemMediaPlayer == null) {
                Log.d(TAG, "systemMediaPlayer == null");
                systemMediaPlayer = new MediaPlayer();
                systemMediaPlayer.setOnPreparedListener(systemPreparedListener);
                systemMediaPlayer.setOnVideoSizeChangedListener(systemVideoSizeChangedListener);
                systemMediaPlayer.setOnCompletionListener(systemCompletionListener);
                systemMediaPlayer.setOnErrorListener(systemErrorListener);
                systemMediaPlayer.setOnBufferingUpdateListener(systemBufferingUpdateListener);
                systemMediaPlayer.setOnSeekCompleteListener(systemSeekCompleteListener);
                systemMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                systemMediaPlayer.setScreenOnWhilePlaying(true);
            }
            systemMediaPlayer.setDataSource(mContext, mUri);
            systemMediaPlayer.setDisplay(mSurfaceHolder);
            // Recorded before prepare so start() and the prepared listener can tell whether the
            // URI changed since.
            preUri = mUri;
            systemMediaPlayer.prepareAsync();
            // PREPARING keeps isInPlaybackState false until the prepared listener moves it on.
            mCurrentState = STATE_PREPARING;
            // Attaching needs a player, so a controller set earlier is only hooked up here.
            attachMediaController();
        } catch (IllegalArgumentException ex) {
            LogUtil.e(TAG, "IllegalArgumentException" + mUri + ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            removeVideoLoadTimeout();
            notifiyListenerStateChange(StateChangeListener.State.error);
        } catch (IllegalStateException ex) {
            LogUtil.w(TAG, "IllegalStateException:" + mUri + ex);
            retry2Play();
        } catch (Exception ex) {
            LogUtil.w(TAG, "Unable to open content: " + mUri + ex);
            retry2Play();
        }
    }

    /**
     * Marks the load as failed and reports error, except when the state is paused or no surface
     * exists, in which case nothing changes.
     */
    private void retry2Play() {
        LogUtil.e(TAG, "!!!!!!!!!!!!retry2Play()!!!!!!!!!!!!!!!");
        if (mCurrentState != STATE_PAUSED && mSurfaceHolder != null) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            notifiyListenerStateChange(StateChangeListener.State.error);
            removeVideoLoadTimeout();
        }
    }

    private void createVitamioMediaPlayer() {
    }

    /*
     * release the media player in any state
     */
    private void release(boolean cleartargetstate) {
       // Stops the buffer poll before the player goes away. Target state and the stopped event
       // change only when cleartargetstate is true, and nothing happens when no player exists.
       LogUtil.i(TAG,"-----------release()-------cleartargetstate---"+cleartargetstate);
        if (systemMediaPlayer != null) {
            if (mVideoBuffer!=null) bufferPrgressHandler.removeMessages(BUFFER_PROGRESS);
            systemMediaPlayer.reset();
            systemMediaPlayer.release();
        	systemMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
                notifiyListenerStateChange(StateChangeListener.State.stopped);
            }
        }
    }

    /**
     * Returns the player to idle but keeps the instance, so createSystemMediaPlayer can set a new
     * data source on it.
     */
    private void reset(boolean cleartargetstate) {
        LogUtil.i(TAG,"-----------reset()-------cleartargetstate---"+cleartargetstate);
        if (systemMediaPlayer != null) {
            if (mVideoBuffer!=null) bufferPrgressHandler.removeMessages(BUFFER_PROGRESS);
            systemMediaPlayer.reset();
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) mTargetState = STATE_IDLE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always consumes the touch; gestures are only passed to the detector while playable and
        // while a controller that may be shown is set.
        LogUtil.v(TAG,"-----------------onTouchEvent---------------");
        if (isInPlaybackState() && mMediaController != null) {
            if (!mMediaController.isForbiddenShow()) {
                if (detector.onTouchEvent(ev)) {
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Toggles the controls under the same conditions as touches, but returns false so the
        // event is not marked handled.
        LogUtil.v(TAG,"-----------------onTrackballEvent---------------");
        if (isInPlaybackState() && mMediaController != null) {
            if (!mMediaController.isForbiddenShow()) {
                 toggleMediaControlsVisiblity();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys keep their default handling and never toggle the
        // controls.
        boolean isKeyCodeSupported =  keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        LogUtil.v(TAG,"----------------onKeyDown------------------");
        if (isInPlaybackState() && isKeyCodeSupported && mMediaController != null) {
            if (!mMediaController.isForbiddenShow()) {
            // Play/pause keys toggle playback and consume the key; the stop key only pauses and
            // still falls through to the default handling; any other key toggles the controls.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keyCode == KeyEvent.KEYCODE_SPACE) {
                if (systemMediaPlayer.isPlaying()) {
                    pause();
                     mMediaController.show();
                } else {
                    start();
                     mMediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                if (systemMediaPlayer.isPlaying()) {
                    pause();
                     mMediaController.show();
                }
            } else {
                toggleMediaControlsVisiblity();
                return true;
            }
        }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Callers reach this only with a controller set; the gesture listener relies on the detector
     * being fed only then.
     */
    private void toggleMediaControlsVisiblity() {
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    @Override
    public void start() {
        LogUtil.i(TAG,"-------------ifengvideoview start()-----------");
        if (mMediaController != null) {
        	mMediaController.banShow();
        }

        if (preUri == null||preUri.equals(mUri)) {//当前播放的地址没有发生改变,或者是第一次播放
            if (isInPlaybackState()) {
                if (!isPlaying()) {
                    if (!isUseVitamio) {
                        systemMediaPlayer.start();
                    }
                    notifiyListenerStateChange(StateChangeListener.State.playing);
                    mCurrentState = STATE_PLAYING;
                     if(mVideoBuffer!= null) bufferPrgressHandler.sendEmptyMessage(BUFFER_PROGRESS);
                    if (mMediaController != null)  mMediaController.show();
                    if (stateLessPaused) pause();
                    stateLessPaused = false;
                }
            }
             mTargetState = STATE_PLAYING;
        }//距离上一次播放在URI发生了改变
    }

    @Override
    public void pause() {
        LogUtil.i(TAG,"mediaPlay  pause() method ");
        if (isInPlaybackState()) {
            if (!isLive) videoPauseposition = getCurrentPosition();
            
            isPaused = true;
            if (systemMediaPlayer != null && systemMediaPlayer.isPlaying()) {
                systemMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
               
                notifiyListenerStateChange(StateChangeListener.State.paused);
                if (mVideoBuffer!= null) bufferPrgressHandler.removeMessages(BUFFER_PROGRESS);
            }
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * If pause had no effect because playback had not started, the flag makes start() pause
     * immediately after starting.
     */
    public void stateLessPause() {
        pause();
        stateLessPaused = true;
    }

    /**
     * Releases the player and marks STATE_SUSPEND_UNSUPPORTED, which makes resume() load the
     * stream again through openVideo.
     */
    public void suspend() {
        if (isInPlaybackState()) {
            release(false);
            mCurrentState = STATE_SUSPEND_UNSUPPORTED;
             LogUtil.d(TAG,"Unable to suspend video. Release MediaPlayer.");
        }
    }

    @Override
    public void resume() {
       LogUtil.i(TAG,"mediaPlay  resume()  method ");
        if (mMediaController != null) {
            mMediaController.banShow();
        }
        if (mSurfaceHolder == null && mCurrentState == STATE_SUSPEND) {
            mTargetState = STATE_RESUME;
        } else if (mCurrentState == STATE_SUSPEND_UNSUPPORTED) {
            openVideo();
        }
    }

    @Override
    public long getDuration() {
        if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = systemMediaPlayer.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }

    /**
     * Last position read from the player, still returned by getPlayedPosition after the player is
     * gone.
     */
    private long currentPosition;

    @Override
    public long getCurrentPosition() {
        try {
            if (isInPlaybackState()) {
                currentPosition = systemMediaPlayer.getCurrentPosition();
                return currentPosition;
            }
            return  0;
        }catch (Exception e) {
            LogUtil.e(TAG,"获取视频长度出现错误"+e.toString());
            return  0;
        }


    }

    public long getPlayedPosition(){
        return currentPosition;
    }

    @Override
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            if (isUseVitamio) {
                systemMediaPlayer.seekTo((int) msec);
            } else {
                systemMediaPlayer.seekTo((int)msec);
            }
            if (!isLive) videoPauseposition = msec;
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && (isUseVitamio ? systemMediaPlayer.isPlaying() : systemMediaPlayer.isPlaying());
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (systemMediaPlayer != null) systemMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public float getVideoAspectRatio() {
        return mVideoAspectRatio;
    }

    /**
     * True only with an existing player and a state other than ERROR, IDLE or PREPARING.
     */
    public boolean isInPlaybackState() {
        boolean mediaPlayNotNull = false;
        if (isUseVitamio)
            mediaPlayNotNull = systemMediaPlayer != null ? true : false;
        else
            mediaPlayNotNull = systemMediaPlayer != null ? true : false;
        return !(!mediaPlayNotNull ||
                mCurrentState == STATE_ERROR ||
                mCurrentState == STATE_IDLE ||
                mCurrentState == STATE_PREPARING);

    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    @Override
    public void notifiyListenerStateChange(StateChangeListener.State changedState) {
        if (stateChangeListener != null
        		&& !(changedState == StateChangeListener.State.error
                && stateChangeListener.getCurState() == StateChangeListener.State.error)
                && !(changedState == StateChangeListener.State.playbackCompleted
                && stateChangeListener.getCurState() == StateChangeListener.State.playbackCompleted)
                ) {
            stateChangeListener.stateChange(changedState);
        }
    }

    /**
     * The buffer poll is stopped as well, because it writes videoPauseposition and would overwrite
     * the -1.
     */
    private void resetVideoPausePos() {
        if (mVideoBuffer!=null) {
            bufferPrgressHandler.removeMessages(BUFFER_PROGRESS);
        }
        videoPauseposition = -1;
    }

    /**
     * Both -1 and 0 mean there is no position to return to.
     */
    private boolean isNeedSeek() {
        return videoPauseposition > 0;
    }

    private long getPausePos() {
        return videoPauseposition;
    }

    private boolean canSeek() {
        return !isLive;
    }

    /**
     * The old controller is hidden first. A controller whose class simple name matches the current
     * one is ignored, keeping the old controller and buffer view; a different or null one replaces
     * both.
     */
    public void setMediaController(IfengMediaController controller, RelativeLayout videoBuffer) {
        if (mMediaController != null) mMediaController.hide();
        boolean sameMediaController = mMediaController!=null&&controller!=null
                &&mMediaController.getClass().getSimpleName().equals(controller.getClass().getSimpleName());
        LogUtil.d(TAG, "控制栏是否相同" + sameMediaController);
        if (!sameMediaController) {//不一样
            mVideoBuffer = videoBuffer;
            mMediaController = controller;
            attachMediaController();
        } 
    }

    public void showMediaController() {
        if (mMediaController != null) {
            mMediaController.show();
        }
    }

    /**
     * Does nothing until a player exists; createSystemMediaPlayer calls it again once one does.
     */
    private void attachMediaController() {
        if (systemMediaPlayer != null) {
            if (mMediaController != null) {
                attachMyMediaController();
            }
        }
    }

    /**
     * Anchors the controller to the parent view when there is one, enables it only while playable,
     * and shows the last path segment as the file name ("/live/a.m3u8" gives "a.m3u8", no segments
     * gives "null").
     */
    private void attachMyMediaController() {
        mMediaController.setMediaPlayer(this);
        View anchorView = this.getParent() instanceof View ?  (View) this.getParent() : this;
        mMediaController.setAnchorView(anchorView);
        mMediaController.setEnabled(isInPlaybackState());
        if (mUri != null) {
            List<String> paths = mUri.getPathSegments();
            String name = paths == null || paths.isEmpty() ? "null" : paths.get(paths.size() - 1);
            mMediaController.setFileName(name);
        }
    }

    /***
     * 监听器
     */
    private MediaPlayer.OnPreparedListener systemOnPreparedListener;
    private MediaPlayer.OnCompletionListener systemOnCompletionListener;
    private MediaPlayer.OnErrorListener systemOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener systemOnBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener systemOnSeekCompleteListener;
    private MediaPlayer.OnInfoListener systemOnInfoListener;

    public void setOnSystemPreparedListener(MediaPlayer.OnPreparedListener l) {
        systemOnPreparedListener = l;
    }

    public void setOnSystemCompletionListener(MediaPlayer.OnCompletionListener l) {
        systemOnCompletionListener = l;
    }

    public void setOnSystemErrorListener(MediaPlayer.OnErrorListener l) {
        systemOnErrorListener = l;
    }

    public void setOnSystemBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        systemOnBufferingUpdateListener = l;
    }

    public void setOnSystemSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        systemOnSeekCompleteListener = l;
    }

    public void setOnSystemInfoListener(MediaPlayer.OnInfoListener l) {
        systemOnInfoListener = l;
    }

    /**
     * Makes queued starts a no-op and turns a prepare that completes into stopPlayback.
     */
    public void cancelPreparing() {
        cancelPreparing = true;
    }

    public void resetCancelPreparing() {
        cancelPreparing = false;
    }
    
    
  @Override
  public boolean isNativeMedia() {
  	return isNative(mUri.toString());
  }
    
    @Deprecated
    public void videoSizeInit(int videoWidth, int videoHeight) {
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        
        LogUtil.e(TAG,"~~~~~~~~~~videoSizeInit~~~~~~~~~~~~~");
        
        LogUtil.e(TAG,"screenWidth="+screenWidth+",screenHeight ="+screenHeight);
        ViewGroup.LayoutParams lp = getLayoutParams();
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = videoHeight;
            lp.height = videoWidth;
        } else{
            lp.width = videoWidth;
            lp.height = screenHeight;
        }
        setLayoutParams(lp);
        LogUtil.w(TAG, "videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
        LogUtil.w(TAG, "width=" + lp.width + " height=" + lp.height);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Only logs; single-tap handling lives in onSingleTapConfirmed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtil.d(TAG,"--------onSingleTapUp()-------------");
            return super.onSingleTapUp(e);
        }

        /**
         * 注意：绝对不能在onSingleTapUp方法里实现单击逻辑，该方法执行时间将晚于onDown，与系统认识的双击逻辑冲突
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e2) {
            // Returning false leaves the event unmarked, while the controls are still toggled.
            LogUtil.d(TAG,"------------onSingleTapConfirmed()-------------");
            toggleMediaControlsVisiblity();
            return false;
        }
    }

    public void creatSurface(){
    }

    /**
     * Names threads with a fixed prefix and a counter starting at 1, and gives each the maximum
     * priority.
     */
    public static class HightPriorityThreadFactory implements ThreadFactory{
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "直播线程#" + mCount.getAndIncrement());
            // Thread numbers start at 1.
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    }

    public interface VitamioSizeValidedListener{
    public void sizeValided();}

    /**
     * Runs after each size report. A 0x0 size triggers a reload with preUri cleared so start()
     * will accept the URI; counts 0 to 4 each retry, giving five reloads, and when the count is 5
     * the player is released (reporting stopped) and an error is reported.
     */
    private void tempHandleAutoStopBug(){
    	if(mVideoWidth==0||mVideoHeight==0){
    		LogUtil.e(TAG,"--------又发生了自动停止的BUG！！！！了-"+autoStopBugTime+"------");
        	if(autoStopBugTime==5){
        		release(true);
        		notifiyListenerStateChange(StateChangeListener.State.error);
        		}else{
        			autoStopBugTime++;
        			preUri = null;
        			openVideo();
        			}
    		}
    }

}
