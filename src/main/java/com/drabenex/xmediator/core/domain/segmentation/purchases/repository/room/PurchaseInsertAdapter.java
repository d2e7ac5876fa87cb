/*
 * Binds a PurchaseEntity's fields to the parameters of a purchases insert statement that Room
 * compiles once and reuses for each row.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;

public final class PurchaseInsertAdapter extends EntityInsertionAdapter<PurchaseEntity> {
    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, PurchaseEntity purchase) {
        // Parameter indexes are 1-based and follow the column order in createQuery, so reordering
        // either side shifts values into the wrong columns.
        statement.bindString(1, purchase.id);
        statement.bindString(2, purchase.sessionId);
        statement.bindLong(3, purchase.date);
        statement.bindDouble(4, purchase.amount);
        statement.bindString(5, purchase.currency);
        Double usdAmount = purchase.usdAmount;
        // The last three fields are nullable and get bindNull, leaving amount_usd NULL until a
        // later conversion fills it.
        if (usdAmount == null) {
            statement.bindNull(6);
        } else {
            statement.bindDouble(6, usdAmount);
        }
        String sku = purchase.sku;
        if (sku == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, sku);
        }
        String name = purchase.name;
        if (name == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, name);
        }
    }

    public PurchaseInsertAdapter(SessionStatsDatabase_Impl database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an error instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `purchases` (`id`,`session_id`,`date`,`amount`,`currency`,`amount_usd`,`sku`,`name`) VALUES (?,?,?,?,?,?,?,?)";
    }
}
