/*
 * Describes whether retrying is on: DisabledRetry is a stateless singleton, while EnabledRetry
 * holds an initial delay, a multiplier and a maximum delay as immutable values with field-wise
 * equality, hashing and a readable string form.
 */
package com.drabenex.xmediator.core.domain.core;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.IntAppender;

public interface RetryPolicy {
	public static final class DisabledRetry implements RetryPolicy {
		public static final DisabledRetry INSTANCE = new DisabledRetry();
	}

	public static final class EnabledRetry implements RetryPolicy {
		public final int initialDelay;
		public final float multiplier;
		public final int maxDelay;

		public EnabledRetry(int initialDelay, float multiplier, int maxDelay) {
			this.initialDelay = initialDelay;
			this.multiplier = multiplier;
			this.maxDelay = maxDelay;
		}

		/**
		 * The printed name is Enabled(...), not the class name, with the three fields in
		 * declaration order.
		 */
		public final String toString() {
			StringBuilder sb = new StringBuilder("Enabled(initialDelay=");
			sb.append(this.initialDelay);
			sb.append(", multiplier=");
			sb.append(this.multiplier);
			sb.append(", maxDelay=");
			return IntAppender.appendAndClose(sb, this.maxDelay, ')');
		}

		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof EnabledRetry)) {
				return false;
			}
			EnabledRetry enabledRetry = (EnabledRetry) obj;
			if (this.initialDelay != enabledRetry.initialDelay) {
				return false;
			}
			// Float.compare is used instead of != so that NaN equals itself and 0.0f differs from
			// -0.0f, which keeps equals consistent with Float.hashCode.
			if (Float.compare(this.multiplier, enabledRetry.multiplier) != 0) {
				return false;
			}
			return this.maxDelay == enabledRetry.maxDelay;
		}

		public final int hashCode() {
			// Folds the fields as (initialDelay*31 + hash(multiplier))*31 + maxDelay, so every
			// field compared in equals affects the hash.
			int initialDelayHash = (Integer.hashCode(this.initialDelay) * 31);
			int multiplierHash = Float.hashCode(this.multiplier);
			return Integer.hashCode(this.maxDelay) + ((initialDelayHash + multiplierHash) * 31);
		}
	}
}
