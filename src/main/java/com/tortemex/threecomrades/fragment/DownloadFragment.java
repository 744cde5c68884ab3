/*
 * Shows one download button that either launches the app checked by UpDateManager, when it is
 * installed, or starts its install. The label follows the install state. The two observers built
 * in onCreate are registered with DownloadStateMonitor and PackageChangeMonitor in onResume and
 * removed in onPause, so label updates arrive only while the fragment is resumed. refreshUI
 * re-enables the button and picks the label. A download in progress disables the button until
 * completion, failure or an install event calls refreshUI again.
 */
package com.tortemex.threecomrades.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.monitor.DownloadStateMonitor;
import com.tortemex.threecomrades.monitor.PackageChangeMonitor;
import com.tortemex.threecomrades.statistics.umeng.StatisticsManager;
import com.tortemex.threecomrades.updateapp.UpDateManager;
import com.tortemex.threecomrades.utils.LogHelper;
import com.tortemex.threecomrades.utils.PhoneConfig;

public class DownloadFragment extends Fragment {
	public final static String TAG = "download";
	private OnDownloadCompleteReceiver onDownloadCompleteReceive;
	private OnPackageChangeReceive onPackageChangeReceive;

	private DownloadClickListener downloadClickListener;
	private LinearLayout download_layout;
	private TextView download_text;
	private View root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observers are created once, so the instances passed to unRegisteObserver in onPause
		// are the same ones registered in onResume.
		downloadClickListener = new DownloadClickListener();
		onDownloadCompleteReceive = new OnDownloadCompleteReceiver();
		onPackageChangeReceive = new OnPackageChangeReceive();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		if (root == null) {

			root = inflater.inflate(R.layout.fragment_download, container,
					false);
			download_layout = (LinearLayout) root
					.findViewById(R.id.download_layout);
			download_text = (TextView) root.findViewById(R.id.download_text);
			download_layout.setOnClickListener(downloadClickListener);
			// Devices whose UA string equals "m351", ignoring case, get a smaller 16sp label.
			if (PhoneConfig.getUa().equalsIgnoreCase("m351")) {
				download_text.setTextSize(16);
			}

		}
		// This runs on every call, including when root is reused, so the label matches the current
		// install state each time the view is shown.
		refreshUI();
		return root;
	}

	class DownloadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			StatisticsManager.getInstance().clickDownloadFromMainPage(getActivity());
			if (UpDateManager.isInstallIfengVideoApp(getActivity())) {
				UpDateManager.runIfengVideoApp(getActivity());				
			} else {			
				// The button is left unclickable only when the install call reports success, which
				// blocks a second install start. refreshUI enables it again later.
				if (UpDateManager.installIfengVideoApp(getActivity())) {
					download_layout.setClickable(false);
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		LogHelper.d("onpause");
		DownloadStateMonitor.unRegisteObserver(onDownloadCompleteReceive);
		PackageChangeMonitor.unRegisteObserver(onPackageChangeReceive);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogHelper.d("onresume");
		refreshUI();
		DownloadStateMonitor.registeObserver(onDownloadCompleteReceive);
		PackageChangeMonitor.registeObserver(onPackageChangeReceive,
				getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (root != null) {
			((ViewGroup) root.getParent()).removeAllViews();
		}
	}

	private class OnDownloadCompleteReceiver implements DownloadStateMonitor.OnHandleReceive {
		@Override
		public void onDownloadComplete() {
			refreshUI();
		}

		@Override
		public void onDownloading() {
			// While a download runs, the label shows the downloading text and the button ignores
			// clicks.
			download_text.setText("正在下载");
			download_layout.setClickable(false);
		}

		@Override
		public void onDownloadFaile() {
			refreshUI();
		}
	}

	private class OnPackageChangeReceive implements PackageChangeMonitor.OnPackageChange {

		@Override
		public void onAppInstalled() {
			refreshUI();
		}

		@Override
		public void onAppUninstalled() {
		}

	}

	private void refreshUI() {
		download_layout.setClickable(true);
		if (UpDateManager.isInstallIfengVideoApp(getActivity())) {			
			download_text.setText("立即开启");
		} else {
			download_text.setText("免费安装");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
