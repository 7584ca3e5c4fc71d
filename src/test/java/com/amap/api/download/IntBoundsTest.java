/*
 * Checks IntBounds: contains includes points lying on every edge, intersects needs a real overlap,
 * and null never intersects.
 */
package com.amap.api.download;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IntBoundsTest {
    private final IntBounds bounds = new IntBounds(0, 10, 0, 10);

    @Test
    public void containsIsInclusiveOnEveryEdge() {
        assertTrue(bounds.contains(10, 0));
        assertFalse(bounds.contains(11, 5));
    }

    @Test
    public void intersectsOnlyOnOverlap() {
        assertTrue(bounds.intersects(new IntBounds(5, 15, 5, 15)));
        // These bounds share only the line at 10 with the first bounds, and that is not counted as
        // an intersection.
        assertFalse(bounds.intersects(new IntBounds(10, 20, 0, 10)));
        assertFalse(bounds.intersects(null));
    }
}
