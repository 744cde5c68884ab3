/*
 * Holds one sub-column's data, filled either from a database cursor row or from a JSON object
 * through valueInit, with getters and setters for the fields. The JSON path always reads the
 * summary keys, and reads the host, air-time and info keys only when full info is requested.
 * getSubColumnList turns a JSON array into objects, rebuilding each entry whose ID is in the
 * booked set with full info and marking it booked. The booked flag, update flag, booked order and
 * raw JSON text are extra state, set by the cursor constructor, the list builder or the setters.
 */
package com.tortemex.threecomrades.entity;

import android.database.Cursor;

import com.tortemex.framework.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubColumnInfo implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable when the class changes.
	 */
	private static final long serialVersionUID = 8948217165409805444L;
	private String columnID; // 所属栏目ID
	private String subColumnID; // 栏目ID
	private String statisticSubColumnID; // 统计用栏目ID
	private String subColumnName; // 栏目名称
	private String subColumnIconURL; // 栏目Icon
	private String subColumnPicURL; // 栏目图片
	private String subColumnPosterPicURL; // 栏目海报图URL
	private String lastPublishTime; // 最近发布时间
	private String anchorman; // 主持人姓名
	private String firstPlayTime; // 直播时间
	private String replayTime; // 重播时间
	private String playChannel; // 直播频道
	private String columnInfo; // 栏目信息
	/**
	 * Raw JSON text of the element this object was parsed from, stored by getSubColumnList through
	 * setJson.
	 */
	private String json;
	private final String TAG = "SubColumnInfo";
	private boolean hasUpdate;
	private boolean isBook;
	/**
	 * Starts at -1 until setBookedOrder assigns a position.
	 */
	private int bookedOrder = -1;//栏目在关注列表中的位置

	public SubColumnInfo() {
		super();
	}
	
	
	
	
	/**
	 * 从数据库中取得数据
	 * @param cursor 游标
	 */
	public SubColumnInfo(Cursor cursor) {
		super();
		String str;
		// Each column is copied only when its value is non-null, so a null column leaves the field
		// at its default (null or false).
		if ((str = cursor.getString(cursor.getColumnIndex("subcolumn_id"))) != null) {
			subColumnID = str;
		}
		if ((str = cursor.getString(cursor.getColumnIndex("subcolumn_name"))) != null) {
			subColumnName = str;
		}
		
		if ((str = cursor.getString(cursor.getColumnIndex("column_pushlishtime"))) != null) {
			lastPublishTime = str;
		}
		if ((str = cursor.getString(cursor.getColumnIndex("column_picurl"))) != null) {
			subColumnPicURL = str;
		}
		if ((str = cursor.getString(cursor.getColumnIndex("column_hasupdate"))) != null) {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// stored text, such as "1", yields false.
			hasUpdate = Boolean.parseBoolean(str);
		}
		if ((str = cursor.getString(cursor.getColumnIndex("column_isbook"))) != null) {
			isBook = Boolean.parseBoolean(str);
		}
	}




	/**
	 * Parses with hasFullInfo false, so anchorman, firstPlayTime, replayTime and columnInfo stay
	 * null.
	 */
	public SubColumnInfo(String jsonStr) throws JSONException {
		super();
		JSONObject json = new JSONObject(jsonStr);
		valueInit(json,false);
	}
	
	public SubColumnInfo(String jsonStr,boolean hasFullInfo)throws JSONException {
		super();
		JSONObject json = new JSONObject(jsonStr);
		valueInit(json,hasFullInfo);
	}


	public SubColumnInfo(JSONObject json) throws JSONException {
		super();
		valueInit(json,false);
	}
	public SubColumnInfo(JSONObject json,boolean hasFullInfo) throws JSONException {
		super();
		valueInit(json,hasFullInfo);
	}

	/**
	 * 获得栏目在关注列表中的排序
	 */
	public int getBookedOrder(){
		return bookedOrder;
	}
	/**
	 * 设置栏目在关注列表中的排序
	 */
	public void setBookedOrder(int order){
		bookedOrder = order;
	}
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	
	public boolean isHasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public boolean isBook() {
		return isBook;
	}

	public void setBook(boolean isBook) {
		this.isBook = isBook;
	}

	public String getTAG() {
		return "SubColumnInfo";
	}

	/**
	 * Each key is copied only when present, so calling this on an already filled object keeps
	 * fields whose keys are absent. columnID, subColumnIconURL and playChannel are not read here
	 * and must be set through their setters.
	 */
	public void valueInit(JSONObject json,boolean withInfo) throws JSONException {
		if (json.has("subColumnID"))
			subColumnID = json.getString("subColumnID");
		if (json.has("statisticSubColumnID")) {
			statisticSubColumnID = json.getString("statisticSubColumnID");
		}
		if (json.has("subColumnName")) {
			subColumnName = json.getString("subColumnName");
		}

		if (json.has("subColumnPicURL")) {
			subColumnPicURL = json.getString("subColumnPicURL");
		}
		if (json.has("subColumnPosterPicURL")) {
			subColumnPosterPicURL = json.getString("subColumnPosterPicURL");
		}
		if (json.has("lastPublishTime")) {
			lastPublishTime = json.getString("lastPublishTime");
		}
		// The host, air-time and info keys are read only when withInfo is true; with false they
		// keep their earlier values.
		if(withInfo){
		if (json.has("anchorman")) {
			anchorman = json.getString("anchorman");
		}
		if (json.has("firstPlayTime")) {
			firstPlayTime = json.getString("firstPlayTime");
		}
		if (json.has("replayTime")) {
			replayTime = json.getString("replayTime");
		}

		if (json.has("columnInfo")) {
			columnInfo = json.getString("columnInfo");
		}}

	}

	public String getColumnID() {
		return columnID;
	}

	public void setColumnId(String columnID) {
		this.columnID = columnID;
	}

	public String getSubColumnID() {
		return subColumnID;
	}

	public void setSubColumnID(String subColumnID) {
		this.subColumnID = subColumnID;
	}

	public String getStatisticSubColumnID() {
		return statisticSubColumnID;
	}

	public void setStatisticSubColumnID(String statisticSubColumnID) {
		this.statisticSubColumnID = statisticSubColumnID;
	}

	public String getSubColumnName() {
		return subColumnName;
	}

	public void setSubColumnName(String subColumnName) {
		this.subColumnName = subColumnName;
	}

	public String getSubColumnIconURL() {
		return subColumnIconURL;
	}

	public void setSubColumnIconURL(String subColumnIconURL) {
		this.subColumnIconURL = subColumnIconURL;
	}

	public String getSubColumnPicURL() {
		return subColumnPicURL;
	}

	public void setSubColumnPicURL(String subColumnPicURL) {
		this.subColumnPicURL = subColumnPicURL;
	}

	public String getSubColumnPosterPicURL() {
		return subColumnPosterPicURL;
	}

	public void setSubColumnPosterPicURL(String subColumnPosterPicURL) {
		this.subColumnPosterPicURL = subColumnPosterPicURL;
	}

	public String getAnchorman() {
		return anchorman;
	}

	public void setAnchorman(String anchorman) {
		this.anchorman = anchorman;
	}

	public String getFirstPlayTime() {
		return firstPlayTime;
	}

	public void setFirstPlayTime(String firstPlayTime) {
		this.firstPlayTime = firstPlayTime;
	}

	public String getReplayTime() {
		return replayTime;
	}

	public void setReplayTime(String replayTime) {
		this.replayTime = replayTime;
	}

	public String getPlayChannel() {
		return playChannel;
	}

	public void setPlayChannel(String playChannel) {
		this.playChannel = playChannel;
	}

	public String getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(String columnInfo) {
		this.columnInfo = columnInfo;
	}

	public String getLastPublishTime() {
		return lastPublishTime;
	}

	public void setLastPublishTime(String lastPublishTime) {
		this.lastPublishTime = lastPublishTime;
	}

	/**
	 * Builds one object per array element, which is why the list capacity is set to the array
	 * length up front.
	 */
	public static List<SubColumnInfo> getSubColumnList(JSONArray array,Set<String> ALL_BOOKED_ID) throws JSONException {
		int arrayLength = array.length();
		List<SubColumnInfo> infoList = new ArrayList<SubColumnInfo>(
				arrayLength);
		List<JSONObject> jsonobjs = Util.changeJSONArray2List(array);
		for (int i = 0; i < jsonobjs.size(); i++) {
			try {
				SubColumnInfo subColumnInfo = new SubColumnInfo(jsonobjs.get(i));
				// Index i reads the raw element text from the original array, while the parsed
				// object comes from the converted list.
				subColumnInfo.setJson(array.getString(i));
				// A null set means nothing counts as booked, so every entry keeps summary fields
				// only. For a booked ID the entry is parsed again with full info, its raw JSON is
				// set again, and it is flagged as booked.
				if(ALL_BOOKED_ID!=null&&ALL_BOOKED_ID.contains(subColumnInfo.getSubColumnID())){
					subColumnInfo = new SubColumnInfo(jsonobjs.get(i),true);
					subColumnInfo.setJson(array.getString(i));
					subColumnInfo.setBook(true);
				}
				infoList.add(subColumnInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return infoList;
	}

	@Override
	public String toString() {
		// Lists only the ID, name and full-info fields; URLs, flags and the booked order are left
		// out.
		return "SubColumnInfo [subColumnID=" + subColumnID + ", subColumnName="
				+ subColumnName + ", anchorman=" + anchorman
				+ ", firstPlayTime=" + firstPlayTime + ", replayTime="
				+ replayTime + ", columnInfo=" + columnInfo + "]";
	}


}
