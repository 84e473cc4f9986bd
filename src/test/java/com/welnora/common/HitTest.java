/*
 * Checks CommonRect, which runs its callback on each hit inside its bounds, and
 * CommonObject.ishit, which tells whether two rectangles overlap.
 */
package com.welnora.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hit tests that the toolkit's callers use. */
public class HitTest {
	private int clicks;

	@Test
	public void rectCallsBackOnHitWithEdgesInside() {
		CommonRect r = new CommonRect(() -> clicks++);
		r.x = 10;
		r.y = 20;
		r.width = 30;
		r.height = 40;
		// After Epoint the bounds run from 10, 20 to 40, 60, that is x + width and y + height,
		// with both edges inside.
		r.Epoint();
		assertTrue(r.isClick(25, 30));
		assertTrue(r.isClick(10, 20));
		assertTrue(r.isClick(40, 60));
		assertEquals(3, clicks);
		assertFalse(r.isClick(41, 30));
		assertFalse(r.isClick(25, 19));
		assertEquals(3, clicks);
	}

	@Test
	public void rectanglesHitWhenTheyOverlapNotWhenTheyOnlyTouch() {
		CommonObject c = CommonObject.getInstance();
		assertTrue(c.ishit(0, 0, 10, 10, 5, 5, 10, 10));
		assertTrue(c.ishit(5, 5, 10, 10, 0, 0, 10, 10));
		// Rectangles that only share the edge x = 10 do not hit.
		assertFalse(c.ishit(0, 0, 10, 10, 10, 0, 5, 5));
		assertFalse(c.ishit(0, 0, 10, 10, 20, 20, 5, 5));
		assertTrue(c.ishit(3, 3, 0, 0, 3, 3, 0, 0));
	}
}
