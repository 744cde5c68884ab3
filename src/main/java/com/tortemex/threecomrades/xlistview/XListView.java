/*
 * Extends ListView with a pull-to-refresh header at position 0 and a load-more footer, and reports
 * both through IXListRefreshListener. onTouchEvent makes the header container taller as the user
 * drags down while the list is at its top. On release it starts a refresh if the height passed the
 * content height, then setHeaderHeight either holds the header open or collapses it. Load more
 * starts from a footer click or when scrolling comes to rest on the last row. mPullRefreshing and
 * mPullLoading keep the two from overlapping, and the owner must call stopRefresh or stopLoadMore
 * when its work ends, or no new operation of that kind starts.
 */
package com.tortemex.threecomrades.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.threecomrades.R;

/**
 * 带下拉刷新头部和加载更多底部的ListView。
 * 第0行是头部：下拉超过头部内容高度后松开即刷新；点击底部或滚动到列表末尾即加载更多。
 */
public class XListView extends ListView {

	/** 手指移动距离与头部拉出高度之比 */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * The pointer's last raw Y. -1 means none has been recorded yet, so the first event sets it
	 * before any delta is taken.
	 */
	private float mLastY = -1;
	private IXListRefreshListener mListener;

	/** 高度随拖动变化的头部容器，内容在其底部 */
	private View mHeaderContainer;
	/**
	 * The header content's height in pixels as declared in its layout; it is the drag threshold
	 * and also the height held during a refresh.
	 */
	private int mHeaderContentHeight;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	/**
	 * Set when a pull is released past the threshold and cleared only by stopRefresh.
	 */
	private boolean mPullRefreshing;

	private View mFooterContent;
	private View mFooterHint;
	private View mFooterProgress;
	private boolean mEnablePullLoad;
	/**
	 * Set by startLoadMore and cleared only by stopLoadMore; while it is set, a pull cannot start
	 * a refresh.
	 */
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		View headerContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderContainer = (View) headerContent.getParent();
		// This reads the declared layout height, so the header content needs a fixed height;
		// MATCH_PARENT or WRAP_CONTENT would give a negative constant here.
		mHeaderContentHeight = headerContent.getLayoutParams().height;
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// Not selectable. Being added first, the header sits at position 0, which onTouchEvent
		// checks through getFirstVisiblePosition.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停在最后一行（底部）时加载更多
				if (scrollState == SCROLL_STATE_IDLE
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(IXListRefreshListener listener) {
		mListener = listener;
	}

	/** 开关加载更多，关闭时隐藏底部内容 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Hiding the content also blocks startLoadMore, which checks that it is visible.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** 刷新结束：收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束：底部恢复提示文字 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header follows the finger at 1/OFFSET_RATIO, so a 90 px drag adds 50 px. Once
			// the header is partly out, upward moves shrink it too, down to the 0 that
			// setHeaderHeight enforces.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContainer.getLayoutParams().height;
			if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / OFFSET_RATIO));
				// Keeps the header row pinned at the top while it grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// For example, with a content height of 60, a release at 70 starts a refresh and
				// the header settles back to 60; a release at 50 only collapses it to 0.
				if (!mPullRefreshing && !mPullLoading
						&& mHeaderContainer.getLayoutParams().height > mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// 刷新中停在内容高度，否则收起
				setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
			}
			break;
		}
		// The superclass still receives every event, so ordinary scrolling and clicks keep working
		// alongside the header drag.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0 so upward moves can never make the height negative.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
		// While a refresh runs, the hint keeps its loading text.
		if (!mPullRefreshing) {
			mHeaderHint.setText(lp.height > mHeaderContentHeight
					? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		// Ignored unless load more is enabled, neither operation is running, a listener is set and
		// the footer content is showing. This guard stops the end-of-scroll callback and a footer
		// click from starting a second load.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && mListener != null
				&& mFooterContent.getVisibility() == View.VISIBLE) {
			mPullLoading = true;
			mFooterHint.setVisibility(View.GONE);
			mFooterProgress.setVisibility(View.VISIBLE);
			mListener.onLoadMore();
		}
	}

	/** 刷新与加载更多的回调 */
	public interface IXListRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
