/*
 * Holds one video program record with three quality variants (high, mid, low), each a URL with a
 * size, built from a JSON object, explicit values, another instance or an Android Parcel. The int
 * playingDataStream selects the variant in use: 2 for high, 1 for mid and 0 for low.
 * getAvailableHighVideoURL picks the best variant present and sets that level,
 * getAvailableHighLength and getPlayingVideoURL read whichever level it names, and
 * replacePlayDateStream steps it down by one. getProgramList turns a JSON array into a list,
 * dropping entries the JSON constructor rejects. writeToParcel and writeToObject must list fields
 * in the same order for a Parcel round trip, and equality and hashing depend only on id.
 */
package com.tortemex.threecomrades.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tortemex.framework.exception.DataErrorException;
import com.tortemex.framework.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable, and most fields are package-private, so code in the same package can
 * change them without the setters. Among the setters, only setTitle normalises its input.
 */
public class V6Program implements Parcelable, Serializable {

    private static final long serialVersionUID = 3740929982953123887L;

    /**
     * Android calls createFromParcel to rebuild an instance; it goes through the private Parcel
     * constructor, which reads fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<V6Program> CREATOR = new Parcelable.Creator<V6Program>() {
        @Override
        public V6Program createFromParcel(Parcel source) {
            return new V6Program(source);
        }

        @Override
        public V6Program[] newArray(int size) {
            return new V6Program[size];
        }
    };

    /**
     * Index of the quality variant in use: 2 high, 1 mid, 0 low. It starts at 2 and can go below 0
     * through replacePlayDateStream, after which the readers below find no match.
     */
    public int playingDataStream = 2;
    /**
     * Carried through a Parcel, but not read from JSON and reset to normalType by the copy
     * constructor.
     */
    private VideoDLType mVideoDLType = VideoDLType.normalType;

    public boolean hasRetry = false;

    String title;
    String imgURL;
    String id;
    String CP;
    String statisticID;
    String longTitle;
    String GUID;
    String videoURLHigh;
    String videoURLMid;
    String videoURLLow;
    String videoShareUrl;
    String videoPublishTime;
    String playTimes;
    int videoSizeHigh;
    int videoSizeMid;
    int videoSizeLow;
    String audioURL;
    String videoLength;
    String type;
    private String category;

    public V6Program() {}

    private V6Program(Parcel source) {
        writeToObject(source);
    }

    /**
     * Builds a record with a single stream: the high URL is also used for mid and low, while the
     * mid and low sizes stay 0, so isAnyVideoURLAvailable depends on videoSizeHigh alone. GUID is
     * set to an empty string and category to a fixed literal; type, CP and playTimes stay null.
     */
    public V6Program(String title, String imgURL, String id,
                     String statisticID, String longTitle, String videoURLHigh, String videoLength,
                     int videoSizeHigh, String videoShareUrl, String videoPublishTime, String audioURL ) {

        this.title = toHalfWidthString(title);
        this.imgURL = imgURL;
        this.id = id;
        this.statisticID = statisticID;
        this.longTitle = longTitle;
        this.GUID = "";
        this.videoURLHigh = videoURLHigh;
        this.videoURLMid = videoURLHigh;
        this.videoURLLow = videoURLHigh;
        this.videoLength = videoLength;
        this.videoSizeHigh = videoSizeHigh;
        this.videoShareUrl = videoShareUrl;
        this.videoPublishTime = videoPublishTime;
        this.audioURL = audioURL;
        this.category = "专题";
    }

    /**
     * Assigns every field it takes as given, except title, which is normalised; only the copy
     * constructor calls it.
     */
    private V6Program(String title, String imgURL, String id,
                      String statisticID, String longTitle, String videoURLHigh,
                      String videoURLMid,String videoURLLow,String videoLength,
                      int videoSizeHigh,int videoSizeMid,int videoSizeLow,String GUID,
                      String videoShareUrl,String videoPublishTime,String type,String audioURL,
                      String category) {

        this.title = toHalfWidthString(title);
        this.imgURL = imgURL;
        this.id = id;
        this.statisticID = statisticID;
        this.longTitle = longTitle;
        this.GUID = GUID;
        this.videoURLHigh = videoURLHigh;
        this.videoURLMid = videoURLMid;
        this.videoURLLow = videoURLLow;
        this.videoLength = videoLength;
        this.videoSizeHigh = videoSizeHigh;
        this.videoSizeMid = videoSizeMid;
        this.videoSizeLow = videoSizeLow;
        this.videoShareUrl = videoShareUrl;
        this.videoPublishTime = videoPublishTime;
        this.type = type;
        this.audioURL = audioURL;
        this.category = category;
    }


