/*
 * Holds, in final fields, the configuration a billing client is built from. The common, payment
 * and analytics parts live in ConfigWithoutIntegration, and this class adds the single Integration
 * that BillingClientFactory switches on. Integration and Authentication are closed hierarchies:
 * private constructors keep every subclass nested in this class, so the factory's instanceof chain
 * and Authentication.fold can cover each case. Privonor pairs a required Authentication with
 * optional Events, while the GooglePlay modes carry no data.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Optional;
import java.util.function.Function;

/**
 * The billing client's configuration: the common, payment and analytics settings, and the
 * integration the client works with.
 */
public final class Config extends ConfigWithoutIntegration {
    private final @NonNull Integration integration;

    public Config(
            @NonNull Common common,
            @NonNull Payments payments,
            @NonNull Analytics analytics,
            @NonNull Integration integration
    ) {
        // The superclass keeps these three parts, so code typed as ConfigWithoutIntegration can
        // read them without seeing the integration.
        super(common, payments, analytics);
        this.integration = integration;
    }

    public @NonNull Integration getIntegration() {
        return integration;
    }

    public abstract static class Integration {
        /**
         * Private constructor: only classes nested in Config can extend Integration. That fixes
         * the integrations to Privonor and the two GooglePlay modes.
         */
        private Integration() {}

        /**
         * Purchases go through the Privonor store, signed in as the authentication chooses. With
         * events, purchases are learnt from the server's events.
         */
        public static final class Privonor extends Integration {
            private final @NonNull Authentication authentication;
            /**
             * Kept exactly as given. getEvents returns it unwrapped, so readers must check for
             * null, unlike ForWidget.getLocale, which wraps its value in Optional.
             */
            private final @Nullable Events events;

            public Privonor(@NonNull Authentication authentication, @Nullable Events events) {
                this.authentication = authentication;
                this.events = events;
            }

            public @NonNull Authentication getAuthentication() {
                return authentication;
            }

            public @Nullable Events getEvents() {
                return events;
            }

            public abstract static class Authentication implements IAuthentication {
                /**
                 * Shared by every authentication kind; it is public and final, and is read
                 * directly rather than through a getter.
                 */
                public final @NonNull ProjectId projectId;

                /**
                 * Private: only the kinds nested below extend Authentication, which keeps the four
                 * branches of fold exhaustive.
                 */
                private Authentication(@NonNull ProjectId projectId) {
                    this.projectId = projectId;
                }

                /**
                 * Visitor-style dispatch: each concrete kind calls exactly one of the four
                 * functions, passing itself, so callers handle every kind without instanceof. For
                 * example, a ForJWT receiver returns onJWT.apply(this) and never calls the other
                 * three. ForOAuth2 has no branch of its own; its only subclass, ForWidget, goes to
                 * onWidget.
                 */
                abstract <R> R fold(
                        Function<ForDeviceId, R> onDeviceId,
                        Function<ForJWT, R> onJWT,
                        Function<ForAutoJWT, R> onAutoJWT,
                        Function<ForWidget, R> onWidget);

                /** Signs in with a JWT that the login service issues for the app's own device id. */
                public static final class ForDeviceId extends Authentication {
                    public final @NonNull LoginUuid loginUuid;
                    public final @NonNull String deviceId;

                    public ForDeviceId(@NonNull ProjectId projectId, @NonNull LoginUuid loginUuid, @NonNull String deviceId) {
                        super(projectId);
                        this.loginUuid = loginUuid;
                        this.deviceId = deviceId;
                    }

                    @Override
                    <R> R fold(Function<ForDeviceId, R> onDeviceId, Function<ForJWT, R> onJWT, Function<ForAutoJWT, R> onAutoJWT, Function<ForWidget, R> onWidget) {
                        return onDeviceId.apply(this);
                    }
                }

                /** Signs in with a JWT that the app got itself. */
                public static final class ForJWT extends Authentication {
                    public final @NonNull String jwt;

                    public ForJWT(@NonNull ProjectId projectId, @NonNull String jwt) {
                        super(projectId);
                        this.jwt = jwt;
                    }

                    @Override
                    <R> R fold(Function<ForDeviceId, R> onDeviceId, Function<ForJWT, R> onJWT, Function<ForAutoJWT, R> onAutoJWT, Function<ForWidget, R> onWidget) {
                        return onJWT.apply(this);
                    }
                }

