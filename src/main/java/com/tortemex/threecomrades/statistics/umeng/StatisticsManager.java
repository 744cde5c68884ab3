/*
 * Reports page views and click events to Umeng's MobclickAgent. Static state records which main
 * tab is shown and, for tab 0, which program sub-page is shown. Every navigation call ends the
 * page that state points to, starts the new one and updates the state, so page start and end names
 * stay paired. onAppQuit and onAppStart end and restart the same current page, and reSet returns
 * to the first-launch state.
 */
package com.tortemex.threecomrades.statistics.umeng;

import android.content.Context;

import com.tortemex.threecomrades.MainActivity;
import com.tortemex.threecomrades.utils.LogHelper;
import com.umeng.analytics.MobclickAgent;

public class StatisticsManager {

    /**
     * Positions index the name arrays below and must be 0 to 2. Main position 0 means the program
     * tab, whose page is named by the program position instead.
     */
    public static int CURRENT_MAIN_FRAGMENT_POSITION = 0 ;
    public static int CURRENT_PROGRAM_FRAGMENT_POSITION = 0 ;
    private static String[] MAIN_FRAGMENT_NAME_SET = {"program","more","about"};
    private static String[] PROGRAM_FRAGMENT_NAME_SET = {"related","introduce","download"};

    /**
     * True until the first navigation call, which only starts a page because nothing has been
     * started yet to end.
     */
    private static boolean MAIN_ISFIRST = true;

    private static String tag = "sttt";

    private static StatisticsManager statisticsManager = new StatisticsManager();
    /**
     * Restores the first-launch state so the next navigation call again starts a page without
     * ending one.
     */
    public  static void reSet()
    {
        CURRENT_MAIN_FRAGMENT_POSITION = 0 ;
        CURRENT_PROGRAM_FRAGMENT_POSITION = 0 ;
        MAIN_ISFIRST = true ;
    }
    public  static StatisticsManager getInstance()
    {
        return statisticsManager;
    }

