/*
 * Landscape playback controller that adds a music-stream volume control to the base media
 * controller: a 0–15 seek bar, a mute button whose icon follows the level, and previous/next video
 * buttons whose listeners the caller attaches after inflation. currentVolume holds the level to
 * restore and isSilent is the mute toggle. Drags go through updateVolume, while mute clicks and
 * headset changes go through myupdateVolume, which writes 0 to the stream when muted but leaves
 * currentVolume at the remembered level so unmuting restores it.
 */
package com.tortemex.threecomrades.player;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.tortemex.framework.util.LogUtil;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.utils.PhoneConfig;

/**
 * 横屏播放器管理控制类
 * 
 */
public class LandScapeMediaController extends IfengMediaController implements View.OnClickListener {
	protected static final String TAG = "LandScapeMediaController";
	private View landscape_controller_pre_video;
	private View landscape_controller_next_video;
	/**
	 * Level last applied or remembered for unmute; while muted it differs from the stream volume,
	 * which is 0.
	 */
	private int currentVolume = 0;
	/**
	 * Mute toggle; while true the stream is held at 0 but currentVolume keeps the level to
	 * restore.
	 */
	private boolean isSilent = false;
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() { // volume

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
			LogUtil.i(TAG, "progress=" + progress + "---fromUser=" + fromUser + "------currentVolume=" + currentVolume);
			// Only user drags change the volume; the setProgress calls made by updateVolume arrive
			// with fromUser false, so they do not loop back into updateVolume.
			if (fromUser) {
				// Clamps to the 0–15 range that volumnBusiness sets with setMax(15).
				if (progress >= 15) {
					updateVolume(15);
				} else if (progress <= 0) {
					updateVolume(0);
				} else {
					updateVolume(progress);
				}
			}
		}
	};
	private Context mContext;
	private ProgressBar mProgressBarVolume;
	private Button mPlayerVolume;

	public LandScapeMediaController(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected View makeControllerView() {
		return ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.landscape_mediacontroller, this);

	}

	@Override
	protected void initExtraBusinessView(View root) {
		LogUtil.i(TAG, "-----------initExtraBusinessView-------------");
		super.initExtraBusinessView(root);
		volumnBusiness(root);
		// setPreVideoOnClickListener and setNextVideoOnClickListener dereference these views, so
		// they must be called only after initExtraBusinessView has run.
		landscape_controller_pre_video = root.findViewById(R.id.landscape_controller_pre_video);
		landscape_controller_next_video = root.findViewById(R.id.landscape_controller_next_video);
	}

	protected void volumnBusiness(View root) {
		mProgressBarVolume = (ProgressBar) root.findViewById(R.id.seekbar_volume);
		mPlayerVolume = (Button) root.findViewById(R.id.btn_volume);
		// Keeps a nonzero remembered level across the stream read below, so a muted stream does
		// not erase it. Example: currentVolume 7 and stream 0 give progress 0 and the no-voice
		// icon, then currentVolume returns to 7.
		int beforeSilentVolume = 0;
		if (currentVolume > 0) {
			beforeSilentVolume = currentVolume;
		}
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Icon bands: 0 is no voice, 1–8 lowest, 9 and up loudest; updateVolume and myupdateVolume
		// use the same bands.
		if (currentVolume <= 0) {
			mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_volume_novoice_selector));
		} else if (currentVolume < 9) {
			mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.volume_lowest));
		} else {
			mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.volume_must));
		}
		mPlayerVolume.setOnClickListener(this);
		if (mProgressBarVolume != null) {
			if (mProgressBarVolume instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgressBarVolume;
				seeker.setOnSeekBarChangeListener(mSeekListener);
				seeker.setThumbOffset(5);
				seeker.setEnabled(true);
			}
			mProgressBarVolume.setMax(15);
		}
		mProgressBarVolume.setProgress(currentVolume);
		if (beforeSilentVolume > 0) {
			currentVolume = beforeSilentVolume;
		}
	}

	public void setPreVideoOnClickListener(OnClickListener preVideoListener) {
		landscape_controller_pre_video.setOnClickListener(preVideoListener);
	}

	public void setNextVideoOnClickListener(OnClickListener nextVideoListener) {
		landscape_controller_next_video.setOnClickListener(nextVideoListener);
	}
	@Override
	protected int getPauseButtonDrawable() {
		return R.drawable.landscape_pause_button_selector;
	}
	@Override
	protected int getPlayButtonDrawable() {
		return R.drawable.landscape_play_button_selector;
	}
	/**
	 * Reapplies the remembered level through myupdateVolume; remove=true clears mute first,
	 * otherwise the current mute state is kept.
	 */
	public void headsetResetVolume(boolean remove) {
		if (mAM != null) {
			if (remove) {
				 isSilent = false;
			}
			myupdateVolume(currentVolume);
		}
	}

	public void updateVolume(int index) {
		LogUtil.i("LandScapeMediaController", "updateVolume==" + index+"----------currentVolume="+currentVolume);
		if (mAM != null && mProgressBarVolume != null && mPlayerVolume != null) {
			// A drag while muted unmutes at level 1 whatever the dragged position: dragging to 10
			// while muted sets the stream to 1.
			if (isSilent) {
				index = 1;
				isSilent = false;
			}
			// Flags 0 applies the level without showing the system volume panel.
			mAM.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

			mProgressBarVolume.setProgress(index);

			if (index == 0) {
				mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_volume_novoice_selector));
			} else if (index < 9) {
				mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.volume_lowest));
			} else {
				mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.volume_must));
			}
			currentVolume = index;
		}
	}
	private void myupdateVolume(int index) {
		LogUtil.i("LandScapeMediaController", "updateVolume==" + index+"----------currentVolume="+currentVolume);
		if (mAM != null && mProgressBarVolume != null && mPlayerVolume != null) {
			// Muted: stream and bar go to 0, yet currentVolume is still set to index below, so the
			// next unmute restores that level.
			if (isSilent) {
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

				mProgressBarVolume.setProgress(0);
				mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_volume_novoice_selector));
			} else {
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

				mProgressBarVolume.setProgress(index);

				if (index == 0) {
					mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_volume_novoice_selector));
				} else if (index < 9) {
					mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.volume_lowest));
				} else {
					mPlayerVolume.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.volume_must));
				}
			}
			currentVolume = index;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_volume:
			clickMUTE();
			break;
		default:
			break;
		}
	}

	private void clickMUTE() {
		if (mAM != null) {
			// Toggles mute, then reapplies currentVolume: muting writes 0, unmuting writes the
			// remembered level, such as 7.
			if (isSilent) {
				isSilent = false;  
			} else {
				isSilent = true; 
			}
			myupdateVolume(currentVolume);
		}
	}

	public int getCurrentVolume() {
		return currentVolume;
	}

	/**
	 * Changes only the remembered level; the stream and bar pick it up on the next mute click or
	 * headsetResetVolume call.
	 */
	public void setCurrentVolume(int voice) {
		this.currentVolume = voice;
	}
	@Override
	protected Rect calculateAnchorCoordinate(int[] location,View anchor) {
		// Rectangle covering the anchor view, with its bottom raised by 80 dp converted to pixels.
		return new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight()-PhoneConfig.changeDpiToPx(80));
	}
}
