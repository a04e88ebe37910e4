/*
 * A one-method callback that receives the position of a group that has just expanded.
 */
package com.quataren.exp.adapter;

public interface OnGroupExpandedListener {
    void onGroupExpanded(int groupPosition);
}
