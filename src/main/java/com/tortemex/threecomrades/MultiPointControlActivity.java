/*
 * Finds the UPnP renderer whose friendly name matches the operator's render name, records it as
 * the selected device and takes its AVTransport service; without that service the activity closes
 * at once. The shared operator's playList and playIndex supply the title and the previous or next
 * item to cast. Every transport command goes through post, which queues batches of actions on one
 * single-thread executor, so commands reach the device in click order.
 */
package com.tortemex.threecomrades;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.threecomrades.engine.SharedDeviceOperator;
import com.tortemex.threecomrades.fragment.ProgramFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * 多屏互动控制页：把 ProgramFragment 传来的节目地址（extra "url"）投放到选中的渲染设备
 * （SharedDeviceOperator.getRenderName()），并控制播放、暂停、上一个/下一个（operator 的
 * playList / playIndex）和返回（停止后退出）。控制命令在后台线程里按顺序发送。
 */
public class MultiPointControlActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * The service type every action in this activity is taken from.
	 */
	private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

	private SharedDeviceOperator operator;
	private Service avTransport;
	private TextView tvTitle;
	/**
	 * A single worker keeps commands serial, so a Play never overtakes the SetAVTransportURI
	 * queued before it.
	 */
	private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlna);
		operator = SharedDeviceOperator.getInstance(this);
		String renderName = operator.getRenderName();
		Device device = null;
		// 搜索线程同时在改这个列表，遍历时锁住 operator
		synchronized (operator) {
			for (Device d : operator.getDevices()) {
				if (d.getFriendlyName().equals(renderName)) {
					device = d;
					break;
				}
			}
		}
		// Set even when null, so the operator's selection is cleared if the renderer has
		// disappeared.
		operator.setSelectedDevice(device);
		if (device != null) {
			avTransport = device.getService(AV_TRANSPORT);
		}
		// Covers both a missing device and a device without AVTransport; the return stops the rest
		// of setup from using a null service.
		if (avTransport == null) {
			Toast.makeText(this, "设备已不可用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_device)).setText("投放到：" + renderName);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// Requires playIndex to be a valid index into playList.
		tvTitle.setText(operator.playList.get(operator.playIndex).getTitle());
		findViewById(R.id.iv_play).setOnClickListener(this);
		findViewById(R.id.iv_pause).setOnClickListener(this);
		findViewById(R.id.iv_pre).setOnClickListener(this);
		findViewById(R.id.iv_next).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The URL passed in the intent is cast as soon as the screen opens.
		castUrl(getIntent().getStringExtra(ProgramFragment.playUrl));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play:
			// Sends Play without a new URI, acting on whatever media is already set.
			post(play());
			break;
		case R.id.iv_pause:
			post(action("Pause"));
			break;
		case R.id.iv_pre:
			castNeighbour(-1);
			break;
		case R.id.iv_next:
			castNeighbour(1);
			break;
		case R.id.iv_back:
			// Takes the same path as the back key, so Stop is queued either way.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/** 返回（按钮或返回键）：停止投放后退出 */
	@Override
	public void onBackPressed() {
		// Stop is only queued and finish does not wait for it; the command still runs after
		// shutdown because shutdown lets queued tasks finish.
		post(action("Stop"));
		finish();
	}

	@Override
	protected void onDestroy() {
		// 已排队的命令（如返回时的 Stop）仍会发出
		commandExecutor.shutdown();
		super.onDestroy();
	}

	/** 投放列表里相邻的节目；到头时提示 */
	private void castNeighbour(int step) {
		// Example: at index 0 with step -1 the new index is -1, so the "first item" toast shows
		// and nothing is sent.
		int index = operator.playIndex + step;
		if (index < 0 || index >= operator.playList.size()) {
			Toast.makeText(this, step < 0 ? "已是最前一个" : "已是最后一个", Toast.LENGTH_SHORT).show();
			return;
		}
		// The index is updated before casting, so the shared operator points to the new item even
		// if the device then fails to respond.
		operator.playIndex = index;
		tvTitle.setText(operator.playList.get(index).getTitle());
		// Neighbours use the list entry's high-quality video URL, while the first cast uses the
		// URL from the intent.
		castUrl(operator.playList.get(index).getAvailableHighVideoURL());
	}

	/** SetAVTransportURI, then Play */
	private void castUrl(String url) {
		Action setUri = action("SetAVTransportURI");
		setUri.setArgumentValue("CurrentURI", url);
		// Empty metadata, so only the URI itself is described to the renderer.
		setUri.setArgumentValue("CurrentURIMetaData", "");
		// Both actions go in one batch, so Play is skipped when SetAVTransportURI fails.
		post(setUri, play());
	}

	private Action play() {
		Action play = action("Play");
		// Speed "1" is normal playback speed.
		play.setArgumentValue("Speed", "1");
		return play;
	}

	/** An AVTransport action of instance 0 */
	private Action action(String name) {
		Action action = avTransport.getAction(name);
		// Every action addresses transport instance 0.
		action.setArgumentValue("InstanceID", "0");
		return action;
	}

	/** Sends the actions in order off the main thread; the first failure stops the rest and shows a toast. */
	private void post(final Action... actions) {
		commandExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (Action action : actions) {
					// postControlAction blocks on network I/O, which is why it runs on the worker;
					// false is taken as the device not answering.
					if (!action.postControlAction()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Uses the application context because the activity may already
								// have finished when the toast is shown.
								Toast.makeText(getApplicationContext(), "设备没有响应", Toast.LENGTH_SHORT).show();
							}
						});
						// Abandons the remaining actions of this batch only; later batches still
						// run.
						return;
					}
				}
			}
		});
	}
}
