package com.privonor.android.mobile;

import android.content.Context;

/**
 * The builder's arguments, with the config that still names its integration.
 */
final class BillingClientImplArgs extends BillingClientImplArgsBase<Config> {
    /**
     * Typed with the full Config, so the factory can still read which integration to build.
     */
    BillingClientImplArgs(Config config, Context context, ThreadPool threadPool, PurchasesUpdatedListener purchasesUpdatedListener) {
        super(config, context, threadPool, purchasesUpdatedListener);
    }
}
