/*
 * Downloads an APK named by an intent and hands it to the package installer, running on the worker
 * thread of an IntentService. The app-name extra picks an index (0 by default, 1 for
 * UPDATE_TYPE_THREECOMRADES) that selects the icon, labels and behaviour used throughout. A path
 * saved in shared preferences after an earlier complete download skips the network entirely.
 * Otherwise the body streams to external storage when possible, else to internal files, behind a
 * foreground progress notification. Failures post a notification whose tap re-sends the same
 * request to this service, and only index 0 reports its state through DownloadStateMonitor.
 */
package com.tortemex.threecomrades.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;

import com.tortemex.framework.util.LogUtil;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.monitor.DownloadStateMonitor;
import com.tortemex.threecomrades.updateapp.UpDateManager;
import com.tortemex.threecomrades.utils.AppUtil;
import com.tortemex.threecomrades.utils.LogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * IntentService queues intents and runs onHandleIntent for one at a time on a worker thread, so
 * the shared notification field is reused by successive requests rather than raced.
 */
public class UpdateService extends IntentService {
    
    /**
     * Extra keys read by onHandleIntent; the version string becomes the prefix of the saved file
     * name.
     */
    public static final String UPDATE_KEY_URL = "INTENT_KEY_URL";
    public static final String UPDATE_KEY_VERSION = "INTENT_KEY_VERSION";
    public static final String UPDATE_KEY_APPNAME = "INTENT_KEY_APPNAME";
    
    /**
     * Compared case-insensitively with the app-name extra; only UPDATE_TYPE_THREECOMRADES is
     * matched, so any other value, null included, takes index 0.
     */
    public static String UPDATE_TYPE_IFENGVIDEO = "IfengVideo";
    public static String UPDATE_TYPE_THREECOMRADES = "ThreeComrades";

    /**
     * Separate IDs let the failure and success notifications stay visible after the progress
     * notification under NOTIFICATION_DOWNLOAD_ID is removed by stopForeground.
     */
    private static final int NOTIFICATION_DOWNLOAD_ID = 100233;
    private static final int NOTIFICATION_DOWNLOAD_SUCCESS = 100234;
    private static final int NOTIFICATION_DOWNLOAD_FAIL = 100235;
    private static final int NOTIFICATION_DOWNLOAD_FAIL_BY_NOSPACE = 100236;
    
    private Notification notification;
    /**
     * Index 0 belongs to the UPDATE_TYPE_IFENGVIDEO branch and index 1 to
     * UPDATE_TYPE_THREECOMRADES; readyUpdate, update and chinese_appName use the same indexing.
     */
    private int[] icon={R.drawable.video_launcher,R.drawable.ic_launcher};
    private String spliteString;
    public SharedPreferences sp;
    /**
     * Stays 0; each request copies it into a local and changes only that copy.
     */
    private int point=0;
    public static final String UPDATE_KEY_FROM = "UPDATE_KEY_FROM";
    
    
    public String defaultDir;
    public String innerDir;

