package com.brilevan.newflower;

import android.util.Log;

import java.util.Random;

/**
 * Moves items upward from the bottom edge; a slot is free when all its array entries hold -50000.
 */
public final class FlowerAnimator {
	// immutable configuration
	private final int[] bitmaps;
	private final int offscreenMargin;
	private final Random random = new Random();

	// configuration
	private int period;
	private int width, height, speed;
	private int minSpeed, maxSpeed;

	// dynamic state
	public int[] bitmapIndices;
	public float[] xPositions, yPositions;

	private int spawnCountdown;
	private int activeCount;

	private int[] speedOffsets;

	public FlowerAnimator(int[] bitmapIndices, int offscreenMargin) {
		if (bitmapIndices == null) {
			throw new IllegalArgumentException("bitmaps argument is null");
		}

		this.bitmaps = bitmapIndices;
		this.offscreenMargin = offscreenMargin;
		this.period = 1000; // safe default, gets overriden by configure()
		this.spawnCountdown = period; // first spawn after period is elapsed
	}

	public final void update(int millis) {
		// Also skips updates until configure() has allocated the arrays; width, height and speed
		// start at zero.
		if (width == 0 || height == 0 || speed == 0) {
			return;
		}

		// spawn new items
		spawnCountdown -= millis;
		if (spawnCountdown <= 0) {
			activeCount += 1;
			// Keeps the overshoot: period 5000 and countdown -30 give 4970 ms to the next spawn;
			// at most one spawn per update.
			spawnCountdown = (period + spawnCountdown);

			int pos = -1;
			for (int i = 0, count = xPositions.length; i < count; i++) {
				if (xPositions[i] == -50000.0F) {
					pos = i;
					break;
				}
			}
			if (pos == -1) {
				Log.d("FlowerParadeAnimator", "Ooops! Failed to find a free position, skipping... (but it's a bug!)");
			} else {
				int flowerIndex = random.nextInt(bitmaps.length);
				xPositions[pos] = random.nextInt(width);
				yPositions[pos] = height;
				bitmapIndices[pos] = bitmaps[flowerIndex];
				if (maxSpeed != 0) {
					// nextInt(100) <= 50 holds for 51 of 100 values, so +1 is chosen slightly more
					// often.
					int direction = random.nextInt(100) <= 50 ? 1 : -1;
					// range: direction * [minSpeed..maxSpeed)
					speedOffsets[pos] = direction * (minSpeed + random.nextInt(maxSpeed-minSpeed));
				}
			}
		}

		// update spawned items
		for (int i = 0, count = xPositions.length; i < count; i++) {
			if (yPositions[i] == -50000.0F) {
				continue;
			}
			yPositions[i] -= speed * millis / 1000.0F;
			if (maxSpeed != 0) {
				// sideways drift scales with height: even items drift more as they rise, odd items less
				float multiplier = (i % 2 == 0) ?
					(height - yPositions[i]) / height :
					yPositions[i] / height;
				xPositions[i] += multiplier * speedOffsets[i] * millis / 1000.0F;
			}
			// Freed only once y passes -offscreenMargin, letting the item leave the top fully.
			if (yPositions[i] <= -offscreenMargin) {
				activeCount -= 1;
				xPositions[i] = -50000.0F;
				yPositions[i] = -50000.0F;
				bitmapIndices[i] = -50000;
				speedOffsets[i] = -50000;
			}
		}
	}

	public final void setSpeedRange(int min, int max) {
		// Also required because update() calls nextInt(max - min), which needs a positive bound.
		if (max <= min) {
			throw new IllegalArgumentException("check that maxSpeed > minSpeed");
		}
		this.minSpeed = min;
		this.maxSpeed = max;
	}

	public final void configure(int w, int h, int speed) {
		this.width = w;
		this.height = h;
		this.speed = speed;

		// this parameter controls density of falling items: how much time until one spawns
		this.period = 5000;
		this.spawnCountdown = period;

		/*
		 * Size of the item arrays.
		 *
		 * seconds until flower falls off screen from top to bottom
		 *   = (h + margin) / speed
		 * seconds of each flower spawns
		 *   = period / 1000
		 * total flower count on screen at most
		 *   = (h + margin) / speed / (period / 1000) + 1
		 * one more to be safe:
		 *   = (h + margin) * 1000 / speed / period + 1 + 1
		 */
		final int maxCount = (this.height + offscreenMargin) * 1000 / this.speed / period + 1 + 1;

		// Integer math for maxCount: h 800, margin 100, speed 40 give 4 + 2 = 6 slots; speed 0
		// throws ArithmeticException above. Arrays only grow; a smaller maxCount keeps the current
		// arrays and their live items.
		if (xPositions == null || yPositions == null || maxCount > xPositions.length) {
			// new arrays
			float[] newX = new float[maxCount];
			float[] newY = new float[maxCount];
			int[] newBitmapsInd = new int[maxCount];
			int[] newSpeedMultipliers = new int[maxCount];

			// fill with default values
			for (int i = 0; i < maxCount; i++) {
				newY[i] = -50000.0F;
				newX[i] = -50000.0F;
				newBitmapsInd[i] = -50000;
				newSpeedMultipliers[i] = -50000;
			}

			// restore values of old arrays
			if (xPositions != null && yPositions != null && bitmapIndices != null && speedOffsets != null) {
				System.arraycopy(xPositions, 0, newX, 0, xPositions.length);
				System.arraycopy(yPositions, 0, newY, 0, yPositions.length);
				System.arraycopy(bitmapIndices, 0, newBitmapsInd, 0, bitmapIndices.length);
				System.arraycopy(speedOffsets, 0, newSpeedMultipliers, 0, speedOffsets.length);
			}

			// set old arrays
			xPositions = newX;
			yPositions = newY;
			bitmapIndices = newBitmapsInd;
			speedOffsets = newSpeedMultipliers;
		}
	}
}