                /** Signs in with a JWT that the login service issues for this device. */
                public static final class ForAutoJWT extends Authentication {
                    /**
                     * Only names how the identity is produced; Config stores the choice and
                     * nothing in it acts on it.
                     */
                    public enum Method { RANDOM_UUID, NATIVE_DEVICE_ID }

                    public final @NonNull LoginUuid loginUuid;
                    public final boolean forceLogoutExistingJWTs;
                    public final @NonNull Method method;

                    public ForAutoJWT(@NonNull ProjectId projectId, @NonNull LoginUuid loginUuid, boolean forceLogoutExistingJWTs, @NonNull Method method) {
                        super(projectId);
                        this.loginUuid = loginUuid;
                        this.forceLogoutExistingJWTs = forceLogoutExistingJWTs;
                        this.method = method;
                    }

                    @Override
                    <R> R fold(Function<ForDeviceId, R> onDeviceId, Function<ForJWT, R> onJWT, Function<ForAutoJWT, R> onAutoJWT, Function<ForWidget, R> onWidget) {
                        return onAutoJWT.apply(this);
                    }
                }

                /** Signs in through OAuth 2.0 with a login project's client. */
                public abstract static class ForOAuth2 extends Authentication {
                    public final @NonNull LoginUuid loginUuid;
                    public final @NonNull OAuth2ClientId oauth2ClientId;

                    /**
                     * Private, and ForOAuth2 is abstract, so ForWidget is its only subclass and
                     * the only way to build one.
                     */
                    private ForOAuth2(@NonNull ProjectId projectId, @NonNull LoginUuid loginUuid, @NonNull OAuth2ClientId oauth2ClientId) {
                        super(projectId);
                        this.loginUuid = loginUuid;
                        this.oauth2ClientId = oauth2ClientId;
                    }
                }

                /** Signs in through the login widget. */
                public static final class ForWidget extends ForOAuth2 {
                    /**
                     * Nullable and stored as passed in. getLocale wraps it, so readers get
                     * Optional.empty() rather than null.
                     */
                    private final @Nullable LocaleInfo locale;

                    public ForWidget(@NonNull ProjectId projectId, @NonNull LoginUuid loginUuid, @NonNull OAuth2ClientId oauth2ClientId, @Nullable LocaleInfo locale) {
                        super(projectId, loginUuid, oauth2ClientId);
                        this.locale = locale;
                    }

                    public @NonNull Optional<LocaleInfo> getLocale() {
                        return Optional.ofNullable(locale);
                    }

                    @Override
                    <R> R fold(Function<ForDeviceId, R> onDeviceId, Function<ForJWT, R> onJWT, Function<ForAutoJWT, R> onAutoJWT, Function<ForWidget, R> onWidget) {
                        return onWidget.apply(this);
                    }
                }
            }

            /**
             * Server events, queried every period while the app has focus.
             */
            public static final class Events {
                /**
                 * Milliseconds between queries. The constructor stores any long exactly as given;
                 * for example, 30000 means a query every 30 seconds.
                 */
                private final long queryPeriodMillis;
                /**
                 * May be null; getEventListener returns it as stored, without wrapping.
                 */
                private final @Nullable EventListener eventListener;

                public Events(long queryPeriodMillis, @Nullable EventListener eventListener) {
                    this.queryPeriodMillis = queryPeriodMillis;
                    this.eventListener = eventListener;
                }

                public long getQueryPeriodMillis() {
                    return queryPeriodMillis;
                }

                public @Nullable EventListener getEventListener() {
                    return eventListener;
                }
            }

            /**
             * Gets each new event that is not a purchase made through this client. A null result
             * means CONSUME.
             */
            public interface EventListener {
                @Nullable PrivonorEventManager.ListenerResult onEvent(@NonNull PrivonorEvent event);
            }
        }

        /**
         * Purchases go through Google Play. Not supported: every call answers NOT_SUPPORTED or
         * nothing.
         */
        public abstract static class GooglePlay extends Integration {
            /**
             * Private constructor, and the class is abstract, so WithAlternativeOnly and
             * WithUserChoice are the only Google Play modes.
             */
            private GooglePlay() {}

            /**
             * Has no fields: the mode is told apart only by its type, which BillingClientFactory
             * checks with instanceof.
             */
            public static final class WithAlternativeOnly extends GooglePlay {
            }

            /**
             * Also has no fields. The factory gives this mode two extra CachedSinkWithPayload
             * instances that WithAlternativeOnly does not get.
             */
            public static final class WithUserChoice extends GooglePlay {
            }
        }
    }
}
