/*
 * Binds a list of V6Program items to rows with a thumbnail, a title and a date. The row at the
 * fragment's oningPosition is highlighted. Each title is split on the app-name string: the text
 * after it becomes the shown title and the text before it the date. Thumbnail size is worked out
 * once in the constructor from the Application's screen metrics.
 */
package com.tortemex.threecomrades.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.framework.image.ImageLoader4nostra13;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.ThreeComradesApplication;
import com.tortemex.threecomrades.entity.V6Program;
import com.tortemex.threecomrades.fragment.ReviewedFragment;
import com.tortemex.threecomrades.utils.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 已看的ListView
 */
public class ReviewedListViewAdapter extends BaseAdapter {
	private TextView currentTextView;
	private Context context;
	private List<V6Program> programList;
	private DisplayImageOptions defaultOption;
	private ReviewedFragment fragment;
	private String spliteString;
	private int imgWidth, imgHeight;

	public ReviewedListViewAdapter(Context context,
			List<V6Program> programList, ReviewedFragment fragment) {
		// Used as a regular expression by String.split below, so any regex characters in the app
		// name act as patterns.
		spliteString = context.getString(R.string.app_name);
		this.context = context;
		this.programList = programList;
		this.fragment = fragment;
		// 适配列表图的宽高
		Configuration config = context.getResources().getConfiguration();
		// The size comes from the short side in either orientation: width is short side / 3.4 and
		// height is 0.79 of that. For example, a 1080-pixel side gives width (int)(317.6) = 317
		// and height (int)(250.9) = 250. This needs ThreeComradesApplication.onCreate to have
		// filled metrics.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.imgWidth = (int) (ThreeComradesApplication.getInstance().metrics.heightPixels / 3.4);
			this.imgHeight = (int) (ThreeComradesApplication.getInstance().metrics.heightPixels / 3.4 * 0.79);
		} else {
			this.imgWidth = (int) (ThreeComradesApplication.getInstance().metrics.widthPixels / 3.4);
			this.imgHeight = (int) (ThreeComradesApplication.getInstance().metrics.widthPixels / 3.4 * 0.79);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is none to recycle. holder.position keeps the
		// position at inflation and is not updated on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_fragment_reviewed, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.list_item_timetext);
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = programList.get(position).getTitle();
		LogHelper.d("position" + position);
		// oningPosition is read from the fragment on each bind, so the list must be redrawn after
		// it changes for the highlight to move.
		if (fragment.oningPosition == position) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.text_color_on));
		} else {
			holder.title.setTextColor(Color.parseColor("#3f3f3f"));
		}
		// 标题中分隔串之后的部分作为显示标题
		if (title.contains(spliteString) && title.split(spliteString).length > 1) {
			title = title.split(spliteString)[1].trim();
		}
		holder.title.setText(title);
		String timeStr = programList.get(position).getTitle()
				.split(spliteString)[0];
		// A leading part with no dash is not taken as a date; the date part of the publish time,
		// before its first space, is used instead.
		if (!timeStr.contains("-")) {
			timeStr = programList.get(position).getVideoPublishTime()
					.split(" ")[0];
		}
		// Only strings longer than 11 characters after trimming are cut, to their first 10
		// characters. "2013-05-01" is then shown as "2013 / 05 / 01".
		if (timeStr.trim().length() > 11)
			timeStr = timeStr.substring(0, 10);
		holder.timeText.setText(timeStr.trim().replace("-", " / "));
		System.out.println("height" + holder.img.getLayoutParams().height);
		// The computed size is set on every bind, so recycled rows also get it.
		holder.img.setLayoutParams(new LinearLayout.LayoutParams(imgWidth,
				imgHeight));
		ImageLoader4nostra13.getInstance().displayImage(
				programList.get(position).getImgURL(), holder.img,
				R.drawable.iv_listitem_default, true);
		return convertView;
	}

	@Override
	public int getCount() {
		return programList.size();
	}

	@Override
	public Object getItem(int position) {
		return programList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with an item if the list changes.
		return position;
	}

	private static class ViewHolder {
		ImageView img;
		TextView title;
		TextView timeText;
		int position;
	}
}
