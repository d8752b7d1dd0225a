package com.jalriro.linalg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The segment geometry that the sketch editor's hit tests and snapping rest on. */
@RunWith(RobolectricTestRunner.class)
public class LineSegmentTest {
	private static PointF p(float x, float y) {
		return new PointF(x, y);
	}

	@Test
	public void segmentsMeetOnlyWithinBothOfThem() {
		PointF out = new PointF();
		// The diagonals of the 10 by 10 square cross at (5, 5).
		assertTrue(LineSegment.intersect(p(0, 0), p(10, 10), p(0, 10), p(10, 0), out));
		assertEquals(5f, out.x, 1e-4f);
		assertEquals(5f, out.y, 1e-4f);
		// The lines would meet at (5, 5), which lies past (4, 4). out may be null when the point
		// is not wanted.
		assertFalse("past the end", LineSegment.intersect(p(0, 0), p(4, 4), p(0, 10), p(10, 0), null));
		assertFalse("parallel", LineSegment.intersect(p(0, 0), p(10, 0), p(0, 1), p(10, 1), null));
		assertTrue("crosses an edge", LineSegment.intersectRect(p(-5, 5), p(5, 5), new RectF(0, 0, 10, 10)));
		assertFalse("misses", LineSegment.intersectRect(p(-5, -5), p(-1, 20), new RectF(0, 0, 10, 10)));
	}

	@Test
	public void aPointProjectsOntoTheSegmentWithinTheDistance() {
		PointF out = new PointF();
		// (5, 3) projects to (5, 0) at distance 3, so 3 passes and 2.9 fails. (11, 1) projects
		// past the end at x = 10.
		assertTrue(LineSegment.pointOnLine(3f, p(0, 0), p(10, 0), p(5, 3), out));
		assertEquals(5f, out.x, 1e-4f);
		assertEquals(0f, out.y, 1e-4f);
		assertFalse("too far", LineSegment.pointOnLine(2.9f, p(0, 0), p(10, 0), p(5, 3), out));
		assertFalse("beyond the end", LineSegment.pointOnLine(3f, p(0, 0), p(10, 0), p(11, 1), out));
	}
}
