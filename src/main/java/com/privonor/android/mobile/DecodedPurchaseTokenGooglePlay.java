/*
 * The token is kept as a NonEmptyString next to the sku held by the base class. deflate returns
 * the raw token string and never fails. asGooglePlay reports this object as the Google Play
 * variant, and asPrivonor is always empty.
 */
package com.privonor.android.mobile;

import java.util.Optional;

/**
 * A Google Play purchase token, passed on as it is.
 */
final class DecodedPurchaseTokenGooglePlay extends DecodedPurchaseToken {
    private final NonEmptyString purchaseToken;

    DecodedPurchaseTokenGooglePlay(final NonEmptyString sku, final NonEmptyString purchaseToken) {
        super(sku);
        this.purchaseToken = purchaseToken;
    }

    @Override
    public Either<Error, String> deflate() {
        return Either.right(purchaseToken.getString());
    }

    @Override
    public Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay() {
        return Optional.of(this);
    }

    @Override
    public Optional<DecodedPurchaseTokenPrivonor> asPrivonor() {
        return Optional.empty();
    }
}
