/*
 * Integer rectangle, built and reset with arguments in left, right, top, bottom order, that caches
 * its center on every reset. contains counts the edges as inside, but intersects treats rectangles
 * that only touch as disjoint.
 */
package com.amap.api.download;

/**
 * 矩形区域
 */
public final class IntBounds {
	public int bottom;
	public int centerX;
	public int centerY;
	public int left;
	public int right;
	public int top;

	public IntBounds(final int left, final int right, final int top,
			final int bottom) {
		this.setBounds(left, right, top, bottom);
	}

	/**
	 * Edges are inclusive, so bounds (0, 10, 0, 10) contain (10, 10); this relies on left ≤ right
	 * and top ≤ bottom.
	 */
	public final boolean contains(final int x, final int y) {
		return (this.left <= x) && (x <= this.right) && (this.top <= y)
				&& (y <= this.bottom);
	}

	/**
	 * A null argument returns false. Sharing an edge is not overlap: 0–10 against 10–20 fails
	 * because 10 >= 10.
	 */
	public final boolean intersects(final IntBounds other) {
		if (other == null) {
			return false;
		}
		final int left = other.left;
		final int right = other.right;
		final int top = other.top;
		final int bottom = other.bottom;

		// Check for disjoint bounds
		if (left >= this.right || this.left >= right || top >= this.bottom
				|| this.top >= bottom) {
			return false;
		}
		return true;
	}

	public final void setBounds(final int left, final int right,
			final int top, final int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Integer division truncates toward zero: left 0 and right 5 give 2, and left -5 and right
		// 0 give -2.
		this.centerX = (left + right) / 2;
		this.centerY = (top + bottom) / 2;
	}
}
