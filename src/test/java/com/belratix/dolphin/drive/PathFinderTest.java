package com.belratix.dolphin.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Customers walk to their tables along PathFinder's paths. */
public class PathFinderTest {
	@Test
	public void pathGoesAroundSolidCellsFromStartToTarget() {
		PathFinder pf = new PathFinder();
		pf.createMap(5, 5);
		for (int y = 0; y < 4; y++) {
			pf.setMap(2, y, true); // a wall with a gap at the bottom
		}
		PathFinder.Path path = new PathFinder.Path();
		assertTrue(pf.findPath(0, 0, 4, 0, path));
		PathFinder.PathPoint first = path.get(0), last = path.get(path.points.size() - 1);
		assertEquals(0, first.x, 0.001);
		assertEquals(0, first.y, 0.001);
		assertEquals(4, last.x, 0.001);
		assertEquals(0, last.y, 0.001);
		for (PathFinder.PathPoint p : path.points) {
			assertFalse("walks through a wall at " + p.x + "," + p.y, pf.getMap(Math.round(p.x), Math.round(p.y)));
		}
		assertEquals("around the wall and back", 13, path.points.size());
	}

	@Test
	public void noPathWhenTheTargetIsWalledIn() {
		PathFinder pf = new PathFinder();
		pf.createMap(5, 5);
		for (int y = 0; y < 5; y++) {
			pf.setMap(2, y, true);
		}
		assertFalse(pf.findPath(0, 0, 4, 0, new PathFinder.Path()));
	}
}
