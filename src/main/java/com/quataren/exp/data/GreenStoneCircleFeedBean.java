/*
 * Holds one feed post with its pictures, comments and love entries, and converts those three lists
 * to and from compact JSON array strings. Each convertXToJsonStr method walks the list already
 * stored in the bean and returns a string. Each convertJsonStrToX method takes a string and
 * returns a new list without storing it, so callers pair it with the matching setter, such as
 * setCommentList. commentJSonStr and loveListJSonStr change only through their setters; no
 * conversion writes them. Parse failures are printed and swallowed, so callers get a list back
 * that may be empty or partial.
 */
package com.quataren.exp.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GreenStoneCircleFeedBean implements Serializable {
  private static final long serialVersionUID = 1L;
  private long feedId;
  private String uri;
  private String nickName;
  private long time;
  private String content;
  private ArrayList<String> pictureUrls;
  private List<GreenStoneCircleCommentBean> commentList;
  private List<GreenStoneCircleFeedLoveBean> loveList;
  private int loveStatus;
  private int hot;
  private int newest;
  private String commentJSonStr;// commentList转换成的JSONArray
  private String loveListJSonStr;
  /**
   * is, su, il and ida are strings carried with the feed; this class touches them only through
   * their accessors, and toString leaves them and title out.
   */
  private String is;
  private String title;
  private String su;
  private String il;
  private String ida;

  public String getIs() {
    return is;
  }

  public void setIs(String is) {
    this.is = is;
  }

  public String getSu() {
    return su;
  }

  public void setSu(String su) {
    this.su = su;
  }

  public String getIl() {
    return il;
  }

  public void setIl(String il) {
    this.il = il;
  }

  public String getIda() {
    return ida;
  }

  public void setIda(String ida) {
    this.ida = ida;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title
   *          the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Starts false and changes only through setDeleted; toString includes it.
   */
  private boolean deleted = false;

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  private String headPath;
  private int certifiStatus;

  public long getFeedId() {
    return feedId;
  }

  public void setFeedId(long feedId) {
    this.feedId = feedId;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public ArrayList<String> getPictureUrls() {
    return pictureUrls;
  }

  public void setPictureUrls(ArrayList<String> pictureUrls) {
    this.pictureUrls = pictureUrls;
  }

  public List<GreenStoneCircleCommentBean> getCommentList() {
    return commentList;
  }

  public void setCommentList(List<GreenStoneCircleCommentBean> commentList) {
    this.commentList = commentList;
  }

  public List<GreenStoneCircleFeedLoveBean> getLoveList() {
    return loveList;
  }

  public void setLoveList(List<GreenStoneCircleFeedLoveBean> loveList) {
    this.loveList = loveList;
  }

  public int getLoveStatus() {
    return loveStatus;
  }

  public void setLoveStatus(int loveStatus) {
    this.loveStatus = loveStatus;
  }

  public int getHot() {
    return hot;
  }

  public void setHot(int hot) {
    this.hot = hot;
  }

  public int getNewest() {
    return newest;
  }

  public void setNewest(int newest) {
    this.newest = newest;
  }

  public String getCommentJSonStr() {
    return commentJSonStr;
  }

  public void setCommentJSonStr(String commentJSonStr) {
    this.commentJSonStr = commentJSonStr;
  }

  public String getLoveListJSonStr() {
    return loveListJSonStr;
  }

  public void setLoveListJSonStr(String loveListJSonStr) {
    this.loveListJSonStr = loveListJSonStr;
  }

  public String getHeadPath() {
    return headPath;
  }

  public void setHeadPath(String headPath) {
    this.headPath = headPath;
  }

  public int getCertifiStatus() {
    return certifiStatus;
  }

  public void setCertifiStatus(int certifiStatus) {
    this.certifiStatus = certifiStatus;
  }

  @Override
  public String toString() {
    return "GreenStoneCircleFeedBean [feedId=" + feedId + ", uri=" + uri + ", nickName=" + nickName + ", time=" + time
        + ", content=" + content + ", pictureUrls=" + pictureUrls + ", commentList=" + commentList + ", loveList="
        + loveList + ", loveStatus=" + loveStatus + ", hot=" + hot + ", newest=" + newest + ", commentJSonStr="
        + commentJSonStr + ", loveListJSonStr=" + loveListJSonStr + ", deleted=" + deleted + ", headPath=" + headPath
        + ", certifiStatus=" + certifiStatus + "]";
  }

  /**
   * Requires the comment list to be set, since the loop iterates it directly. Each comment becomes
   * one object with keys nm, uri, ts, c, cid, dnm and d, holding nickname, uri, time, content, id,
   * destination nickname and destination; headPath, certifiStatus and loveList are not written. A
   * comment whose put throws is printed and left out, and the rest still appear.
   */
  public String convertCommentListToJsonStr() {
    JSONArray jsonArray = new JSONArray();
    for (GreenStoneCircleCommentBean commment : getCommentList()) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("nm", commment.getNickName());
        jsonObject.put("uri", commment.getUri());
        jsonObject.put("ts", commment.getTime());
        jsonObject.put("c", commment.getContent());
        jsonObject.put("cid", commment.getCommentId());
        jsonObject.put("dnm", commment.getDestinationNickName());
        jsonObject.put("d", commment.getDestination());

        jsonArray.put(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return jsonArray.toString();
  }

  /**
   * Reads the same seven keys back; optString and optLong give an empty string or 0 for a missing
   * key instead of failing, so a missing id or destination becomes 0, not null.
   */
  public ArrayList<GreenStoneCircleCommentBean> convertJsonStrToCommentList(String jsonStr) {
    ArrayList<GreenStoneCircleCommentBean> commentBeansList = new ArrayList<GreenStoneCircleCommentBean>();
    // Null or empty input skips parsing and returns the empty list.
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        // Malformed text throws here and is caught below, which returns the empty list. If a later
        // element is not an object, getJSONObject throws mid-loop and the comments already added
        // are kept, so [{...},{...},5] yields two comments.
        JSONArray jsonArray = new JSONArray(jsonStr);
        if (jsonArray.length() > 0) {
          // every comment is read
          for (int i = 0; i < jsonArray.length(); i++) {
            // Each element gives one comment, so a three-element array gives a three-element list.
            GreenStoneCircleCommentBean commentBean = new GreenStoneCircleCommentBean();
            JSONObject commentObj = jsonArray.getJSONObject(i);
            commentBean.setNickName(commentObj.optString("nm"));
            commentBean.setUri(commentObj.optString("uri"));
            commentBean.setTime(commentObj.optLong("ts"));
            commentBean.setContent(commentObj.optString("c"));
            commentBean.setCommentId(commentObj.optLong("cid"));
            commentBean.setDestinationNickName(commentObj.optString("dnm"));
            commentBean.setDestination(commentObj.optLong("d"));

            commentBeansList.add(commentBean);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return commentBeansList;
  }

  /**
   * Requires the love list to be set. For each entry it writes nickname, uri, head path and
   * certification status under nm, uri, p and sts.
   */
  public String convertLoveListToJsonStr() {
    JSONArray jsonArray = new JSONArray();
    for (GreenStoneCircleFeedLoveBean love : getLoveList()) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("nm", love.getNickName());
        jsonObject.put("uri", love.getUri());
        jsonObject.put("p", love.getHeadPath());
        jsonObject.put("sts", love.getCertifiStatus());

        jsonArray.put(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return jsonArray.toString();
  }

  /**
   * Returns an empty list for null, empty or malformed input. Like the comment parser, it reads
   * every element.
   */
  public ArrayList<GreenStoneCircleFeedLoveBean> convertJsonStrToLoveList(String jsonStr) {
    ArrayList<GreenStoneCircleFeedLoveBean> loveList = new ArrayList<GreenStoneCircleFeedLoveBean>();
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        JSONArray loveArray = new JSONArray(jsonStr);
        if (loveArray.length() > 0) {
          for (int j = 0; j < loveArray.length(); j++) {
            JSONObject loveObj = loveArray.getJSONObject(j);
            GreenStoneCircleFeedLoveBean loveBean = new GreenStoneCircleFeedLoveBean();
            // Only nm and uri are read, so a string from convertLoveListToJsonStr comes back
            // without head path or certification status, which are left unset on each bean.
            loveBean.setNickName(loveObj.optString("nm"));
            loveBean.setUri(loveObj.optString("uri"));

            loveList.add(loveBean);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return loveList;
  }

  /**
   * Requires pictureUrls to be set. Each url is wrapped in its own object under key i, so
   * ["a","b"] becomes [{"i":"a"},{"i":"b"}] rather than a plain string array.
   */
  public String convertImageListToJsonStr() {
    JSONArray jsonArray = new JSONArray();
    for (String url : getPictureUrls()) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("i", url);

        jsonArray.put(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return jsonArray.toString();
  }

  /**
   * Reverses convertImageListToJsonStr by taking key i from each element in order. Null or empty
   * input gives an empty list, an element without i adds an empty string, and a non-object element
   * stops the loop with the earlier urls kept.
   */
  public ArrayList<String> convertJsonStrToImageList(String jsonStr) {
    ArrayList<String> imgUrlList = new ArrayList<String>();
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        JSONArray jsonArray = new JSONArray(jsonStr);
        if (jsonArray.length() > 0) {
          for (int i = 0; i < jsonArray.length(); i++) {
            imgUrlList.add(jsonArray.getJSONObject(i).optString("i"));
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return imgUrlList;
  }
}