    public String getCP() {
        return CP;
    }

    public void setCP(String cP) {
        CP = cP;
    }

    public void setVideoDLTyp(VideoDLType videoType) {
        mVideoDLType = videoType;
    }

    public VideoDLType getVideoDLType() {
        return mVideoDLType;
    }

    public String getVideoShareUrl() {
        return videoShareUrl;
    }

    public void setVideoShareUrl(String videoShareUrl) {
        this.videoShareUrl = videoShareUrl;
    }

    /**
     * Copies through the getters into the private constructor. CP, playTimes, hasRetry,
     * playingDataStream and the download type are not copied, so the copy starts on the high
     * stream (2) with normalType, whatever the source was using.
     */
    public V6Program(V6Program program) {
        this(
                program.getTitle(), program.getImgURL(), program.getId(), program.getStatisticID(),
                program.getLongTitle(), program.getVideoURLHigh(), program.getVideoURLMid(),
                program.getVideoURLLow(),program.getVideoLength(), program.getVideoSizeHigh(), program.getVideoSizeMid(), program.getVideoSizeLow(),
                program.getGUID(), program.getVideoShareUrl(), program.getVideoPublishTime(), program.getType(), program.getAudioURL(),
                program.getCategory()
        );
    }

    /**
     * True when some variant has both a URL passing Util.checkDataInJSONObject and a size above 0;
     * a URL with size 0 does not count. The JSON constructor uses this to reject records without a
     * playable variant.
     */
    protected boolean isAnyVideoURLAvailable() {
        return ( Util.checkDataInJSONObject(videoURLHigh) && videoSizeHigh > 0 )
        || ( Util.checkDataInJSONObject(videoURLMid) && videoSizeMid > 0 )
        || ( Util.checkDataInJSONObject(videoURLLow) && videoSizeLow > 0 );
    }

    /**
     * Tries high, then mid, then low, returns the first URL that passes the check and moves
     * playingDataStream to that level. Example: high fails and mid passes, so the mid URL is
     * returned and the stream becomes 1. Sizes are not checked here. When none passes, the result
     * is an empty string and the stream is left unchanged.
     */
    public String getAvailableHighVideoURL() {
        String availableVideoURL = "";
        if(Util.checkDataInJSONObject(videoURLHigh)) {
            availableVideoURL = videoURLHigh;
            playingDataStream = 2;
        } else if(Util.checkDataInJSONObject(videoURLMid)) {
            availableVideoURL = videoURLMid;
            playingDataStream = 1;
        } else if(Util.checkDataInJSONObject(videoURLLow)) {
            availableVideoURL = videoURLLow;
            playingDataStream = 0;
        }
        return availableVideoURL;
    }

    /**
     * Reads the size for the current stream, widened to long. Any value outside 0 to 2, such as -1
     * after stepping down from 0, gives 0.
     */
    public long getAvailableHighLength(){
        long availableVideoNumber = 0;
        switch (playingDataStream) {
            case 2:
                availableVideoNumber = videoSizeHigh;
                break;
            case 1:
                availableVideoNumber = videoSizeMid;
                break;
            case 0:
                availableVideoNumber = videoSizeLow;
                break;
        }
        return availableVideoNumber;
    }

    /**
     * Returns the URL for the current stream when it passes the check, otherwise null. In every
     * path, playingDataStream ends with the value it started with, and a stream outside 0 to 2
     * gives null.
     */
    public String changeVideoURL(){
        switch(playingDataStream){
            case 0:
                if(Util.checkDataInJSONObject(videoURLLow)) {
                    return videoURLLow;
                }
                playingDataStream = 0;
                break;
            case 1:
                if(Util.checkDataInJSONObject(videoURLMid)) {
                    return videoURLMid;
                }
                playingDataStream = 1;
                break;
            case 2:
                if(Util.checkDataInJSONObject(videoURLHigh)) {
                    return videoURLHigh;
                }
                playingDataStream = 2;
                break;
        }
        return null ;
    }

