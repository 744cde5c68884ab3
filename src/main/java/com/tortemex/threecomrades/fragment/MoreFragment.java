/*
 * Hosts a WebView showing a remote page and turns taps on links containing checkUrl into a launch
 * or install of the app handled by UpDateManager, instead of navigating. The intercept flag blocks
 * repeated install starts. It is set when an install is started or when DownloadStateMonitor
 * reports downloading, and cleared on completion or failure through the observer registered in
 * onResume and removed in onPause. The inflated view is cached in root, and a page load error
 * clears root so that the next onCreateView builds and loads it again.
 */
package com.tortemex.threecomrades.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.monitor.DownloadStateMonitor;
import com.tortemex.threecomrades.statistics.umeng.StatisticsManager;
import com.tortemex.threecomrades.updateapp.UpDateManager;
import com.tortemex.threecomrades.utils.LogHelper;

public class MoreFragment extends Fragment {
	private OnDownloadCompleteReceiver onDownloadCompleteReceiver;
	private View root;
	private static final String checkUrl = "http://api.mobile.example/tgclient";
	private static final String webViewUrl = "http://video.portal.example/apps/qth5/h5.shtml";
	private boolean intercept = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onDownloadCompleteReceiver = new OnDownloadCompleteReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (root == null) {
			root = inflater.inflate(R.layout.fragment_more, container, false);
			WebView webView = (WebView) root
					.findViewById(R.id.morefragment_webview);

			WebSettings webSettings = webView.getSettings();
			webSettings.setSaveFormData(false);

			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogHelper.d("shouldOverrideUrlLoading--url--" + url);
					// Matching is by substring, so any URL that contains checkUrl, whatever its
					// query or suffix, triggers the action.
					if (url.contains(checkUrl)) {
						LogHelper.d(intercept + "");
						// While intercept is true, matching taps are swallowed without recording a
						// statistic or starting another install.
						if (!intercept) {
							StatisticsManager.getInstance().clickDownloadFromMorePage(getActivity());
							if (UpDateManager.isInstallIfengVideoApp(getActivity())) {
								UpDateManager.runIfengVideoApp(getActivity());
							} else {
								UpDateManager.installIfengVideoApp(getActivity());
								intercept = true;
							}
						}
					}
					// Returning true for every URL keeps the WebView on its first page, so no
					// link, matched or not, is followed.
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					// Clearing root makes the next onCreateView inflate a new view and reload
					// webViewUrl; the current view stays on screen until then.
					root = null;
				}
			});
			webView.loadUrl(webViewUrl);
		}

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (root != null) {
			((ViewGroup) root.getParent()).removeAllViews();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadStateMonitor.unRegisteObserver(onDownloadCompleteReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		DownloadStateMonitor.registeObserver(onDownloadCompleteReceiver);
		LogHelper.d("unRegisteObserver");
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private class OnDownloadCompleteReceiver implements DownloadStateMonitor.OnHandleReceive {
		@Override
		public void onDownloadComplete() {
			LogHelper.d("onDownloadComplete");
			intercept = false;
		}

		@Override
		public void onDownloading() {
			LogHelper.d("onDownloading");
			intercept = true;
		}

		@Override
		public void onDownloadFaile() {
			LogHelper.d("onDownloadFaile");
			intercept = false;
		}
	}

}
