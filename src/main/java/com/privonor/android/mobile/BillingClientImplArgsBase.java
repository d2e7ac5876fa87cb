/*
 * Holds with final fields what each billing client implementation is built from. The type
 * parameter lets BillingClientImplArgs carry a full Config. BillingClientFactory rebuilds the same
 * values typed as ConfigWithoutIntegration, which hides getIntegration from the implementations.
 */
package com.privonor.android.mobile;

import android.content.Context;

/**
 * What a billing client implementation is built from.
 */
class BillingClientImplArgsBase<C extends ConfigWithoutIntegration> {
    private final C config;
    private final Context context;
    private final ThreadPool threadPool;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    BillingClientImplArgsBase(C config, Context context, ThreadPool threadPool, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.config = config;
        this.context = context;
        this.threadPool = threadPool;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    C getConfig() {
        return config;
    }

    Context getContext() {
        return context;
    }

    ThreadPool getThreadPool() {
        return threadPool;
    }

    PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }
}
