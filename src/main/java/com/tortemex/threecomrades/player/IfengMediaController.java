package com.tortemex.threecomrades.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortemex.framework.util.LogUtil;
import com.tortemex.framework.util.StringUtils;
import com.tortemex.framework.util.Util;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.ThreeComradesApplication;
import com.tortemex.threecomrades.utils.LogHelper;
import com.tortemex.threecomrades.utils.PhoneConfig;
import com.tortemex.threecomrades.widget.OutlineTextView;

/**
 * A view containing controls for a MediaPlayer. Typically contains the
 * buttons like "Play/Pause" and a progress slider. It takes care of
 * synchronizing the controls with the state of the MediaPlayer.
 * <p>
 * When instantiated programatically, the MediaController puts its controls
 * in a window floating above the view specified with setAnchorView().
 * By default, the window will disappear if left idle for three seconds.
 * <p>
 * When created in an xml layout, show() and hide() change the visibility
 * of the view itself.
 */

public class IfengMediaController extends FrameLayout {

	private static final String TAG = "MediaController";
	private Context mContext;
	private boolean mShowing;// 是否正显示
	private boolean mDragging;// 是否在拖动seekbar

	private static final int sDefaultTimeout = 3000;

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	public ImageView mPauseButton;
	protected ProgressBar mProgress;
	private TextView mEndTime, mCurrentTime;// 开始结束时间
	private long mDuration;// 媒体时间

	private boolean mInstantSeeking = false;
	private boolean mFromXml = false;

	private View mRoot;
	private MediaPlayerControl mPlayer;

	protected View controller_times_RL;
	private boolean diableFadeOut = false;

	private TextView mFileName;

	private OnHiddenListener mHiddenListener;
	private OnShownListener mShownListener;

	private String mTitle;

	/**
	 * 音频管理器，可以通过AudioManager控制进行调整
	 */
	protected AudioManager mAM;

	protected void initExtraBusinessView(View root) {

	}

