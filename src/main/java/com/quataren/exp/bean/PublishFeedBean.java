/*
 * Keeps an ordered list in which caller entries are followed by placeholders holding mipmap
 * resource ids as text. The add icon is kept while fewer than nine entries are present, and the
 * audio and video icons are added when the constructor's position is 0. addList strips the
 * placeholders, appends the new entries and adds them back; getUploadImg returns a copy without
 * them. Gson maps the c and il keys through SerializedName.
 */
package com.quataren.exp.bean;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.quataren.exp.R;

import java.util.ArrayList;
import java.util.List;

// 用于发布信息的Bean

public class PublishFeedBean {

    private String del = "";
    @SerializedName("c")
    private String EdContent = "";
    private int count;
    /**
     * Resource ids are stored as strings, so the placeholders can be found and removed by equals,
     * like any other entry.
     */
    public static final String INDEX_ICON = String.valueOf(R.mipmap.index_icon);
    public static final String INDEX_ICON2 ;
    public static final String INDEX_ICON3 ;
    static {
        {
            INDEX_ICON2 = String.valueOf(R.mipmap.index_icon_audio);
            INDEX_ICON3 = String.valueOf(R.mipmap.index_icon_video);
        }
    }

    private ArrayList<String> strings;

    @SerializedName("il")
    private ArrayList<String> upLoadResult;

    /**
     * With position 0 the list starts as the add, audio and video icons; any other value gives
     * only the add icon. The value is kept in count and checked again on every addList.
     */
    public PublishFeedBean(int position) {
        this.count = position;
        this.strings = new ArrayList<>();
        this.strings.add(INDEX_ICON);

        if (position == 0) {
            this.strings.add(INDEX_ICON2);
            this.strings.add(INDEX_ICON3);
        }

        upLoadResult = new ArrayList<>();
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public String getEdContent() {
        return EdContent;
    }

    public void setEdContent(String edContent) {
        EdContent = edContent;
    }

    public ArrayList<String> getStrings() {
        return strings;
    }

    public void addList(List<String> list) {
        Log.i("Tag", "count" + count);
        // The audio and video icons are removed as well, even once the add icon has dropped out
        // at 9 entries, so they are never appended twice.
        strings.remove(INDEX_ICON);
        strings.remove(INDEX_ICON2);
        strings.remove(INDEX_ICON3);

        strings.addAll(list);

        // Only caller entries are counted here, since the placeholders were removed above; for
        // example, 8 existing entries plus 1 new one give 9, so the add icon is not put back.
        if (strings.size() < 9) {
            strings.add(INDEX_ICON);
        }

        if (count == 0) {
            strings.add(INDEX_ICON2);
            strings.add(INDEX_ICON3);
        }
    }

    public void addList(String string) {
        List<String> list = new ArrayList<>();
        list.add(string);
        addList(list);
    }

    /**
     * An index past the end returns an empty string, but a negative index still throws.
     */
    public String getImage(int position) {
        return strings.size() > position ? strings.get(position) : "";
    }

    public void setStrings(ArrayList<String> strings) {
        this.strings = strings;
    }

    public List<String> getUploadImg() {
        List<String> list = new ArrayList<>();

        list.addAll(strings);

        list.remove(INDEX_ICON);
        list.remove(INDEX_ICON2);
        list.remove(INDEX_ICON3);

        return list;
    }

    /**
     * Clears the list before returning it, so every call discards earlier results and returns the
     * same emptied list for the caller to fill.
     */
    public ArrayList<String> getUpLoadResult() {
        upLoadResult.clear();
        return upLoadResult;
    }

}
