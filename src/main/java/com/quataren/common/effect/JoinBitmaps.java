/*
 * Draws up to nine bitmaps into one square area of a canvas, scaling each into an equal cell of a
 * grid.
 */
package com.quataren.common.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

/**
 * 把最多 9 个成员头像拼成一个群头像: 1 个占满，2-4 个排 2x2，5-9 个排 3x3，按顺序逐行排列。
 */
public final class JoinBitmaps {

	public static void join(Canvas canvas, int dimension, List<Bitmap> bitmaps) {
		int count = Math.min(bitmaps.size(), 9);
		int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
		// Integer division can leave a strip unused; e.g. dimension 100 with 3 columns gives
		// 33-pixel cells and one blank pixel at the right and bottom.
		int cell = dimension / columns;
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = bitmaps.get(i);
			// A null bitmap leaves its cell blank but still takes its slot, so later bitmaps keep
			// their places.
			if (bitmap == null) {
				continue;
			}
			int left = (i % columns) * cell;
			int top = (i / columns) * cell;
			// A null source rect draws the whole bitmap, scaled to fill the cell.
			canvas.drawBitmap(bitmap, null, new Rect(left, top, left + cell, top + cell), null);
		}
	}
}