    public void onMainFragmentChanged(int position,MainActivity context)
    {
        if( !MAIN_ISFIRST)
        {
            // Leaving the program tab ends the current program sub-page rather than the main name
            // at index 0.
            if(CURRENT_MAIN_FRAGMENT_POSITION == 0)
            {


                LogHelper.d(tag,"end"+PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
                MobclickAgent.onPageEnd(PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
                // Each onPageEnd is followed by onPause and each onPageStart by onResume, keeping
                // session and page tracking in step.
                MobclickAgent.onPause(context);


                LogHelper.d(tag,"start"+MAIN_FRAGMENT_NAME_SET[position]);
                MobclickAgent.onPageStart(MAIN_FRAGMENT_NAME_SET[position]);
                MobclickAgent.onResume(context);

            }else
            {

                LogHelper.d(tag,"end"+MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
                MobclickAgent.onPageEnd(MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
                MobclickAgent.onPause(context);

                // Returning to the program tab restarts the sub-page last shown there, for example
                // "introduce" when the program position is 1.
                if(position == 0)
                {
                    LogHelper.d(tag,"start"+PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
                    MobclickAgent.onPageStart(PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
                }else{
                    LogHelper.d(tag,"start"+MAIN_FRAGMENT_NAME_SET[position]);
                    MobclickAgent.onPageStart(MAIN_FRAGMENT_NAME_SET[position]);
                }
                MobclickAgent.onResume(context);
            }

            CURRENT_MAIN_FRAGMENT_POSITION = position ;
        }else{

            // On the first call the requested position is not used. onProgramFragmentChanged,
            // still seeing MAIN_ISFIRST true, starts "related" at index 0 and clears the flag.
            onProgramFragmentChanged(CURRENT_PROGRAM_FRAGMENT_POSITION,context);
            MAIN_ISFIRST = false;
            CURRENT_MAIN_FRAGMENT_POSITION = 0 ;
        }


    }
    public void onProgramFragmentChanged(int position,MainActivity context)
    {

        if(!MAIN_ISFIRST)
        {
            // A main tab other than program was showing, so its page is ended instead of a program
            // sub-page.
            if(CURRENT_MAIN_FRAGMENT_POSITION != 0)
            {
                LogHelper.d(tag,"end"+MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
                MobclickAgent.onPageEnd(MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
                MobclickAgent.onPause(context);

                LogHelper.d(tag,"start"+PROGRAM_FRAGMENT_NAME_SET[position]);
                MobclickAgent.onPageStart(PROGRAM_FRAGMENT_NAME_SET[position]);
                MobclickAgent.onResume(context);
            }else
            {
                LogHelper.d(tag,"end"+PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
                MobclickAgent.onPageEnd(PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
                MobclickAgent.onPause(context);

                LogHelper.d(tag,"start"+PROGRAM_FRAGMENT_NAME_SET[position]);
                MobclickAgent.onPageStart(PROGRAM_FRAGMENT_NAME_SET[position]);
                MobclickAgent.onResume(context);
            }
            CURRENT_PROGRAM_FRAGMENT_POSITION = position;
        }else{

            // The first call ignores position and starts "related", the sub-page at index 0.
            MAIN_ISFIRST = false;
            CURRENT_PROGRAM_FRAGMENT_POSITION = 0;
            LogHelper.d(tag,"start"+PROGRAM_FRAGMENT_NAME_SET[0]);
            MobclickAgent.onPageStart(PROGRAM_FRAGMENT_NAME_SET[0]);
            MobclickAgent.onResume(context);
        }

    }
    /**
     * Ends the current page like onAppQuit, then calls onKillProcess instead of onPause before the
     * process is killed.
     */
    public void onAppQuitWithKillProcess(MainActivity context)
    {
        if(CURRENT_MAIN_FRAGMENT_POSITION !=  0)
        {
            LogHelper.d(tag,"end"+MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
            MobclickAgent.onPageEnd(MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
        }else{
            LogHelper.d(tag,"end"+PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
            MobclickAgent.onPageEnd(PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
        }

        MobclickAgent.onKillProcess(context);
    }
    /**
     * Pairs with onAppStart. Both resolve the current page from the same state, so a pause and
     * resume end and restart one name.
     */
    public void onAppQuit(MainActivity context)
    {
        if(CURRENT_MAIN_FRAGMENT_POSITION !=  0)
        {
            LogHelper.d(tag,"end"+MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
            MobclickAgent.onPageEnd(MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
        }else{
            LogHelper.d(tag,"end"+PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
            MobclickAgent.onPageEnd(PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
        }
        MobclickAgent.onPause(context);
    }
    public void onAppStart(MainActivity context)
    {
        if(CURRENT_MAIN_FRAGMENT_POSITION !=  0)
        {
            LogHelper.d(tag,"start"+MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
            MobclickAgent.onPageStart(MAIN_FRAGMENT_NAME_SET[CURRENT_MAIN_FRAGMENT_POSITION]);
        }else{
            LogHelper.d(tag,"start"+PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
            MobclickAgent.onPageStart(PROGRAM_FRAGMENT_NAME_SET[CURRENT_PROGRAM_FRAGMENT_POSITION]);
        }
        MobclickAgent.onResume(context);
    }
    public void clickShare(Context context)
    {
        MobclickAgent.onEvent(context,StatisticsConstants.CLICK_SHARE);
    }
    public void clickDLNA(Context context)
    {
        MobclickAgent.onEvent(context,StatisticsConstants.CLICK_DLNA);
    }
    private void clickTotalDownload(Context context)
    {
        MobclickAgent.onEvent(context,StatisticsConstants.CLICK_TOTAL_DOWNLOAD);
    }
    /**
     * Each page-specific download click is also counted under the total download event.
     */
    public void clickDownloadFromMainPage(Context context)
    {
        clickTotalDownload(context);
        MobclickAgent.onEvent(context,StatisticsConstants.CLICK_MAINPAGE_DOWNLOAD);
    }
    public void clickDownloadFromMorePage(Context context)
    {
        clickTotalDownload(context);
        MobclickAgent.onEvent(context,StatisticsConstants.CLICK_MOREPAGE_DOWNLOAD);
    }
    public void clickDownloadTab(Context context)
    {
        MobclickAgent.onEvent(context,StatisticsConstants.CLICK_DOWNLOAD_TAB);
    }
    public void clickVV(Context context)
    {
        MobclickAgent.onEvent(context,StatisticsConstants.CLICK_VV);
    }

}
