/*
 * Reads the per-sku stats query into report entities, closing the cursor and returning the pooled
 * query in finally whether reading succeeds or fails.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PurchasesStatsCallable implements Callable<List<PurchasesStatsReportEntity>> {
    public final RoomSQLiteQuery statement;
    public final PurchasesDaoImpl dao;

    public PurchasesStatsCallable(PurchasesDaoImpl purchasesDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = purchasesDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final List<PurchasesStatsReportEntity> call() {
        Cursor cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            ArrayList stats = new ArrayList(cursor.getCount());
            // Columns by position: sku, purchaseCount, totalAmount, unconvertedCount
            while (cursor.moveToNext()) {
                // SQLite groups NULL skus into one row, which is kept with a null sku; for
                // example, three purchases of one sku with two converted at 1.5 and 2.0 give count
                // 3, total 3.5 and unconverted 1.
                stats.add(new PurchasesStatsReportEntity(cursor.isNull(0) ? null : cursor.getString(0), cursor.getInt(1), cursor.getDouble(2), cursor.getInt(3)));
            }
            return stats;
        } finally {
            cursor.close();
            this.statement.release();
        }
    }
}
