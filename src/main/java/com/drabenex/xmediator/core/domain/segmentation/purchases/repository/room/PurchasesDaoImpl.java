/*
 * Implements the purchase queries over the session stats database by pairing each SQL statement
 * with a Callable that CoroutinesRoom runs and whose result resumes the continuation. The two
 * writes reuse statement holders built once in the constructor. The two reads acquire a pooled
 * RoomSQLiteQuery on each call, and the matching callable releases it after reading the cursor.
 * Every callable reads __db and the statement holders directly from this object, so those fields
 * are shared with them.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PurchasesDaoImpl implements PurchasesDao {
    public final SessionStatsDatabase_Impl __db;
    public final PurchaseInsertAdapter __insertionAdapterOfPurchaseEntity;
    public final UpdateAmountUsdStatement __updateAmountUsdStatement;

    public PurchasesDaoImpl(SessionStatsDatabase_Impl database) {
        this.__db = database;
        // Built once so each write reuses them instead of creating a statement per call.
        this.__insertionAdapterOfPurchaseEntity = new PurchaseInsertAdapter(database);
        this.__updateAmountUsdStatement = new UpdateAmountUsdStatement(database);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesDao
    public final Object insertPurchase(PurchaseEntity purchaseEntity, Continuation<? super Unit> continuation) {
        // The true flag runs the callable as a transactional write; the callable also opens its
        // own transaction around the insert.
        return CoroutinesRoom.execute(this.__db, true, new InsertPurchaseCallable(this, purchaseEntity), continuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesDao
    public final Object updatePurchaseAmountUsd(String transactionId, double amountUsd, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new UpdateAmountUsdCallable(this, amountUsd, transactionId), continuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesDao
    public final Object getUnconvertedPurchases(Continuation<? super List<PurchaseEntity>> continuation) {
        // Zero bind arguments; rows with a NULL amount_usd are those not yet converted, which
        // updatePurchaseAmountUsd later fills.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n            SELECT *\n            FROM purchases\n            WHERE amount_usd IS NULL\n        ", 0);
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, cancellationSignal, new UnconvertedPurchasesCallable(this, query), continuation);
    }

    @Override // com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesDao
    public final Object getPurchaseStats(long fromDate, long toDate, Continuation<? super List<PurchasesStatsReportEntity>> continuation) {
        // BETWEEN includes both ends, so a purchase dated exactly toDate is counted; for example,
        // fromDate 100 and toDate 200 match dates 100 through 200.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n            SELECT\n                sku                 AS sku,\n                COUNT(id)           AS purchaseCount,\n                SUM(amount_usd)     AS totalAmount,\n                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n            FROM purchases\n            WHERE date BETWEEN ? AND ?\n            GROUP BY sku\n        ", 2);
        query.bindLong(1, fromDate);
        query.bindLong(2, toDate);
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, cancellationSignal, new PurchasesStatsCallable(this, query), continuation);
    }
}
