/*
 * Maps every row of the unconverted-purchases query to a PurchaseEntity, reading columns by name
 * so the SELECT * column order does not matter. The cursor is closed and the pooled query released
 * in finally, so both happen whether mapping succeeds or throws.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UnconvertedPurchasesCallable implements Callable<List<PurchaseEntity>> {
    public final RoomSQLiteQuery statement;
    public final PurchasesDaoImpl dao;

    public UnconvertedPurchasesCallable(PurchasesDaoImpl purchasesDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = purchasesDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final List<PurchaseEntity> call() {
        Cursor cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // Indexes are looked up once before the loop; a missing column throws here before any
            // row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int amountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "amount");
            int currencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "currency");
            int amountUsdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "amount_usd");
            int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            // Sized from the row count so the list does not grow during the loop.
            ArrayList purchases = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Nullable columns are checked with isNull first, so a NULL amount_usd, sku or
                // name becomes null rather than a default value.
                purchases.add(new PurchaseEntity(cursor.getString(idIndex), cursor.getString(sessionIdIndex), cursor.getLong(dateIndex), cursor.getDouble(amountIndex), cursor.getString(currencyIndex), cursor.isNull(amountUsdIndex) ? null : Double.valueOf(cursor.getDouble(amountUsdIndex)), cursor.isNull(skuIndex) ? null : cursor.getString(skuIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex)));
            }
            return purchases;
        } finally {
            cursor.close();
            this.statement.release();
        }
    }
}
