/*
 * Models the outcome of a banner impression check: a stateless Success singleton, or a failure
 * carrying a fixed numeric code and a message.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking;

public abstract class ImpressionResult {
	/**
	 * Failure subclasses pass their code and message up through this constructor, and both fields
	 * are final, so a failure never changes after it is built.
	 */
	public abstract static class ImpressionFailure extends ImpressionResult {
		public final int code;
		public final String message;

		public ImpressionFailure(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public static final class NetworkNotRecorded extends ImpressionFailure {
			/**
			 * Code 120002; with no equals override, compare failures by type or code, because a
			 * separately constructed copy is not the same reference as INSTANCE.
			 */
			public static final NetworkNotRecorded INSTANCE = new NetworkNotRecorded();

			public NetworkNotRecorded() {
				super(120002, "Network didn't record impression.");
			}
		}

		public static final class NotShownInTime extends ImpressionFailure {
			public static final NotShownInTime INSTANCE = new NotShownInTime();

			public NotShownInTime() {
				super(120000, "Banner ad view not shown for the whole impression time.");
			}
		}

		public static final class Obstructed extends ImpressionFailure {
			public static final Obstructed INSTANCE = new Obstructed();

			public Obstructed() {
				super(120001, "Banner ad view was obstructed.");
			}
		}
	}

	public static final class Success extends ImpressionResult {
		public static final Success INSTANCE = new Success();
	}
}
