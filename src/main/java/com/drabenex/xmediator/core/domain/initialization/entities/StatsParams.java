/*
 * Immutable pair of hour counts, a history window and its maximum, with field-wise equals,
 * hashCode and toString.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.IntAppender;

public final class StatsParams {
	public final int historyHours;
	public final int maxHistoryHours;

	public StatsParams(int historyHours, int maxHistoryHours) {
		this.historyHours = historyHours;
		this.maxHistoryHours = maxHistoryHours;
	}

	public final String toString() {
		// Produces text of the form StatsParams(historyHours=24, maxHistoryHours=168).
		StringBuilder sb = new StringBuilder("StatsParams(historyHours=");
		sb.append(this.historyHours);
		sb.append(", maxHistoryHours=");
		return IntAppender.appendAndClose(sb, this.maxHistoryHours, ')');
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StatsParams)) {
			return false;
		}
		StatsParams statsParams = (StatsParams) obj;
		if (this.historyHours != statsParams.historyHours) {
			return false;
		}
		return this.maxHistoryHours == statsParams.maxHistoryHours;
	}

	public final int hashCode() {
		// Integer.hashCode returns the value itself, so for historyHours 24 and maxHistoryHours
		// 168 the hash is 24*31 + 168 = 912.
		return Integer.hashCode(this.maxHistoryHours) + (Integer.hashCode(this.historyHours) * 31);
	}
}
