/*
 * Mutable set of hand angles in degrees. Equality compares all three floats exactly, hashCode
 * throws so instances cannot serve as hash keys, and toString prints [hour:minute:second].
 */
package com.brilevan.sevenartlib;

public final class RotationAngles {

	public float hour, minute, second;

	public RotationAngles() {
		reset();
	}

	public final void reset() {
		second = minute = hour = 0.0f;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean result = true;

		if (this != obj) {
			if ( !(obj instanceof RotationAngles)) {
				result = false;
			} else {
				final RotationAngles objCasted = (RotationAngles) obj;
				if (this.second != objCasted.second || this.minute != objCasted.minute ||
					this.hour != objCasted.hour) {
					result = false;
				}
			}
		}

		return result;
	}

	@Override
	public final int hashCode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[");
		result.append(hour);

		result.append(":");
		result.append(minute);

		result.append(":");
		result.append(second);
		result.append("]");

		return result.toString();
	}
};
