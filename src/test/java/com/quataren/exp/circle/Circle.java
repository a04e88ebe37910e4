/*
 * Test helper shared by the circle tests: finds the visible GreenStoneCircleFeedListFragment of a
 * screen, reaches its XListView and reads rows, contents and the footer the way the adapter binds
 * them. Every reader takes the fragment's root view and looks up ids from there, so the same calls
 * work for MainActivity's tab and for nested lists.
 */
package com.quataren.exp.circle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.activity.GreenStoneCircleFeedListFragment;
import com.quataren.exp.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.SignedIn;

/** Test helper: the feed list a circle screen shows, and its rows as the user sees them. */
final class Circle {
	private Circle() {
	}

	static XListView list(View root) {
		return (XListView) root.findViewById(R.id.fragment_green_stone_circle_feed_lv);
	}

	/** The feed rows (headers and footer left out), bound as the list binds them. */
	static List<View> rows(View root) {
		XListView list = list(root);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		// Skips the headers at the start and the footers at the end; with 2 headers, 1 footer and
		// a count of 13, positions 2 to 11 give 10 rows.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView and a new FrameLayout parent make each call bind a new view; the
			// views are snapshots of current data, so callers fetch rows again after any change.
			rows.add(adapter.getView(i, null, new FrameLayout(root.getContext())));
		}
		return rows;
	}

	static List<String> contents(View root) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(root)) {
			texts.add(text(row, R.id.item_green_stone_circle_feed_content_text_tv));
		}
		return texts;
	}

	/** The list's footer ("查看更多" or the list's own message). */
	static View footer(View root) {
		XListView list = list(root);
		// The last adapter position is the footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps MainActivity's 同事圈 tab; gives the view of the feed list it shows once ready holds for that list. */
	static View tab(MainActivity main, Predicate<GreenStoneCircleFeedListFragment> ready) throws InterruptedException {
		((RadioButton) main.findViewById(R.id.main_tab_circle)).performClick();
		// The checks run in order, so a null fragment or a null view stops the condition before
		// ready is tested.
		SignedIn.await(() -> shown(main) != null && shown(main).getView() != null && ready.test(shown(main)));
		return shown(main).getView();
	}

	/** The visible feed list fragment of a screen (the circle tab or one of its nested lists). */
	static GreenStoneCircleFeedListFragment shown(FragmentActivity activity) {
		return find(activity.getSupportFragmentManager().getFragments());
	}

	private static GreenStoneCircleFeedListFragment find(List<Fragment> fragments) {
		for (Fragment f : fragments) {
			// A hidden list fragment does not count, and a hidden fragment's children are not
			// searched.
			if (f instanceof GreenStoneCircleFeedListFragment && !f.isHidden()) {
				return (GreenStoneCircleFeedListFragment) f;
			}
			// Recurses only into added, visible fragments, depth first, so the first visible list
			// in fragment order wins.
			GreenStoneCircleFeedListFragment inner = f.isAdded() && !f.isHidden()
					? find(f.getChildFragmentManager().getFragments()) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