    /**
     * Same lookup as the no-argument version, but for the level passed in, which hides the field;
     * the object's state is not touched.
     */
    public String changeVideoURL(int playingDataStream) {

        switch(playingDataStream){
            case 0:
                if(Util.checkDataInJSONObject(videoURLLow)) {
                    return videoURLLow;
                }
                break;
            case 1:
                if(Util.checkDataInJSONObject(videoURLMid)) {
                    return videoURLMid;
                }
                break;
            case 2:
                if(Util.checkDataInJSONObject(videoURLHigh)) {
                    return videoURLHigh;
                }
                break;
        }

        return null;
    }

    /**
     * Steps one level down, 2 to 1 to 0, with no lower bound: calling it at 0 leaves -1, so
     * getPlayingVideoURL returns null and getAvailableHighLength returns 0. It does not check that
     * the new level has a URL.
     */
    public void replacePlayDateStream() {
         --playingDataStream;
    }

    /**
     * Returns the URL of the current stream if it passes the check, otherwise null. Unlike
     * getAvailableHighVideoURL, it never falls back to another level.
     */
    public String getPlayingVideoURL() {
        switch(playingDataStream) {
            case 0:
                if(Util.checkDataInJSONObject(videoURLLow)) {
                    playingDataStream = 0;
                    return videoURLLow;
                }
                break;
            case 1:
                if(Util.checkDataInJSONObject(videoURLMid)) {
                    playingDataStream = 1;
                    return videoURLMid;
                }
                break;
            case 2:
                if(Util.checkDataInJSONObject(videoURLHigh)) {
                    playingDataStream = 2;
                    return videoURLHigh;
                }
                break;

        }
        return null;
    }

    /**
     * A missing required string key throws JSONException, which is wrapped in DataErrorException;
     * type is read only when present. Sizes default to 0 and audioURL to an empty string when
     * absent or unreadable. videoShareUrl and category are not read here and stay null.
     */
    public V6Program(JSONObject object) throws DataErrorException {

        try {

            title = toHalfWidthString(object.getString("title"));
            imgURL = object.getString("imgURL");
            id = object.getString("id");
            statisticID = object.getString("statisticID");
            longTitle = object.getString("longTitle");
            GUID = object.getString("GUID");
            videoURLHigh = object.getString("videoURLHigh");
            videoURLMid = object.getString("videoURLMid");
            videoURLLow = object.getString("videoURLLow");

            videoPublishTime = object.getString("videoPublishTime");
            playTimes = object.getString("playTimes");
            videoLength = object.getString("videoLength");
            CP = object.getString("CP");

            if(object.has("type")){
                type = object.getString("type");
            }

        } catch (JSONException e) {
            throw new DataErrorException(e);
        }

        try {
            videoSizeHigh = object.getInt("videoSizeHigh");
        } catch (JSONException e) {
            videoSizeHigh = 0;
        }

        try {
            videoSizeMid = object.getInt("videoSizeMid");
        } catch(JSONException e) {
            videoSizeMid = 0;
        }

        try {
            videoSizeLow = object.getInt("videoSizeLow");
        } catch(JSONException e) {
            videoSizeLow = 0;
        }

        try{
            audioURL = object.getString("audioURL");
        }catch (JSONException e){
            audioURL = "";
        }

        // Records whose type is topic or live skip validation. Any other type, including a missing
        // one, must have a playable variant plus title, id and videoLength, or the whole JSON text
        // is thrown inside DataErrorException.
        if(!"topic".equals(type) && !"live".equals(type)) {
            if (!isAnyVideoURLAvailable()
                || !Util.checkDataInJSONObject(title) || !Util.checkDataInJSONObject(id)
                    || !Util.checkDataInJSONObject(videoLength)) {
                throw new DataErrorException(object.toString());
            }
        }

        // Runs after validation, so the check sees the raw length string; transformVideoLength
        // gives the formats produced.
        videoLength = transformVideoLength(videoLength);

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = toHalfWidthString(title);
    }

