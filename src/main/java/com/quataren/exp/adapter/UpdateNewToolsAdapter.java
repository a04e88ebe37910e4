/*
 * Only forwards its arguments to UpdateToolsAdapter, so the new-tools grid uses the same cells,
 * with icons matched to tools by position.
 */
package com.quataren.exp.adapter;

import android.content.Context;

import com.quataren.exp.data.UpdateQueryTools;

import java.util.List;

/**
 * Grid of the newly added tools, shown like the other tool groups.
 */
public class UpdateNewToolsAdapter extends UpdateToolsAdapter {
    public UpdateNewToolsAdapter(List<UpdateQueryTools> tools, Context context, List<String> icons) {
        super(tools, context, icons);
    }
}
