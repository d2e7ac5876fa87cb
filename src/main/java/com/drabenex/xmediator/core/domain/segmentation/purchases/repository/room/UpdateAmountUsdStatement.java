/*
 * Supplies the SQL that writes amount_usd for the purchase whose id matches; Room compiles it once
 * and lends the compiled statement out through acquire and release.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import androidx.room.SharedSQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;

public final class UpdateAmountUsdStatement extends SharedSQLiteStatement {
    public UpdateAmountUsdStatement(SessionStatsDatabase_Impl database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "\n        UPDATE purchases\n        SET amount_usd = ?\n        WHERE id = ?\n        ";
    }
}
