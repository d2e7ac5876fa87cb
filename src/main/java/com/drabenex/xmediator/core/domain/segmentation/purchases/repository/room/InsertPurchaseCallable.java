/*
 * Runs one purchase insert inside a database transaction so it can be handed to Room's coroutine
 * executor as a Callable; PurchasesDaoImpl supplies the database and the insert adapter.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertPurchaseCallable implements Callable<Unit> {
    public final PurchaseEntity purchase;
    public final PurchasesDaoImpl dao;

    public InsertPurchaseCallable(PurchasesDaoImpl purchasesDaoImpl, PurchaseEntity purchaseEntity) {
        this.dao = purchasesDaoImpl;
        this.purchase = purchaseEntity;
    }

    @Override // java.util.concurrent.Callable
    public final Unit call() {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        this.dao.__db.beginTransaction();
        try {
            this.dao.__insertionAdapterOfPurchaseEntity.insert(this.purchase);
            this.dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.__db.endTransaction();
        }
    }
}
