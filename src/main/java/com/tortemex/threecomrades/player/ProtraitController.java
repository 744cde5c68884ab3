/*
 * Portrait playback controller that hides the time row and progress bar for live streams. Its
 * fullscreen button asks the program fragment to switch to landscape, then requests a landscape
 * orientation from the activity. The context must be a MainActivity whose first fragment is a
 * ProgramFragment, because the click handler casts to both.
 */
package com.tortemex.threecomrades.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.tortemex.threecomrades.MainActivity;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.fragment.ProgramFragment;
import com.tortemex.threecomrades.utils.PhoneConfig;

public class ProtraitController extends IfengMediaController{

	View mediacontroller_fullScreen;
	Context mContext;
	/**
	 * False unless the two-argument constructor is used, so the single-argument one always shows
	 * time and progress.
	 */
	private boolean isLive;
    public ProtraitController(Context context){
		super(context);
		mContext=context;
	}
    public ProtraitController(Context context,boolean isLive){
        super(context);
        mContext=context;
        this.isLive=isLive;
    }

    @Override
    protected View makeControllerView(){
    	return super.makeControllerView();
    }
   @Override
    protected void initExtraBusinessView(View root){
	   super.initExtraBusinessView(root);
	   
	   // controller_times_RL and mProgress come from the base class, so these lines must follow
	   // the super call.
	   controller_times_RL.setVisibility(isLive?View.GONE:View.VISIBLE);
	   mProgress.setVisibility(!isLive?View.VISIBLE:View.GONE);
        mediacontroller_fullScreen=root.findViewById(R.id.mediacontroller_fullScreen);
        
        mediacontroller_fullScreen.setOnClickListener(new OnClickListener(){
        @Override
        public void onClick(View v){
        	 ((ProgramFragment)((MainActivity)mContext).fragments[0]).clickToLandScape();
			// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists from Gingerbread, so older devices get fixed
			// landscape.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		});
     }
   @Override
   protected Rect calculateAnchorCoordinate(int[] location, View anchor) {
	   // Same shape as the landscape controller's rectangle, but the bottom is raised by 60 dp
	   // instead of 80.
	   return new Rect(location[0], location[1], location[0] + anchor.getWidth(),
			   location[1] + anchor.getHeight()-PhoneConfig.changeDpiToPx(60));
   }
}
