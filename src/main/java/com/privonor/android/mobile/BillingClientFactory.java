/*
 * Builds the billing client implementation that matches the config's integration type. The work
 * runs asynchronously on the client's own executor. The result is Right with the client, or Left
 * with a BillingResult when the integration is not recognised or construction throws.
 */
package com.privonor.android.mobile;

import java.util.concurrent.CompletableFuture;

/**
 * Creates the billing client implementation for the integration the config names, on the client's
 * own thread pool.
 */
final class BillingClientFactory {
    static CompletableFuture<Either<BillingResult, IBillingClientImpl>> create(BillingClientImplArgs args) {
        final Config.Integration integration = args.getConfig().getIntegration();
        // The same config, typed as ConfigWithoutIntegration. Implementations therefore see the
        // integration only as the cast object passed to them separately.
        final BillingClientImplArgsBase<ConfigWithoutIntegration> argsBase = new BillingClientImplArgsBase<>(
                args.getConfig(), args.getContext(), args.getThreadPool(), args.getPurchasesUpdatedListener());
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The types are checked in order. Each Google Play mode gets its own new
                // GooglePlayBillingClient and CachedTrigger; a Privonor integration gets neither.
                if (integration instanceof Config.Integration.Privonor) {
                    return Either.right(new BillingClientImplPrivonor((Config.Integration.Privonor) integration, argsBase));
                } else if (integration instanceof Config.Integration.GooglePlay.WithAlternativeOnly) {
                    return Either.right(new BillingClientGooglePlayWithAlternativeOnly(
                            (Config.Integration.GooglePlay.WithAlternativeOnly) integration, new GooglePlayBillingClient(), argsBase, new CachedTrigger()));
                } else if (integration instanceof Config.Integration.GooglePlay.WithUserChoice) {
                    return Either.right(new BillingClientGooglePlayWithUserChoice(
                            (Config.Integration.GooglePlay.WithUserChoice) integration, new GooglePlayBillingClient(), argsBase, new CachedTrigger(),
                            new CachedSinkWithPayload<>(), new CachedSinkWithPayload<>()));
                }
                // With only the integrations Config defines, this is reached for a null
                // integration, which prints as "Unknown integration: null".
                return Either.left(BillingResult.create(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Unknown integration: " + integration));
            } catch (Exception e) {
                Logger.errorD("Failed to create a billing client", e);
                return Either.left(BillingResult.create(BillingClient.BillingResponseCode.ERROR, "Failed to create a billing client", e));
            }
        }, args.getThreadPool().getExecutorService());
    }
}
