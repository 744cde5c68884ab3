/*
 * Shows a paged list of V6Program items inside a parent ProgramFragment, which it passes the list,
 * the current index and the item to play. Pages come from DownloadDataTask, using
 * Constants.getDateUrl() with "pageCount" replaced by the page number. Page 1 replaces the list,
 * later pages append to it, and each odd page below maxCount at once chains a fetch of the next
 * page, so one pull loads two pages. Pull-to-refresh resets pageCount and load-more advances it.
 * The list and the playing position are saved in instance state, and a restored list is shown
 * without fetching again.
 */
package com.tortemex.threecomrades.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortemex.framework.util.BuildUtils;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.adapter.ReviewedListViewAdapter;
import com.tortemex.threecomrades.constants.Constants;
import com.tortemex.threecomrades.entity.V6Program;
import com.tortemex.threecomrades.statistics.umeng.StatisticsManager;
import com.tortemex.threecomrades.task.DownloadDataTask;
import com.tortemex.threecomrades.utils.LogHelper;
import com.tortemex.threecomrades.utils.PhoneConfig;
import com.tortemex.threecomrades.xlistview.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewedFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View root;
	public XListView listView;
	private ReviewedListViewAdapter listViewAdapter;
	private ReviwewdListRefreshListener reviwewdListRefreshListener;

	/**
	 * This list is only cleared and appended to after onCreate, never reassigned, so the object
	 * handed to the adapter and the parent stays the one that changes.
	 */
	private List<V6Program> programList;
	private List<V6Program> tempList;
	private ProgramFragment parentFragment;
	/**
	 * One-based number of the page being requested; 1 means a refresh that replaces the list.
	 */
	private int pageCount = 1;
	private View footView;
	/**
	 * Index of the playing item, or -1 when none. It is saved and restored together with the list.
	 */
	public int oningPosition = -1;
	/**
	 * 10dp converted to pixels, used as the top offset when scrolling to the playing item.
	 */
	private int itemOffect;
	/**
	 * Makes sure parentFragment.showDefaultView runs only once, after the first page-1 result or
	 * after restored state.
	 */
	private boolean firstLoad = true;
	/**
	 * Total page count read from page 1's "pageCount" field; it stays 20 until the first page
	 * arrives.
	 */
	private int maxCount = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.d("ReviewedFragment + oncreat");
		itemOffect = PhoneConfig.changeDpiToPx(10);
		parentFragment = (ProgramFragment) getParentFragment();

		// A saved list is reused so that recreation does not fetch again; otherwise an empty list
		// waits for the first fetch.
		if (savedInstanceState != null
				&& savedInstanceState.getParcelableArrayList("data") != null) {
			programList = savedInstanceState.getParcelableArrayList("data");
		} else {
			programList = new ArrayList<V6Program>();
		}
		parentFragment.setCurPlayProgram(programList);
		listViewAdapter = new ReviewedListViewAdapter(getActivity(),
				programList, this);

		reviwewdListRefreshListener = new ReviwewdListRefreshListener();
		setProgramIndex(0);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.d("ReviewedFragment + onCreateView root==null"
				+ String.valueOf((root == null)));
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_reviewed, container,
					false);

			listView = (XListView) root.findViewById(R.id.listview_reviewed);
			listView.setPullLoadEnable(true);
			listView.setAdapter(listViewAdapter);
			listView.setXListViewListener(reviwewdListRefreshListener);
			listView.setOnItemClickListener(this);
			// The footer stays hidden until a fetch finishes, so no load-more footer shows before
			// any data exists.
			footView = listView.findViewById(R.id.xlistview_footer_content);
			footView.setVisibility(View.GONE);
			if (programList != null && programList.size() > 0) {
				refreshUI();
			} else {
				refreshDataList2();
			}
		}
		return root;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// getInt returns 0 when the key was not saved, which happens when the parent's default
			// layout was visible at save time.
			oningPosition = savedInstanceState.getInt("oningPosition");
			refreshUI();
			if (firstLoad) {
				parentFragment.showDefaultView();
				firstLoad = false;
			}
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (root != null) {
			((ViewGroup) root.getParent()).removeAllViews();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		root = null;
	}

	class ReviwewdListRefreshListener implements XListView.IXListRefreshListener {

		@Override
		public void onRefresh() {
			// Starting again from page 1 makes the result replace the list.
			pageCount = 1;
			refreshDataList2();

		}

		@Override
		public void onLoadMore() {
			LogHelper.d("loadmore");
			pageCount++;
			refreshDataList2();
		}
	}

	public void setProgramIndex(int pos) {
		parentFragment.setCurProgramIndex(pos);
	}

	/**
	 * 
	 * 获取数据，pagecount为1时替换list，其余为追加
	 */

	public void refreshDataList2() {
		DownloadDataTask.OnHandleResult onHandleResult = new DownloadDataTask.OnHandleResult() {

			@Override
			public void onRequestDateFail() {
				Toast.makeText(getActivity(), "无更多内容", Toast.LENGTH_SHORT)
						.show();
				listView.stopRefresh();
				listView.stopLoadMore();

			}

			@Override
			public void onNetWorkInvilable(String srcUrl) {
				if (srcUrl.contains("_1.js")) {
					Toast.makeText(getActivity(), "亲，网络不给力，向下拖动重试",
							Toast.LENGTH_SHORT).show();
					pageCount = 1;
				} else {
					Toast.makeText(getActivity(), "亲，网络不给力，向上拖动重试",
							Toast.LENGTH_SHORT).show();
					// URLs containing "_1.js" count as page 1, and a failure there resets the
					// counter to 1. For a later page, pageCount steps back one, so the next
					// load-more asks for the same page again.
					pageCount--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();

			}

			@Override
			public void onHandleDateResult(String dataResult, String srcUrl) {
				try {
					List<V6Program> resultList = V6Program
							.getProgramList(new JSONObject(dataResult)
									.getJSONArray("subChannelInfo"));
					// Only page 1 updates maxCount; later pages leave it unchanged.
					if (srcUrl.contains("_1.js")) {
						maxCount = new JSONObject(dataResult)
								.getInt("pageCount");
						Log.d("page", maxCount + "");
					}
					LogHelper.d("resultList" + resultList.toString());

					LogHelper.d("srcUrl :  " + srcUrl);
					if (srcUrl.contains("_1.js")) {
						replaceData(resultList);
						if (firstLoad) {
							parentFragment.showDefaultView();
							firstLoad = false;
						}
					} else {
						// Pages beyond maxCount are dropped, so a load-more past the end adds
						// nothing.
						if (pageCount <= maxCount) {
							addData(resultList);
						}
					}
					// Trace: a pull sets pageCount to 1, and the result replaces the list. Because
					// 1 is odd and below maxCount, page 2 is fetched; 2 is even, so the UI
					// refreshes and the footer shows. A load-more then fetches page 3, which
					// chains to page 4.
					if ((pageCount % 2) == 1 && pageCount < maxCount) {
						pageCount++;
						refreshDataList2();
					} else {
						refreshUI();
						footView.setVisibility(View.VISIBLE);
					}
					LogHelper.d("ReviewedFragment + dataList.size():"
							+ programList.size());
				} catch (JSONException e) {
					e.printStackTrace();
					onRequestDateFail();

				}

			}
		};

		// The literal text "pageCount" in the template from Constants.getDateUrl is replaced by
		// the current page number.
		new DownloadDataTask().init(getActivity(), Constants.getDateUrl()
				.replace("pageCount", pageCount + ""), onHandleResult);

	}

	/**
	 * Loads one page per call with no maxCount handling and no page chaining, and it parses items
	 * with Gson instead of V6Program.getProgramList.
	 */
	@Deprecated
	public void refreshDataList() {

		String url = Constants.getDateUrl().replace("pageCount", pageCount + "");

		LogHelper.d("date-url:" + url);
		DownloadDataTask downloadDataTask = new DownloadDataTask();
		DownloadDataTask.OnHandleResult onHandleResult = new DownloadDataTask.OnHandleResult() {

			@Override
			public void onRequestDateFail() {
				Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT)
						.show();
				listView.stopRefresh();
				listView.stopLoadMore();

			}

			@Override
			public void onNetWorkInvilable(String srcUrl) {
				Toast.makeText(getActivity(), "亲，网络不geili", Toast.LENGTH_SHORT)
						.show();
				listView.stopRefresh();
				listView.stopLoadMore();

			}

			@Override
			public void onHandleDateResult(String dataResult, String srcUrl) {
				try {
					Gson gson = new Gson();
					List<V6Program> resultList = (List<V6Program>) gson.fromJson(
							new JSONObject(dataResult)
									.getJSONArray("subChannelInfo").toString(),
							V6Program.class);
					LogHelper.d("resultList" + resultList.toString());

					if (srcUrl.contains("_1.js")) {
						replaceData(resultList);
					} else {
						addData(resultList);
					}

					LogHelper.d("ReviewedFragment + dataList.size():"
							+ programList.size());

					refreshUI();
					footView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		downloadDataTask.init(getActivity(), url, onHandleResult);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// State is saved only while the parent's default layout is hidden. Otherwise nothing is
		// saved, and recreation starts with an empty list and a fresh fetch.
		if (((ProgramFragment) getParentFragment()).default_layout_info
				.getVisibility() == View.GONE) {
			outState.putParcelableArrayList("data",
					(ArrayList<V6Program>) programList);
			outState.putInt("oningPosition", oningPosition);
		}

		super.onSaveInstanceState(outState);
	}

	private void replaceData(List<V6Program> list) {
		programList.clear();
		programList.addAll(list);
		listViewAdapter.notifyDataSetChanged();
	}

	private void addData(List<V6Program> list) {
		programList.addAll(list);
		listViewAdapter.notifyDataSetChanged();
	}

	private void refreshUI() {

		LogHelper.d("refreshUI");
		// A zero delay still defers the work to a later pass of the current thread's looper, after
		// the calling callback has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Calendar calendar = Calendar.getInstance();
				listViewAdapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(new StringBuilder()
						.append(calendar.get(Calendar.HOUR_OF_DAY))
						.append(":").append(calendar.get(Calendar.MINUTE))
						.toString());
				// Once pageCount is past the last page, the no-more-content toast is shown.
				if (pageCount > maxCount) {
					Toast.makeText(getActivity(), "无更多内容",
							Toast.LENGTH_SHORT).show();

				}
			}
		}, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogHelper.d("onitemclick position" + position);
		// The list position is one more than the item index, so position 1 becomes item 0, and
		// positions that fall outside programList after the shift are ignored.
		position--;

		if (position >= 0 && position <= programList.size() - 1) {
			StatisticsManager.getInstance().clickVV(getActivity());
			LogHelper.d("oningposition" + oningPosition + "id" + id);
			LogHelper.d("onItemSelected position" + position);
			parentFragment.playAssignProgram(position, false);
		}

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * 更改正在播放选中的item，可选滚动到该位置
	 * 
	 */
	public void updateItemColor(int position, boolean isScrollTo) {

		oningPosition = position;
		listViewAdapter.notifyDataSetChanged();
		if (isScrollTo) {
			if (BuildUtils.hasHoneycomb() && listView != null) {
				// The position is shifted up by one to match onItemClick's offset, and the row is
				// placed itemOffect pixels below the top.
				listView.setSelectionFromTop(position + 1, itemOffect);
			} else
				listView.setSelectionFromTop(position + 1, itemOffect);
		}

	}

}