    public UpdateService() {
        super("update");
    }

    
    /**
     * Filled in onCreate because two entries need the app_name resource, which is unavailable
     * before the service has a context.
     */
    private String[] readyUpdate;
    private String[] update;
    private String[] chinese_appName;
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        spliteString=getString(R.string.app_name);
        readyUpdate = new String[] {"凤凰视频下载准备",spliteString+"更新准备"};
        update = new String[] {"凤凰视频下载",spliteString+"更新"};
        chinese_appName = new String[]{"凤凰视频",spliteString};
        defaultDir = Environment.getExternalStorageDirectory()+"/Android/data/com.tortemex.threecomrades/files";
        getApplicationContext().getFilesDir().setExecutable(true);
        innerDir=getApplicationContext().getFilesDir().getAbsolutePath();
        // Holds ifeng_path and subapp_path, written after a complete download and read at the
        // start of each request to reuse that file.
        sp = getSharedPreferences("sharepreferences_key2", MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int point = this.point;
        String urlStr=intent.getStringExtra(UPDATE_KEY_URL);
        String version=intent.getStringExtra(UPDATE_KEY_VERSION);
        String appName=intent.getStringExtra(UPDATE_KEY_APPNAME);
        // The timestamp makes each attempt a new file, e.g. version "2.1" at millis 123456 gives
        // "2.1123456.apk".
        String fileName=version + System.currentTimeMillis()+".apk";
        if(appName!=null&&appName.equalsIgnoreCase(UPDATE_TYPE_THREECOMRADES)){//如果是ThreeComrades
        	point=1;
        	// Any existing file at the saved path is installed and the request ends, whatever
        	// version the intent names.
        	if(!sp.getString("subapp_path", "").equals("")){
        		File file = new File(sp.getString("subapp_path", ""));
        		if(file!=null&&file.exists()){
        			UpDateManager.intentInstallWindows(new File(sp.getString("subapp_path", "")), UpdateService.this);
        			return;
        		}
        	}
        }else{
        	if(!sp.getString("ifeng_path", "").equals("")){
        		File file = new File(sp.getString("ifeng_path", ""));
        		if(file!=null&&file.exists()){
        			UpDateManager.intentInstallWindows(new File(sp.getString("ifeng_path", "")), UpdateService.this);
        			//更新完成了，直接发一个更新完成的广播
        			DownloadStateMonitor.ChangeDownloadState(DownloadStateMonitor.ACTION_DOWNLOAD_COMPLETE);
        			return;
        		}
        	}
        	// Only reached for index 0; the index 1 branch never sends download states.
        	DownloadStateMonitor.ChangeDownloadState(DownloadStateMonitor.ACTION_DOWNLOADING);
        }
        // Starts the foreground notification at 0 of 100 before any connection, so the service is
        // foreground for the whole download.
        displayProgressNotificationMessage(readyUpdate[point],NOTIFICATION_DOWNLOAD_ID,0,100,point);
        int contentLength=0;
        int total=0;
        HttpClient client = null;
        File file=null;
        BufferedInputStream stream = null;
        BufferedOutputStream out = null;
        try {
            client = new DefaultHttpClient();
            // Both the connect and the read timeouts are 20 seconds; a timeout throws into the
            // catch below and counts as a failed download.
            HttpConnectionParams.setTcpNoDelay(client.getParams(), true);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
            HttpGet httpGet = new HttpGet(urlStr);
            HttpResponse response = client.execute(httpGet);
            // An error status is a failed download, not a package.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
            }
            // getContentLength gives -1 when the server sends no length, so the space checks below
            // then pass whenever free space is above -1.
            contentLength = (int)response.getEntity().getContentLength();
            LogUtil.showLog("CONTENT_LENGTH:"+contentLength);
            int readSize = 8 * 1024;
            File sdcardFilePath = new File(defaultDir);
            // True only when the external directory already exists or mkdirs created it.
            boolean havePermission=false;
			if (sdcardFilePath != null) {
				if (!sdcardFilePath.exists()) {
					havePermission = sdcardFilePath.mkdirs();
				} else {
					havePermission = true;
				}
			}
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) && havePermission && AppUtil.getSdcardFreeSpace()>contentLength) {
                //SD卡可用
            	file = new File(defaultDir,fileName);
            	out = new BufferedOutputStream(new FileOutputStream(file),readSize);
            }else{//SD卡不可用，放到内部存储器中
                if(AppUtil.getAvailableInternalMemorySize()>contentLength){//如果内部存储器有空间
                    file = new File(innerDir,fileName);
                    // openFileOutput writes to the private files directory, which is innerDir, so
                    // file points at the same bytes being written.
                    out = new BufferedOutputStream(openFileOutput(fileName, MODE_WORLD_READABLE),readSize);
                }else{//如果内存也不够，应该报空间不足异常
                    // Returning here still runs the finally block, which stops the foreground
                    // notification and shuts down the client.
                    if(point==0){
                        DownloadStateMonitor.ChangeDownloadState(DownloadStateMonitor.ACTION_DOWNLOAD_FAILE);
                    }
                    displayNoFreeSpace(urlStr,version, NOTIFICATION_DOWNLOAD_FAIL_BY_NOSPACE,point);
                    return;
                }
                
            }
            stream = new BufferedInputStream(response.getEntity().getContent(), readSize);
            byte[] bytes = new byte[readSize];
            int readLength = 0;
            int progressDivider = contentLength/20;
            long downloadStartTime = System.currentTimeMillis();
            // Progress updates are throttled by 500 ms steps: a read at 1200 ms passes 500 and
            // sets timeIndex to 2, the next read passes 1000 and sets 3, then updates wait until
            // after 1500 ms.
            long timeDivider = 500;
            int timeIndex = 1;
            while ((readLength = stream.read(bytes)) != -1) {
                total = total + readLength;
                long elapsedTime = System.currentTimeMillis()-downloadStartTime;
                out.write(bytes, 0, readLength);
                if(elapsedTime>timeIndex*timeDivider){
                	timeIndex++;
                    displayProgressNotificationMessage(update[point], NOTIFICATION_DOWNLOAD_ID,total,contentLength,point);
                }
            }
            // A body that ends before its stated length failed (-1: no length was sent).
            if (contentLength >= 0 && total != contentLength) {
                throw new IOException("download cut short: " + total + " of " + contentLength);
            }
            LogUtil.showLog("download successful:"+urlStr);

        } catch (Exception e) {
            // Tapping this notification restarts the same download; the partial file is deleted so
            // no stale path is kept.
            displayDownloadFailNotification(urlStr,version,NOTIFICATION_DOWNLOAD_FAIL,point);
            if(point==0){
            DownloadStateMonitor.ChangeDownloadState(DownloadStateMonitor.ACTION_DOWNLOAD_FAILE);
            }
            if(file!=null){
                file.delete();
            }
            LogUtil.showLog("urlStr download fail:", e);
            LogHelper.d("urlStr download fail:"+e.getMessage());
            // The failure is reported; the install and completion below are for a whole file.
            return;
        } finally {
            // Runs on every path, including the early returns; the output stream is closed here,
            // so the file is fully flushed before the install code after this block reads it.
            cancelNotification(NOTIFICATION_DOWNLOAD_ID,file);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LogUtil.showLog("BitmapDownloadRunnable", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.showLog("BitmapDownloadRunnable", e);
                }
            }
        }
        if(point==1){
			getSharedPreferences("sharepreferences_key2", MODE_PRIVATE);
		}
        // Reaching here with a file means the body was complete, since short bodies and exceptions
        // return from the catch. Index 0 opens the installer at once, while index 1 posts a
        // tap-to-install notification; each then saves its path for reuse.
        if(file!=null){
            if(contentLength==total||contentLength<0){
            	if(point==0){
            		UpDateManager.intentInstallWindows(file, this);
            		getSharedPreferences("sharepreferences_key2", MODE_PRIVATE).edit().putString("ifeng_path", file.getAbsolutePath()).commit();
            	}else{
            		displayDownloadSuccessNotification(file,NOTIFICATION_DOWNLOAD_SUCCESS,point);
            		getSharedPreferences("sharepreferences_key2", MODE_PRIVATE).edit().putString("subapp_path", file.getAbsolutePath()).commit();
            	}
            }
        }
        // Index 0 reports completion here, both after the install and when no file was set.
        if(point==0){
            //完成了，发一个完成的广播
            DownloadStateMonitor.ChangeDownloadState(DownloadStateMonitor.ACTION_DOWNLOAD_COMPLETE);
        }
        
    }
    
	/**
	 * The retry intent rebuilds the app-name extra from point, so the tap reaches onHandleIntent
	 * with the same index, URL and version.
	 */
	private void displayDownloadFailNotification(String url, String version,
			int id,int point) {
		Notification n = new Notification(icon[point], "网络异常导致下载失败,点击重新下载"
				+ chinese_appName[point], System.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra(UPDATE_KEY_URL, url);
		intent.putExtra(UPDATE_KEY_VERSION, version);
		intent.putExtra(UPDATE_KEY_APPNAME, point==1?UPDATE_TYPE_THREECOMRADES:UPDATE_TYPE_IFENGVIDEO);
		PendingIntent pf = PendingIntent.getService(this, 0, intent,0);
		
		n.icon=icon[point];
		n.setLatestEventInfo(this, chinese_appName[point], "网络异常导致下载失败,点击重新下载"
				+ chinese_appName[point], pf);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(id, n);
	}
	
	/**
	 * ACTION_VIEW with the package-archive MIME type opens the system installer for the file when
	 * tapped; the completion broadcast is sent as soon as the notification is posted.
	 */
	private void displayDownloadSuccessNotification(File file, int id,int point) {
		Notification n = new Notification(icon[point], "下载完成,点击更新"
				+ chinese_appName[point], System.currentTimeMillis());
		n.flags = n.flags | Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_NO_CLEAR;

		n.defaults |= Notification.DEFAULT_SOUND;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		PendingIntent pf = PendingIntent.getActivity(this, 0, intent, 0);
		
		n.icon=icon[point];
		n.setLatestEventInfo(this, getString(R.string.app_name), "下载完成,点击更新"
				+ chinese_appName[point], pf);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(id, n);
		sendBroadcast(new Intent(DownloadStateMonitor.ACTION_DOWNLOAD_COMPLETE));
	}
	
	   /**
	    * Same retry intent as the failure notification, so after space is freed a tap starts the
	    * download again from scratch.
	    */
	   public void displayNoFreeSpace(String url, String version,
	            int id,int point) {
	        Notification n = new Notification(icon[point], "剩余空间不足，请清理空间后重试"
	                + chinese_appName[point], System.currentTimeMillis());
	        n.flags |= Notification.FLAG_AUTO_CANCEL;
	        n.defaults |= Notification.DEFAULT_SOUND;
	        Intent intent = new Intent(this, UpdateService.class);
	        intent.putExtra(UPDATE_KEY_URL, url);
	        intent.putExtra(UPDATE_KEY_VERSION, version);
	        intent.putExtra(UPDATE_KEY_APPNAME, point==1?UPDATE_TYPE_THREECOMRADES:UPDATE_TYPE_IFENGVIDEO);
	        PendingIntent pf = PendingIntent.getService(this, 0, intent,0);
	        
	        n.icon=icon[point];
	        n.setLatestEventInfo(this, chinese_appName[point], "空间不足导致下载失败,点击重新下载"
	                + chinese_appName[point], pf);
	        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        nm.notify(id, n);
	    }

    /**
     * The notification is built once and then reused across calls and requests, so the icon and
     * title set from point on first creation are kept later; each call refreshes the percent, e.g.
     * 512000 of 2048000 gives 25%, and re-posts through startForeground.
     */
    private void displayProgressNotificationMessage(String message, int id, int progress,int max,int point) {
        if(notification==null){
            notification=new Notification(android.R.drawable.stat_sys_download, message, System.currentTimeMillis());
            notification.flags=notification.flags | Notification.FLAG_ONGOING_EVENT;
            PendingIntent contentIntent=PendingIntent.getActivity(this, 0, new Intent(), 0);
            notification.contentIntent=contentIntent;
            notification.contentView=new RemoteViews(this.getPackageName(), R.layout.download_notification);
            notification.contentView.setImageViewResource(R.id.image, icon[point]);
            notification.contentView.setTextViewText(R.id.title, "正在下载"+chinese_appName[point]+"...");
        }
        notification.contentView.setTextViewText(R.id.percent, progress*100/max+"%");
        notification.contentView.setProgressBar(R.id.progress, max, progress, false);
        startForeground(id, notification);
    }

    /**
     * stopForeground(true) takes the service out of the foreground and removes the progress
     * notification.
     */
    private void cancelNotification(int id,File file) {
    	stopForeground(true);
	}

}