    /**
     * Maps full-width characters to their ASCII forms. The ideographic space
     * 12288 becomes a space, and 65281..65374 shift down by 65248, so 'Ａ' (65313) becomes 'A'
     * (65). Null or empty input returns null, not "".
     */
    public static String toHalfWidthString(String src) {
        String result = null;
        if (!TextUtils.isEmpty(src)) {
            char[] c = src.toCharArray();
            for (int i = 0; i < c.length; i++) {

                if (c[i] == 12288) { // 全角空格转半角空格
                    c[i] = 32;
                } else if (c[i] > 65280 && c[i] < 65375) {
                    c[i] = (char) (c[i] - 65248);
                }
            }
            result = new String(c);
        }
        return result;
    }


    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getVideoLength() {
        return videoLength;
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatisticID() {
        return statisticID;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public String getGUID() {
        return GUID;
    }


    public String getVideoURLHigh() {
        return videoURLHigh;
    }

    public String getVideoURLMid() {
        return videoURLMid;
    }

    public String getVideoURLLow() {
        return videoURLLow;
    }



    public String getVideoPublishTime() {
        return videoPublishTime;
    }

    public String getPlayTimes() {
        return playTimes;
    }

    public int getVideoSizeHigh() {
        return videoSizeHigh;
    }

    public int getVideoSizeMid() {
        return videoSizeMid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVideoSizeLow() {
        return videoSizeLow;
    }

    public int getPlayingDataStream() {
        return playingDataStream;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field to one without
     * the other shifts every later read. CP and hasRetry are not in the Parcel, so they come back
     * as null and false.
     */
    void writeToObject(Parcel source) {

        title = source.readString();
        imgURL = source.readString();
        videoLength = source.readString();
        id = source.readString();
        statisticID = source.readString();
        longTitle = source.readString();
        GUID = source.readString();
        videoURLHigh = source.readString();
        videoURLMid = source.readString();
        videoURLLow = source.readString();
        videoPublishTime = source.readString();
        playTimes = source.readString();

        videoSizeHigh = source.readInt();
        videoSizeMid = source.readInt();
        videoSizeLow = source.readInt();

        type = source.readString();
        playingDataStream = source.readInt();
        videoShareUrl = source.readString();
        // The enum is written with writeValue, so it is read back with readValue and the enum's
        // class loader.
        mVideoDLType = (VideoDLType) source.readValue(VideoDLType.class.getClassLoader());

        audioURL = source.readString();
        category = source.readString();
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static Parcelable.Creator<V6Program> getCreator() {
        return CREATOR;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setStatisticID(String statisticID) {
        this.statisticID = statisticID;
    }

    public void setGUID(String gUID) {
        GUID = gUID;
    }

    public void setVideoURLHigh(String videoURLHigh) {
        this.videoURLHigh = videoURLHigh;
    }

    public void setVideoURLMid(String videoURLMid) {
        this.videoURLMid = videoURLMid;
    }

    public void setVideoURLLow(String videoURLLow) {
        this.videoURLLow = videoURLLow;
    }
    public void setVideoPublishTime(String videoPublishTime) {
        this.videoPublishTime = videoPublishTime;
    }

    public void setPlayTimes(String playTimes) {
        this.playTimes = playTimes;
    }

    public void setVideoSizeHigh(int videoSizeHigh) {
        this.videoSizeHigh = videoSizeHigh;
    }

    public void setVideoSizeMid(int videoSizeMid) {
        this.videoSizeMid = videoSizeMid;
    }

    public void setVideoSizeLow(int videoSizeLow) {
        this.videoSizeLow = videoSizeLow;
    }

    public void setPlayingDataStream(int playingDataStream) {
        this.playingDataStream = playingDataStream;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract that writeToObject reads back; keep both in step.
        dest.writeString(title);
        dest.writeString(imgURL);
        dest.writeString(videoLength);
        dest.writeString(id);
        dest.writeString(statisticID);
        dest.writeString(longTitle);
        dest.writeString(GUID);
        dest.writeString(videoURLHigh);
        dest.writeString(videoURLMid);
        dest.writeString(videoURLLow);
        dest.writeString(videoPublishTime);
        dest.writeString(playTimes);

        dest.writeInt(videoSizeHigh);
        dest.writeInt(videoSizeMid);
        dest.writeInt(videoSizeLow);

        dest.writeString(type);
        dest.writeInt(playingDataStream);
        dest.writeString(videoShareUrl);
        dest.writeValue(mVideoDLType);

        dest.writeString(audioURL);
        dest.writeString(category);
    }

    /**
     * Identity is the id alone; hashCode uses the same field, keeping the two consistent for sets
     * and maps. Null, another type, or another instance without an id is not equal.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof V6Program && id != null && id.equals(((V6Program) o).id);
    }

    /**
     * Converts each element with the JSON constructor, keeping array order. Elements that throw
     * DataErrorException are logged and left out, so the result can be shorter than the array, and
     * an empty array yields an empty list.
     */
    public static List<V6Program> getProgramList(JSONArray array) throws JSONException{
        List <V6Program> channelProgramList = new ArrayList<V6Program>();
        List<JSONObject> jsonList = Util.changeJSONArray2List(array);
        for(JSONObject object: jsonList) {
            try {
                channelProgramList.add(new V6Program(object));
            } catch(DataErrorException e) {
                e.printStackTrace();
                continue;
            }
        }
        return channelProgramList;
    }

    public static enum VideoDLType {
        normalType,
        ifengType
    }

    /**
     * Normalises an H:M:S style length by splitting on colons. Three parts with a leading 00 drop
     * the hours, so 00:03:25 becomes 03:25, while 01:03:25 stays. Two parts are kept as they are.
     * One part gets 00: in front, so 325 becomes 00:325. Four or more parts pass through
     * unchanged, and null returns null.
     */
    protected String transformVideoLength(String videoLength) {
        if(videoLength == null) {
            return null;
        }

        String split = ":";
        String[] splits = videoLength.split(split);

        switch (splits.length) {
            case 3:
                if(splits[0].equals("00")) {
                    videoLength = splits[1] + ":" + splits[2];
                }
                break;
            case 2:
                videoLength = "" + videoLength;
                break;
            case 1:
                videoLength = "00:" + videoLength;
                break;
        }
        return videoLength;
    }

    /**
     * Rewrites a host segment of a URL. After backslashes become slashes, the character after the
     * last slash is read as a hex digit and halved; for example, a becomes 10, then 5. The fourth
     * slash-separated segment, such as video9, is split into a five-letter prefix and a number.
     * When the prefix is video, that number picks a 0 (5 or less) or a 1 (above 5), placed before
     * the halved digit in the replacement host. Only NumberFormatException falls back to the
     * input; a path with fewer than four segments, or a segment shorter than five characters,
     * throws.
     */
    private String newUrlCdn(String str) {
        String newstr;
        try {
            newstr = str.replace('\\', '/');
            String cndstr = newstr.charAt(newstr.lastIndexOf("/") + 1)
                    + "";
            int xNum = (int) Math.floor(Integer.parseInt(cndstr, 16) / 2);
            String[] cndArray = newstr.split("/");
            String video = cndArray[3];// video9
            String videoStr = video.substring(0, 5);
            int videoNum = Integer.valueOf(video.substring(5));
            if ("video".equals(videoStr) && videoNum <= 5) {
                newstr = newstr.replace("video.ifeng", "video0" + xNum
                        + ".ifeng");
            } else if ("video".equals(videoStr) && videoNum > 5) {
                newstr = newstr.replace("video.ifeng", "video1" + xNum
                        + ".ifeng");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            newstr = str;
        }
        return newstr;
    }

    @Override
    public String toString() {
        // Leaves out CP, videoShareUrl, hasRetry and the download type.
        return "V6Program [title=" + title + ", imgURL=" + imgURL
                + ", videoLength=" + videoLength + ", id=" + id
                + ", statisticID=" + statisticID + ", longTitle=" + longTitle
                + ", GUID=" + GUID + ", videoURLHigh=" + videoURLHigh
                + ", videoURLMid=" + videoURLMid + ", videoURLLow="
                + videoURLLow +  ", videoPublishTime=" + videoPublishTime
                + ", playTimes=" + playTimes
                + ", videoSizeHigh=" + videoSizeHigh + ", videoSizeMid="
                + videoSizeMid + ", videoSizeLow=" + videoSizeLow + ", type = " + type
                + ", playingDataStream=" + playingDataStream + ",audioURL=" + audioURL + ",category=" + category + "]";
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

}
