/*
 * Drives one FlowerAnimator, with bitmap index 7, through exact millisecond steps and checks its
 * slots, its positions and the speed-range check.
 */
package com.brilevan.newflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Flowers spawn one a period from the bottom, rise, and free their slot above the top. */
public class FlowerAnimatorTest {

	@Test
	public void spawnsOneEachPeriodAndFreesItAboveTheTop() {
		FlowerAnimator animator = new FlowerAnimator(new int[] {7}, 30);
		animator.update(10000);
		animator.configure(320, 470, 50);
		assertEquals(4, animator.xPositions.length);

		// Time before configure does not count, so a spawn needs a full 5000 ms after it; -50000
		// marks an empty slot.
		animator.update(4999);
		assertEquals(-50000, animator.bitmapIndices[0]);
		animator.update(1);
		assertEquals(7, animator.bitmapIndices[0]);
		// The asserts imply 0.05 px per ms: 470 - 0.05 = 469.95. Flower 1, spawned inside the 4500
		// ms step, moves the whole step to 470 - 225 = 245, while flower 0 reaches 469.95 - 474.95
		// = -5.
		assertEquals(469.95f, animator.yPositions[0], 0.01f);

		animator.update(4999);
		animator.update(4500);
		assertEquals(7, animator.bitmapIndices[1]);
		assertEquals(245f, animator.yPositions[1], 0.01f);
		assertEquals(-5f, animator.yPositions[0], 0.01f);

		animator.update(600);
		assertEquals(-50000, animator.bitmapIndices[0]);
		assertEquals(-50000f, animator.xPositions[0], 0f);
		// The 600 ms step crosses 15000 ms and spawns flower 2 at 470 - 30 = 440, while flower 0's
		// slot is emptied.
		assertEquals(440f, animator.yPositions[2], 0.01f);

		try {
			// Equal minimum and maximum speeds are rejected.
			animator.setSpeedRange(5, 5);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
