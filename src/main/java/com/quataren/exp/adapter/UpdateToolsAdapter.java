/*
 * Grid adapter over two parallel lists. tools gives each cell's name through getTn, and icons
 * gives the key at the same index. getView turns that key into a URL with Config.getDefaultUrl and
 * has GlideUtils.loadCricleImage load it into the cell's image.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.exp.R;
import com.quataren.exp.data.UpdateQueryTools;
import com.quataren.exp.utils.GlideUtils;

import java.util.List;

/**
 * Grid of tools: each cell shows the tool's icon (the key at the same position of the icon list)
 * and its name.
 */
public class UpdateToolsAdapter extends BaseAdapter {
    private List<UpdateQueryTools> tools;
    private Context context;
    /**
     * Must have at least as many entries as tools, in the same order, since icons.get(position) is
     * read for every cell; five tools need five icon keys.
     */
    private List<String> icons;

    public UpdateToolsAdapter(List<UpdateQueryTools> tools, Context context, List<String> icons) {
        this.tools = tools;
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent. A recycled cell keeps its views, and both the name and the
            // image are set again on every call.
            convertView = View.inflate(context, R.layout.studio_tools, null);
        }
        ((TextView) convertView.findViewById(R.id.studio_tools_tvname)).setText(tools.get(position).getTn());
        // The icon is reloaded on every bind, recycled cells included, so the image always follows
        // the tool at this position.
        GlideUtils.loadCricleImage(context, Config.getDefaultUrl(icons.get(position)),
                (ImageView) convertView.findViewById(R.id.studio_tools_img));
        return convertView;
    }
}
