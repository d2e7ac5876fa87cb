/*
 * Sets one purchase's USD amount through the shared update statement inside a transaction, then
 * hands the statement back for reuse.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateAmountUsdCallable implements Callable<Unit> {
    public final double amountUsd;
    public final String transactionId;
    public final PurchasesDaoImpl dao;

    public UpdateAmountUsdCallable(PurchasesDaoImpl purchasesDaoImpl, double amountUsd, String transactionId) {
        this.dao = purchasesDaoImpl;
        this.amountUsd = amountUsd;
        this.transactionId = transactionId;
    }

    @Override // java.util.concurrent.Callable
    public final Unit call() {
        Unit unit;
        // Binding order matches the SQL: 1 is amount_usd and 2 is the id in the WHERE clause.
        SupportSQLiteStatement statement = this.dao.__updateAmountUsdStatement.acquire();
        statement.bindDouble(1, this.amountUsd);
        statement.bindString(2, this.transactionId);
        try {
            this.dao.__db.beginTransaction();
            try {
                // The affected row count is not checked, so an unknown id completes as a no-op.
                statement.executeUpdateDelete();
                this.dao.__db.setTransactionSuccessful();
                unit = Unit.INSTANCE;
                return unit;
            } finally {
                this.dao.__db.endTransaction();
            }
        } finally {
            // Release sits in the outer finally so the statement returns to its holder even when
            // the transaction throws.
            this.dao.__updateAmountUsdStatement.release(statement);
        }
    }
}
