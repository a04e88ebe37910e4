package com.quataren.common.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Draws up to nine member avatars as a grid on a square canvas (group avatar): one picture fills
 * it, two to four take a 2x2 grid, five to nine a 3x3 grid; rows are centred vertically.
 */
public class JoinBitmaps {

	private static final int MAX_COUNT = 9;

	public static void join(Canvas canvas, int dimension, List<Bitmap> bitmaps) {
		if (canvas == null || bitmaps == null || bitmaps.isEmpty()) {
			return;
		}
		int count = Math.min(bitmaps.size(), MAX_COUNT);
		int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
		int rows = (count + columns - 1) / columns;
		float cell = (float) dimension / columns;
		float top = (dimension - rows * cell) / 2;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = bitmaps.get(i);
			if (bitmap == null) {
				continue;
			}
			int row = i / columns;
			// The last row, if not full, is centred horizontally.
			int inRow = Math.min(columns, count - row * columns);
			float left = (dimension - inRow * cell) / 2 + (i % columns) * cell;
			float y = top + row * cell;
			canvas.drawBitmap(bitmap, null, new RectF(left, y, left + cell, y + cell), paint);
		}
	}
}
