/*
 * Adds nothing to TendersReleaseTypeAdapter. It passes the selected indexes and the label array
 * straight through, so each cell shows labels[index] the same way.
 */
package com.quataren.exp.adapter;

import android.content.Context;

import java.util.List;

/**
 * Read-only grid of the evaluation items chosen for a task.
 */
public class PreviewAdapter extends TendersReleaseTypeAdapter {
    public PreviewAdapter(Context context, List<Integer> selected, String[] labels) {
        super(context, selected, labels);
    }
}
