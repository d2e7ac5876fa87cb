/*
 * Immutable value holding three long durations, for initialization timeout, auction timeout and
 * pacing sleep, with field-wise equals, hashCode and toString.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

import com.drabenex.xmediator.core.domain.banner.LongHashCombiner;

public final class InitParams {
	public final long initTimeout;
	public final long auctionTimeout;
	public final long pacingSleepDuration;

	public InitParams(long initTimeout, long auctionTimeout, long pacingSleepDuration) {
		this.initTimeout = initTimeout;
		this.auctionTimeout = auctionTimeout;
		this.pacingSleepDuration = pacingSleepDuration;
	}

	public final int hashCode() {
		// initTimeout's hash times 31 seeds LongHashCombiner.combine together with auctionTimeout,
		// and pacingSleepDuration's Long.hashCode is added last, so all three fields that equals
		// compares feed the hash.
		return Long.hashCode(this.pacingSleepDuration) + LongHashCombiner.combine(this.auctionTimeout, Long.hashCode(this.initTimeout) * 31, 31);
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InitParams)) {
			return false;
		}
		InitParams initParams = (InitParams) obj;
		// Compares all three durations exactly, with no tolerance or unit conversion, so 1000 and
		// 1001 count as different.
		return this.initTimeout == initParams.initTimeout && this.auctionTimeout == initParams.auctionTimeout && this.pacingSleepDuration == initParams.pacingSleepDuration;
	}

	public final String toString() {
		return "InitParams(initTimeout=" + this.initTimeout + ", auctionTimeout=" + this.auctionTimeout + ", pacingSleepDuration=" + this.pacingSleepDuration + ")";
	}
}