	public IfengMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = this;
		// The view itself is the root, so show() and hide() only toggle visibility and mWindow is
		// never created.
		mFromXml = true;
		initController(context);

	}

	public IfengMediaController(Context context) {
		super(context);
		// mFromXml is always false here, so this constructor always creates the floating window.
		if (!mFromXml && initController(context))
			initFloatingWindow();
	}

	private boolean initController(Context context) {
		mContext = context;
		mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		return true;
	}

	@Override
	public void onFinishInflate() {
		if (mRoot != null)
			initControllerView(mRoot);
	}

	public PopupWindow mWindow;
	private View mAnchor;
	private int mAnimStyle;

	private void initFloatingWindow() {
		mWindow = new PopupWindow(mContext.getApplicationContext());
		mWindow.setFocusable(false);
		mWindow.setBackgroundDrawable(null);
		mWindow.setOutsideTouchable(true);
		mAnimStyle = android.R.style.Animation;
	}

	/**
	 * Set the view that acts as the anchor for the control view.
	 * This can for example be a VideoView, or your Activity's main view.
	 * 
	 * @param view
	 *            The view to which to anchor the controller when it is
	 *            visible.
	 */
	// 设置mRoot
	public void setAnchorView(View view) {
		mAnchor = view;

		int width = mAnchor.getLayoutParams().width;

		if (!mFromXml) {
			removeAllViews();
			// Inflating into this view returns this view; removeAllViews() keeps repeated calls
			// from stacking layouts.
			mRoot = makeControllerView();
			LogUtil.i(TAG, "mRoot.getWidth()=" + mRoot.getWidth());
			mWindow.setContentView(mRoot);
			mWindow.setWidth(LayoutParams.FILL_PARENT);
			LogUtil.i(TAG, "mAnchor width =" + width);
			// The fixed 80 dp height feeds the bottom-alignment check in show().
			mWindow.setHeight(PhoneConfig.changeDpiToPx(80));
			mWindow.setTouchable(true);

		}
		initControllerView(mRoot);
	}

	/**
	 * @function:获取视频播放器弹出来的容器（框）的跟视图
	 * @return
	 * @throws NullPointerException
	 */
	public View getPopContainerRootView() {
		if (mRoot == null) {
			LogUtil.e(TAG, "mRoot view is null~~~");
			throw new NullPointerException("mRoot view is null~~~");
		}
		return mRoot;
	}

	/**
	 * Create the view that holds the widgets that control playback.
	 * Derived classes can override this to create their own.
	 * 
	 * @return The controller view.
	 */
	protected View makeControllerView() {
		return ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mediacontroller, this);
	}

	/**
	 * 功用: 初始化控制条视图和各控件
	 * 
	 * 参数: __
	 */
	private void initControllerView(View v) {
		mPauseButton = (ImageView) v.findViewById(R.id.mediacontroller_play_pause);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_seekbar);
		if (mProgress != null && mProgress instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
			Drawable thumb = mContext.getResources().getDrawable(R.drawable.media_seek_bar_indicator);
			thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
			seeker.setThumb(thumb);
			seeker.setThumbOffset(6);
		}

		controller_times_RL = v.findViewById(R.id.mediacontroller_times);

		mEndTime = (TextView) v.findViewById(R.id.mediacontroller_time_total);

		mCurrentTime = (TextView) v.findViewById(R.id.mediacontroller_time_current);

		mFileName = (TextView) v.findViewById(R.id.mediacontroller_file_name);
		if (mFileName != null) {
			mFileName.setText(mTitle);
		}
		if (!mFromXml) {
			initExtraBusinessView(v);

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	/**
	 * Control the action when the seekbar is dragged by the user.
	 * This is normally only called when the playback surface is
	 * another process.
	 * 
	 * @param seekWhenDragging
	 *            True to seek media when dragging, false to
	 *            seek only when dropped. Defaults to false.
	 */
	public void setInstantSeeking(boolean seekWhenDragging) {
		mInstantSeeking = seekWhenDragging;
	}

	/**
	 * Show the controller on screen. It will go away
	 * automatically after 3 seconds of inactivity.
	 */
	public void show() {
		show(sDefaultTimeout);
	}

	public void setFileName(String name) {
		mTitle = name;
		if (mFileName != null) {
			mFileName.setText(mTitle);
		}
	}

	private OutlineTextView mInfoView;

	public void setInfoView(OutlineTextView v) {
		mInfoView = v;
	}

	private void disableUnsupportedButtons() {
	}

	/**
	 * Set the animation style.
	 * 
	 * @param animationStyle
	 *            animation style to use when the controller appears
	 *            and disappears. Set to -1 for the default animation,
	 *            0 for no
	 *            animation, or a resource identifier for an explicit animation.
	 * 
	 */
	// 设置动画样式风格
	public void setAnimationStyle(int animationStyle) {
		mAnimStyle = animationStyle;
	}

	/**
	 * Show the controller on screen. It will go away
	 * automatically after 'timeout' milliseconds of inactivity.
	 * 
	 * @param timeout
	 *            The timeout in milliseconds. Use 0 to show
	 *            the controller until hide() is called.
	 */
	public void show(int timeout) {
		if (!forbiddenShow) {
			// The controller is shown only when it is not already showing and the anchor is
			// attached to a window; otherwise only the progress and fade timers below are
			// refreshed.
			if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
				if (mPauseButton != null) {
					mPauseButton.requestFocus();
				}
				disableUnsupportedButtons();

				if (mFromXml) {
					setVisibility(View.VISIBLE);
				} else {

					int[] location = new int[2];

					mAnchor.getLocationOnScreen(location);
					Rect anchorRect = calculateAnchorCoordinate(location, mAnchor);
					LogHelper.d("location[0]=" + location[0] + ",location[1]=" + location[1] + ",mAnchor.getWidth()="
							+ mAnchor.getWidth() + "mAnchor.getHeight()=" + mAnchor.getHeight() + ",anchorRect.left="
							+ anchorRect.left + ",anchorRect.bottom=" + anchorRect.bottom + ",mWindow.getHeight="
							+ mWindow.getHeight());

					mWindow.setAnimationStyle(mAnimStyle);

					LogHelper.d("instanceof ProtraitController:" + (this instanceof ProtraitController));
					// 竖屏控制条或与锚点底部对齐时才显示
					if (this instanceof ProtraitController
							|| Math.abs(mWindow.getHeight() + anchorRect.bottom - mAnchor.getHeight()) <= 1) {

						// 竖屏下锚点底部超过屏幕高度三分之二时不显示
						if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
								&& anchorRect.bottom > ThreeComradesApplication.getInstance().metrics.heightPixels / 3 * 2)
							;
						else
							mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom);

					}
				}

				mShowing = mFromXml || mWindow.isShowing();

				if (mShowing && mShownListener != null)
					mShownListener.onShown();
			}
			updatePausePlay();

			// cause the progress bar to be updated even if mShowing
			// was already true. This happens, for example, if we're
			// paused with the progress bar showing the user hits play.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);

			// A timeout of 0 schedules no fade, but it also leaves any FADE_OUT already queued in
			// place.
			if (timeout != 0) {
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
			}
		}
	}

	public void fadeDismiss() {
		// Re-enables fade-out and restarts the 3 s countdown.
		diableFadeOut = false;
		mHandler.removeMessages(FADE_OUT);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), sDefaultTimeout);
	}

	// 马上消失。
	public void immediatelyDismiss() {
		diableFadeOut = false;
		mHandler.removeMessages(FADE_OUT);
		// The controller hides on the handler's next pass, not synchronously.
		mHandler.sendMessage(mHandler.obtainMessage(FADE_OUT));
	}

	public void disableFadeOut() {
		diableFadeOut = true;
	}

	protected Rect calculateAnchorCoordinate(int[] location, View anchor) {
		return new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Hide the controller from the screen.
	 */
	public void hide() {
		// While fade-out is disabled, both hide() and FADE_OUT do nothing.
		if (mAnchor == null || diableFadeOut || !mShowing) {
			return;
		}

		try {
			mHandler.removeMessages(SHOW_PROGRESS);
			if (mFromXml)
				setVisibility(View.GONE);
			else
				mWindow.dismiss();
		} catch (IllegalArgumentException ex) {
		}
		mShowing = false;
		if (mHiddenListener != null)
			mHiddenListener.onHidden();
	}

	private boolean forbiddenShow;

	/**
	 * 作用：隐藏控制条，并且禁止再显示控制条
	 */
	public void hideAndForbiddenShow() {
		hide();
		// hide() runs before the flag is set, and it is still subject to diableFadeOut.
		forbiddenShow = true;
	}

	public void banShow() {
		// Clears the flag so show() works again.
		forbiddenShow = false;
	}

	public boolean isForbiddenShow() {
		return forbiddenShow;
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	/**
	 * 功用: 设置进度条拖动的行为
	 * 
	 * 成员变量: mDuration 播放时长
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		// 开始拖动时
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			// 3600000 ms is one hour, which keeps the controller up for the whole drag.
			show(3600000);
			mHandler.removeMessages(SHOW_PROGRESS);

			// By Removing these pending progress messages we make sure
			// that a) we won't update the progress while the user adjusts
			// the seekbar and b) once the user is done dragging the thumb
			// we will post one of these messages to the queue again and
			// this ensures that there will be exactly one message queued up.
			if (mInstantSeeking)
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);

			if (mInfoView != null) {
				mInfoView.setText("");
				mInfoView.setVisibility(View.VISIBLE);
			}
		}

		// 拖动中
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			// The bar is treated as a scale of 0 to 1000. A duration of 600000 at progress 250
			// gives 150000.
			long newposition = (mDuration * progress) / 1000L;
			String time = StringUtils.generateTime(newposition);
			if (mInstantSeeking)
				mPlayer.seekTo(newposition);
			if (mInfoView != null)
				mInfoView.setText(time);
			if (mCurrentTime != null)
				mCurrentTime.setText(time);
			// Once the user drags, the pause button stops taking clicks until the seek completes.
			mPauseButton.setClickable(false);
		}

		// 停止拖动时
		public void onStopTrackingTouch(SeekBar bar) {
			// Offline, non-native media reports an error and returns without seeking; the sound,
			// the pause button, progress updates and the normal fade-out come back first.
			if (!mPlayer.isNativeMedia() && !Util.isNetAvailable(mContext)) {
				mPlayer.notifiyListenerStateChange(IfengVideoView.StateChangeListener.State.error);
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
				mPauseButton.setClickable(true);
				show(sDefaultTimeout);
				mDragging = false;
				return;
			}
			if (!mInstantSeeking)
				mPlayer.seekTo(mDuration * bar.getProgress() / 1000L);
			if (mInfoView != null) {
				mInfoView.setText("");
				mInfoView.setVisibility(View.GONE);
			}
			setProgress();
			show(sDefaultTimeout);

			// Ensure that progress is properly updated in the future,
			// the call to show() does not guarantee this because it is a
			// no-op if we are already showing.
			mHandler.removeMessages(SHOW_PROGRESS);
			mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mDragging = false;
			// After the removal above, exactly one SHOW_PROGRESS is queued, 1 s later.
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}
	};

	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		if (mProgress != null) {
			mProgress.setEnabled(enabled);
		}
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	public interface OnShownListener {
		public void onShown();
	}

	public interface OnHiddenListener {
		public void onHidden();
	}

	/*
	 * 功用:处理控件消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:// 让控制条消失
				hide();
				break;
			case SHOW_PROGRESS:
				pos = setProgress();// 设置进度条
				if (!mDragging && mShowing) {
					msg = obtainMessage(SHOW_PROGRESS); // 1秒后再发送heartBreak
					// This re-arms on the next whole second of position: pos 12345 gives a delay
					// of 655. The loop stops while dragging or hidden.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			}
		}

	};

	private long setProgress() {
		Log.d("seek", "ifengvideoView:setProgress");
		// Returns 0 while dragging so the thumb is not moved under the finger.
		if (mPlayer == null || mDragging) {
			return 0;
		}

		long pos = mPlayer.getCurrentPosition();// 对其他的进度进行比对，然后设置当前seekbar的位置
		long duration = mPlayer.getDuration();

		if (mProgress != null) {
			if (duration > 0) {
				// pos 30000 with duration 120000 gives 250. A result of 0 leaves the bar
				// unchanged.
				long progress = (1000 * pos) / duration;
				Log.d("seek", "ifengvideoView:" + progress);
				if (progress != 0) {
					mProgress.setProgress((int) progress);
				}
			}
		}

		// The cached duration is used by the seek listener. It stays 0 until the first update, so
		// seeks made before then go to 0.
		mDuration = duration;

		if (mEndTime != null)
			mEndTime.setText(StringUtils.generateTime(mDuration));
		if (mCurrentTime != null)
			mCurrentTime.setText(StringUtils.generateTime(pos));
		return pos;
	}

	/**
	 * 功用:出现则取消定时器，否则加入新的定时器
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show(sDefaultTimeout);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean uniqueDown = event.getRepeatCount() == 0;
		// Only the first press toggles playback; repeats of these keys fall through to the last
		// branch.
		if (uniqueDown
				&& (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
						|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
			LogUtil.v(TAG, "--------------dispatchKeyEvent -----------if_1----------------");
			doPauseResume();
			show(sDefaultTimeout);
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			LogUtil.v(TAG, "--------------dispatchKeyEvent -----------else if----------------");
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			LogUtil.v(TAG, "--------------dispatchKeyEvent -----------else if2----------------");
			hide();
		} else {
			LogUtil.v(TAG, "--------------dispatchKeyEvent -----------else last----------------");
			show(sDefaultTimeout);
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * 功用: 更新播放键图片
	 */
	protected void updatePausePlay() {
		// When the root and button exist, mPlayer must be set.
		if (mRoot == null || mPauseButton == null)
			return;

		if (mPlayer.isPlaying()) {
			mPauseButton.setImageResource(getPauseButtonDrawable());
		} else {
			mPauseButton.setImageResource(getPlayButtonDrawable());
		}
	}

	protected int getPauseButtonDrawable() {
		return R.drawable.mediacontroller_pause_button;

	}

	protected int getPlayButtonDrawable() {
		return R.drawable.mediacontroller_play_button;
	}

	/*
	 * 功用: 点击播放/暂停键触发事件监听
	 */
	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
			// A player that cannot pause gets the controller hidden after the toggle.
			if (!mPlayer.canPause()) {
				hide();
			} else {
				show(sDefaultTimeout);
			}
		}
	};

	/*
	 * 功用:暂停/播放处理
	 */
	protected void doPauseResume() {
		LogUtil.i(TAG, "-----------MediaController doPauseResume()-----------");
		// A player that cannot pause is stopped while playing and resumed through pauseResume()
		// otherwise.
		if (mPlayer.canPause()) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
		} else {
			if (mPlayer.isPlaying()) {
				mPlayer.stopPlayback();
			} else {
				mPlayer.pauseResume();
			}
		}
		updatePausePlay();
	}

	/**
	 * An interface to control the MediaPlayer. This allows a MediaController to
	 * be used on anything (e.g. VideoView, MediaPlayer, ...) without coupling
	 * them.
	 */
	public interface MediaPlayerControl {
		int getBufferPercentage();

		long getCurrentPosition();

		long getDuration();

		boolean isPlaying();

		void pause();

		void pauseResume();

		void resume();

		void start();

		void stopPlayback();

		void seekTo(long pos);

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		void notifiyListenerStateChange(IfengVideoView.StateChangeListener.State state);

		boolean isNativeMedia();
	}
}
