/*
 * Models the SDK's configuration as an immutable tree: one aggregate holding three sections,
 * namely general settings, payment widget settings and analytics labels. Payments nests a Theme
 * plus small class hierarchies for the close button, the activity kind and the activity image.
 * Each section has a shared default, built lazily through a nested holder class. Callers derive
 * variants through with-methods that copy every field into a new instance, so a default is never
 * altered in place. The toString methods turn each section into labeled entries joined by
 * reduceToString, and the aggregate stitches the sections together with arrow-prefixed
 * indentation.
 */
package com.privonor.android.mobile;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import static com.privonor.android.mobile.ListUtils.reduceToString;
import static java.lang.String.format;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.Optional.ofNullable;

/**
 * Holds one instance of each section. All three fields are final and set only by the
 * package-private constructor, so an aggregate cannot be built or changed from outside this
 * package.
 */
@SuppressWarnings({"unused", "ClassCanBeRecord"})
public class ConfigWithoutIntegration {

    // Stored as given, with no null check. toString calls a method on payments, so a null there
    // fails at print time; common and analytics are only concatenated.
    protected final @NonNull Common common;
    protected final @NonNull Payments payments;
    protected final @NonNull Analytics analytics;


    ConfigWithoutIntegration(
            @NonNull Common common,
            @NonNull Payments payments,
            @NonNull Analytics analytics
    ) {
        this.common = common;
        this.payments = payments;
        this.analytics = analytics;
    }



    /**
     * @return The common configuration.
     */
    public @NonNull Common getCommon() {
        return common;
    }


    /**
     * @return The payment (UI) widget configuration.
     */
    public @NonNull Payments getPayments() {
        return payments;
    }


    /**
     * @return The analytics configuration.
     */
    public @NonNull Analytics getAnalytics() {
        return analytics;
    }


    @Override
    public @NonNull String toString() {
        // Payments is printed with delimiter "\n  -> " and pad "  " so its nested Theme entries
        // indent one level deeper than the rest. With the default theme, the Theme entry renders
        // as "Theme:\n    -> Size: <default>\n    -> Style: <default>". Common and Analytics use
        // their no-argument toString, whose default delimiter is already "\n  -> ".
        return "Common:\n  -> " + common +
                "\nPayments:\n  -> " + payments
                        .toString("\n  -> ", "  ") +
                "\nAnalytics:\n  -> " + analytics;
    }


    // Global SDK settings. Each with-method copies all seven fields into a new Common and replaces
    // exactly one, so a chain such as getDefault().withSandboxEnabled(true).withLogLevel(level)
    // leaves the shared default untouched.
    public static final class Common {

        /**
         * @see Common#isSandboxEnabled()
         */
        private final boolean sandboxEnabled;

        /**
         * Defines the verbosity level of the Privonor SDK.
         *
         * @see LogLevel
         */
        public final @NonNull LogLevel logLevel;

        /**
         * When set `true`, products that don't exist are skipped
         * when querying products.
         * <p>
         * Default value: {@code true}.
         */
        public final boolean skipNonExistentProductsOnQuery;

        /**
         * Whether authentication is deferred.
         * <p>
         * Default value: {@code true}.
         */
        public final boolean deferredAuthenticationEnabled;

        /**
         * A kill switch for SDK-related debugging tools.
         * <p>
         * Default value: {@code false}.
         */
        public final boolean debugEnabled;

        /**
         * Null means no override. getLocaleOverride wraps this value in an Optional, and toString
         * prints "n/a" for it.
         */
        private final @Nullable LocaleInfo localeOverride;

        /**
         * When set to `true`, SDK uses the device locale as a fallback.
         * <p>
         * Default value: {@code false}.
         */
        private final boolean fallbackToDeviceLocale;


        /**
         * @param sandboxEnabled Refer to {@link Common#isSandboxEnabled()}.
         * @param logLevel Refer to {@link Common#logLevel}.
         * @param skipNonExistentProductsOnQuery Refer to {@link Common#skipNonExistentProductsOnQuery}.
         * @param deferredAuthenticationEnabled Refer to {@link Common#deferredAuthenticationEnabled}.
         * @param debugEnabled Refer to {@link Common#debugEnabled}.
         * @param localeOverride Refer to {@link Common#getLocaleOverride()}.
         * @param fallbackToDeviceLocale Refer to {@link Common#isFallbackToDeviceLocale()}.
         */
        public Common(
                boolean sandboxEnabled,
                @NonNull LogLevel logLevel,
                boolean skipNonExistentProductsOnQuery,
                boolean deferredAuthenticationEnabled,
                boolean debugEnabled,
                @Nullable LocaleInfo localeOverride,
                boolean fallbackToDeviceLocale
        ) {
            // Values are stored without validation. The seven parameters are positional and five
            // of them are booleans, so swapping two compiles silently; each with-method must
            // therefore pass the unchanged fields in exactly this order.
            this.sandboxEnabled = sandboxEnabled;
            this.logLevel = logLevel;
            this.skipNonExistentProductsOnQuery = skipNonExistentProductsOnQuery;
            this.deferredAuthenticationEnabled = deferredAuthenticationEnabled;
            this.debugEnabled = debugEnabled;
            this.localeOverride = localeOverride;
            this.fallbackToDeviceLocale = fallbackToDeviceLocale;
        }


        /**
         * When enabled, Privonor's Sandbox is used by SDK.
         * <p>
         * Default value: {@code false}.
         */
        public boolean isSandboxEnabled() {
            return sandboxEnabled;
        }


        /**
         * Optional user-defined locale override.
         */
        public @NonNull Optional<LocaleInfo> getLocaleOverride() {
            // Optional.ofNullable turns a null field into Optional.empty, so callers never receive
            // null from this getter.
            return Optional.ofNullable(localeOverride);
        }


        /**
         * When {@code true}, SDK uses device {@link LocaleInfo locale}
         * as a fallback.
         * <p>
         * Default Value: <tt>false</tt>.
         */
        public boolean isFallbackToDeviceLocale() {
            return fallbackToDeviceLocale;
        }



        /**
         * Refer to {@link Common#isSandboxEnabled}.
         */
        public @NonNull Common withSandboxEnabled(boolean is) {
            // Only the first argument changes; every other field is carried over from this
            // instance, which itself is not modified.
            return new Common(
                    is,
                    logLevel,
                    skipNonExistentProductsOnQuery,
                    deferredAuthenticationEnabled,
                    debugEnabled,
                    localeOverride,
                    fallbackToDeviceLocale);
        }

        /**
         * Refer to {@link Common#logLevel}.
         */
        public @NonNull Common withLogLevel(@NonNull LogLevel level) {
            return new Common(
                    sandboxEnabled,
                    level,
                    skipNonExistentProductsOnQuery,
                    deferredAuthenticationEnabled,
                    debugEnabled,
                    localeOverride,
                    fallbackToDeviceLocale);
        }

        /**
         * Refer to {@link Common#skipNonExistentProductsOnQuery}.
         */
        public @NonNull Common withSkipNonExistentProductsOnQuery(boolean is) {
            return new Common(
                    sandboxEnabled,
                    logLevel,
                    is,
                    deferredAuthenticationEnabled,
                    debugEnabled,
                    localeOverride,
                    fallbackToDeviceLocale);
        }

        /**
         * Refer to {@link Common#deferredAuthenticationEnabled}.
         */
        public @NonNull Common withDeferredAuthenticationEnabled(boolean is) {
            return new Common(
                    sandboxEnabled,
                    logLevel,
                    skipNonExistentProductsOnQuery,
                    is,
                    debugEnabled,
                    localeOverride,
                    fallbackToDeviceLocale);
        }

        /**
         * Refer to {@link Common#debugEnabled}.
         */
        public @NonNull Common withDebugEnabled(boolean is) {
            return new Common(
                    sandboxEnabled,
                    logLevel,
                    skipNonExistentProductsOnQuery,
                    deferredAuthenticationEnabled,
                    is,
                    localeOverride,
                    fallbackToDeviceLocale);
        }

        /**
         * Refer to {@link Common#getLocaleOverride}.
         */
        public @NonNull Common withLocaleOverride(@Nullable LocaleInfo localeInfo) {
            // Passing null clears the override, after which getLocaleOverride on the copy returns
            // an empty Optional.
            return new Common(
                    sandboxEnabled,
                    logLevel,
                    skipNonExistentProductsOnQuery,
                    deferredAuthenticationEnabled,
                    debugEnabled,
                    localeInfo,
                    fallbackToDeviceLocale);
        }

        /**
         * Refer to {@link Common#isFallbackToDeviceLocale}.
         */
        public @NonNull Common withFallbackToDeviceLocale(boolean is) {
            // Replaces the last positional argument. The fallback flag is a separate field from
            // localeOverride and is stored even when an override is set.
            return new Common(
                    sandboxEnabled,
                    logLevel,
                    skipNonExistentProductsOnQuery,
                    deferredAuthenticationEnabled,
                    debugEnabled,
                    localeOverride,
                    is);
        }



        @Override
        public @NonNull String toString() {
            // The default delimiter starts with a newline, giving the multi-line layout that the
            // aggregate's toString places under its "Common:" header.
            return toString("\n  -> ");
        }


        public @NonNull String toString(
                @SuppressWarnings("SameParameterValue") @NonNull String delimeter
        ) {
            // Builds one labeled entry per field, in declaration order, and hands them with the
            // delimiter to reduceToString. A missing locale override shows as "n/a" rather than
            // "null".
            return reduceToString(
                    List.of(
                            "Sandbox: " + sandboxEnabled,
                            "LogLevel: " + logLevel,
                            "SkipNonExistentProductsOnQuery: " + skipNonExistentProductsOnQuery,
                            "DeferredAuthentication: " + deferredAuthenticationEnabled,
                            "Debug: " + debugEnabled,
                            "LocaleOverride: " + ofNullable(localeOverride).map(LocaleInfo::toString).orElse("n/a"),
                            "FallbackToDeviceLocale: " + fallbackToDeviceLocale
                    ), delimeter
            );
        }


        @NonNull
        public static Common getDefault() {
            // Returns the same instance on every call. Sharing it works because no method of
            // Common changes its fields.
            return Holder.instance;
        }



        /**
         * Package-private source of the defaults: sandbox off, ERROR logging, skipping of
         * nonexistent products on, deferred authentication on, debug off, no locale override and
         * no device-locale fallback.
         */
        Common() {
            this(
                    false,
                    LogLevel.ERROR,
                    true,
                    true,
                    false,
                    null,
                    false);
        }



        private static final class Holder {

            /**
             * The JVM initializes this nested class, and so builds the default, only when
             * getDefault first reads it, and does so once.
             */
            public static final @NonNull Common instance = new Common();
        }
    }


    public static final class Payments {

        /**
         * Plain int codes paired with an IntDef annotation. The fields that hold them are boxed
         * Integers, which also admit null as an unset value.
         */
        public static final int
                ACTIVITY_ORIENTATION_LOCK_PORTRAIT = 0,
                ACTIVITY_ORIENTATION_LOCK_LANDSCAPE = 1;


        /**
         * SOURCE retention keeps the annotation for lint checks only. At run time any integer,
         * such as 7, can still be stored and is not rejected.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                ACTIVITY_ORIENTATION_LOCK_PORTRAIT,
                ACTIVITY_ORIENTATION_LOCK_LANDSCAPE
        })
        public @interface ActivityOrientationLock {}


        /**
         * Codes for when the redirect applies. redirectConditionToString maps them to the tokens
         * "none", "successful", "successful_or_canceled" and "any".
         */
        public static final int
                REDIRECT_CONDITION_DISABLED = 0,
                REDIRECT_CONDITION_SUCCESS = 1,
                REDIRECT_CONDITION_SUCCESS_OR_CANCELED = 2,
                REDIRECT_CONDITION_ANY = 3;


        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                REDIRECT_CONDITION_DISABLED,
                REDIRECT_CONDITION_SUCCESS,
                REDIRECT_CONDITION_SUCCESS_OR_CANCELED,
                REDIRECT_CONDITION_ANY
        })
        public @interface RedirectCondition {}



        /**
         * URL of the page to redirect to after a purchase.
         */
        private final @Nullable URL redirectUrl;

        /**
         * Defines timeout (in seconds) before automatic redirect should take place.
         */
        private final @Nullable Integer redirectTimeoutSecs;

        /**
         * Text of the redirect button.
         */
        private final @Nullable String redirectButtonText;

        /**
         * Redirect policy specifies the cases (payment operation state)
         * in which the `redirectUrl` should be opened.
         */
        private final @Nullable Integer redirectCondition;

        /**
         * UI theme of the payment widget.
         *
         * @see Payments#getTheme()
         */
        private final @NonNull Theme theme;

        /**
         * Mode of the close button.
         *
         * @see Payments#getCloseButton()
         */
        private final @Nullable CloseButton closeButton;

        /**
         * The kind of activity used to show the payment UI.
         *
         * @see Payments#getActivity()
         */
        private final @Nullable Activity activity;

        /**
         * Determines whether activity referenced by {@link Payments#activity}
         * should have its orientation statically locked.
         */
        private final @Nullable Integer activityOrientationLock;

        /**
         * Custom user identifier.
         */
        private final @Nullable String customUserId;



        /**
         * @param redirectUrl Refer to {@link Payments#redirectUrl}.
         * @param redirectTimeoutSecs Refer to {@link Payments#redirectTimeoutSecs}.
         * @param redirectButtonText Refer to {@link Payments#redirectButtonText}.
         * @param redirectCondition Refer to {@link Payments#redirectCondition}.
         * @param theme Refer to {@link Payments#theme}.
         * @param closeButton Refer to {@link Payments#closeButton}.
         * @param activity Refer to {@link Payments#activity}.
         * @param activityOrientationLock Refer to {@link Payments#activityOrientationLock}.
         * @param customUserId Refer to {@link Payments#customUserId}.
         */
        public Payments(
                @Nullable URL redirectUrl,
                @Nullable Integer redirectTimeoutSecs,
                @Nullable String redirectButtonText,
                @Nullable @RedirectCondition Integer redirectCondition,
                @NonNull Theme theme,
                @Nullable CloseButton closeButton,
                @Nullable Activity activity,
                @ActivityOrientationLock @Nullable Integer activityOrientationLock,
                @Nullable String customUserId
        ) {
            // Stores every argument without checks. theme must be non-null, because toString calls
            // theme.toString on it.
            this.redirectUrl = redirectUrl;
            this.redirectTimeoutSecs = redirectTimeoutSecs;
            this.redirectButtonText = redirectButtonText;
            this.redirectCondition = redirectCondition;
            this.theme = theme;
            this.closeButton = closeButton;
            this.activity = activity;
            this.activityOrientationLock = activityOrientationLock;
            this.customUserId = customUserId;
        }


        /**
         * @see Payments#redirectUrl
         */
        public @Nullable URL getRedirectUrl() {
            return redirectUrl;
        }


        /**
         * @see Payments#redirectTimeoutSecs
         */
        public @Nullable Integer getRedirectTimeoutSecs() {
            return redirectTimeoutSecs;
        }


        /**
         * @see Payments#redirectButtonText
         */
        public @Nullable String getRedirectButtonText() {
            return redirectButtonText;
        }



        /**
         * Redirect policy specifies the cases (payment operation case) in which the `redirectUrl`
         * should be opened.
         *
         * @see Payments#redirectCondition
         */
        @RedirectCondition
        public @Nullable Integer getRedirectCondition() {
            return redirectCondition;
        }



        /**
         * UI theme of the payment widget.
         *
         * @see Payments#theme
         */
        public @NonNull Theme getTheme() {
            return theme;
        }



        /**
         * Mode of the close button.
         * <p>
         * Documentation on {@link CloseButton}.
         *
         * @see Payments#closeButton
         */
        public @Nullable CloseButton getCloseButton() {
            return closeButton;
        }



        /**
         * The kind of activity used to show the payment UI.
         * <p>
         * Documentation on {@link Activity}.
         *
         * @see Payments#activity
         */
        public @Nullable Activity getActivity() {
            return activity;
        }



        /**
         * Determines whether activity referenced by {@link Payments#activity}
         * should have its orientation statically locked.
         * <p>
         * When {@code null}, no lock is set.
         *
         * @see Payments#activityOrientationLock
         */
        public @ActivityOrientationLock @Nullable Integer getActivityOrientationLock() {
            return activityOrientationLock;
        }



        /**
         * Custom user identifier.
         *
         * @see Payments#customUserId
         */
        public @Nullable String getCustomUserId() {
            return customUserId;
        }



        /**
         * Refer to {@link Payments#redirectUrl}.
         */
        public @NonNull Payments withRedirectUrl(@Nullable URL url) {
            return new Payments(
                    url,
                    redirectTimeoutSecs,
                    redirectButtonText,
                    redirectCondition,
                    theme,
                    closeButton,
                    activity,
                    activityOrientationLock,
                    customUserId);
        }

        /**
         * Refer to {@link Payments#redirectTimeoutSecs}.
         */
        public @NonNull Payments withRedirectTimeoutSecs(@Nullable Integer secs) {
            return new Payments(
                    redirectUrl,
                    secs,
                    redirectButtonText,
                    redirectCondition,
                    theme,
                    closeButton,
                    activity,
                    activityOrientationLock,
                    customUserId);
        }

        /**
         * Refer to {@link Payments#redirectButtonText}.
         */
        public @NonNull Payments withRedirectButtonText(@Nullable String text) {
            return new Payments(
                    redirectUrl,
                    redirectTimeoutSecs,
                    text,
                    redirectCondition,
                    theme,
                    closeButton,
                    activity,
                    activityOrientationLock,
                    customUserId);
        }

        /**
         * Refer to {@link Payments#redirectCondition}.
         */
        public @NonNull Payments withRedirectCondition(@Nullable @RedirectCondition Integer condition) {
            return new Payments(
                    redirectUrl,
                    redirectTimeoutSecs,
                    redirectButtonText,
                    condition,
                    theme,
                    closeButton,
                    activity,
                    activityOrientationLock,
                    customUserId);
        }

        /**
         * Refer to {@link Payments#theme}.
         */
        public @NonNull Payments withTheme(@NonNull Theme theme) {
            return new Payments(
                    redirectUrl,
                    redirectTimeoutSecs,
                    redirectButtonText,
                    redirectCondition,
                    theme,
                    closeButton,
                    activity,
                    activityOrientationLock,
                    customUserId);
        }

        /**
         * See {@link Payments#theme}.
         * This allows to incrementally update a theme instance.
         *
         * @param themeContributor A function that transforms previous theme instance into an updated copy.
         */
        public @NonNull Payments withTheme(@NonNull Function<Theme, Theme> themeContributor) {
            // Applies the function to the current theme and passes the result to the Theme
            // overload. For example, p.withTheme(t -> t.withSize(Theme.SIZE_LARGE)) keeps the
            // existing style and changes only the size. The function must return a non-null Theme.
            return withTheme(themeContributor.apply(theme));
        }

        /**
         * Refer to {@link Payments#closeButton}.
         */
        public @NonNull Payments withCloseButton(@Nullable CloseButton closeButton) {
            return new Payments(
                    redirectUrl,
                    redirectTimeoutSecs,
                    redirectButtonText,
                    redirectCondition,
                    theme,
                    closeButton,
                    activity,
                    activityOrientationLock,
                    customUserId);
        }

        /**
         * Refer to {@link Payments#activity}.
         */
        public @NonNull Payments withActivity(@Nullable Activity activity) {
            return new Payments(
                    redirectUrl,
                    redirectTimeoutSecs,
                    redirectButtonText,
                    redirectCondition,
                    theme,
                    closeButton,
                    activity,
                    activityOrientationLock,
                    customUserId);
        }

        /**
         * Refer to {@link Payments#activityOrientationLock}.
         */
        public @NonNull Payments withActivityOrientationLock(
                @ActivityOrientationLock @Nullable Integer orientation
        ) {
            return new Payments(
                    redirectUrl,
                    redirectTimeoutSecs,
                    redirectButtonText,
                    redirectCondition,
                    theme,
                    closeButton,
                    activity,
                    orientation,
                    customUserId);
        }


        // Utility
        public boolean isActivityOrientationLock(
                @ActivityOrientationLock int orientation
        ) {
            // The null check comes first because comparing a null Integer with an int would unbox
            // it and throw. With no lock set the result is false for both codes; with the lock
            // stored as 1, only ACTIVITY_ORIENTATION_LOCK_LANDSCAPE yields true.
            return (activityOrientationLock != null) && (activityOrientationLock == orientation);
        }



        /**
         * Refer to {@link Payments#customUserId}.
         */
        public @NonNull Payments withCustomUserId(@Nullable String userId) {
            return new Payments(
                    redirectUrl,
                    redirectTimeoutSecs,
                    redirectButtonText,
                    redirectCondition,
                    theme,
                    closeButton,
                    activity,
                    activityOrientationLock,
                    userId);
        }



        /**
         * @see #toString(String, String)
         */
        @Override
        public @NonNull String toString() {
            // Single-line form: entries are separated by ", ", and the nested theme gets no extra
            // indentation.
            return toString(", ", "");
        }


        public @NonNull String toString(
                @NonNull String delimeter,
                @NonNull String pad
        ) {
            // pad affects only the nested Theme entry, whose lines get pad plus "  -> ". The close
            // button and activity are shown by class simple name, for example "Show" or
            // "TrustedWebActivity".
            return reduceToString(
                    List.of(
                            "RedirectUrl: " + OptionalUtils.fold(ofNullable(redirectUrl), URL::toString, () -> "<default>"),
                            "RedirectTimeout: " + redirectTimeoutSecs + " sec(s)",
                            "RedirectButtonText: '" + redirectButtonText + "'",
                            "RedirectCondition: " + ofNullable(redirectCondition).map(Payments::redirectConditionToString).orElse("<default>"),
                            "Theme:\n" + pad + "  -> " + theme.toString("\n" + pad + "  -> "),
                            "CloseButton: " + ofNullable(closeButton).map(Object::getClass).map(Class::getSimpleName).orElse("<auto>"),
                            "Activity: " + ofNullable(activity).map(Object::getClass).map(Class::getSimpleName).orElse("<auto>"),
                            "ActivityOrientationLock: " + ofNullable(activityOrientationLock).flatMap(orientation -> {
                                switch (orientation) {
                                    case ACTIVITY_ORIENTATION_LOCK_PORTRAIT: return of("Portrait");
                                    case ACTIVITY_ORIENTATION_LOCK_LANDSCAPE: return of("Landscape");
                                }

                                return empty();
                            }).orElse("<none>"),
                            "CustomUserId: " + ofNullable(customUserId).orElse("<none>")
                    ), delimeter
            );
        }



        @NonNull
        public static Payments getDefault() {
            // Shared default, built once on first call through the holder class below.
            return Payments.Holder.instance;
        }



        /**
         * Defaults: every nullable field is null and theme is the shared default Theme. All
         * Payments derived from this default therefore reference the same Theme object until
         * withTheme replaces it.
         */
        Payments() {
            this(
                    null,
                    null,
                    null,
                    null,
                    Theme.getDefault(),
                    null,
                    null,
                    null,
                    null);
        }



        /**
         * Takes an unboxed int; toString reaches it only through map on a non-empty Optional, so
         * null never arrives here. Codes outside the four constants fall through the switch and
         * yield an empty string.
         */
        static @NonNull String redirectConditionToString(@RedirectCondition int it) {
            switch (it) {
                case REDIRECT_CONDITION_ANY: return "any";
                case REDIRECT_CONDITION_DISABLED: return "none";
                case REDIRECT_CONDITION_SUCCESS: return "successful";
                case REDIRECT_CONDITION_SUCCESS_OR_CANCELED: return "successful_or_canceled";
            }

            return "";
        }



        /**
         * Visual settings of the widget: a nullable size code and a nullable Style. withSize and
         * withStyle each return a new copy rather than changing this one.
         */
        public static final class Theme {

            /**
             * Size codes, checked only by lint through the Size annotation. sizeToString turns 0,
             * 1 and 2 into "small", "medium" and "large".
             */
            public static final int
                    SIZE_SMALL = 0,
                    SIZE_MEDIUM = 1,
                    SIZE_LARGE = 2;


            @Retention(RetentionPolicy.SOURCE)
            @IntDef({
                    SIZE_SMALL,
                    SIZE_MEDIUM,
                    SIZE_LARGE
            })
            public @interface Size {}



            /**
             * Refer to {@link Theme#getSize}.
             */
            private final @Nullable Integer size;

            /**
             * Refer to {@link Theme#getStyle}.
             */
            private final @Nullable Style style;


            /**
             * @param size UI theme size.
             * @param style UI theme style.
             */
            public Theme(
                    @Size @Nullable Integer size,
                    @Nullable Style style
            ) {
                // Both values are optional. A Theme built as (null, null) is what getDefault
                // returns.
                this.size = size;
                this.style = style;
            }



            /**
             * Size of the payment widget.
             */
            public @Size @Nullable Integer getSize() {
                return size;
            }

            /**
             * Style of the payment widget.
             */
            public @Nullable Style getStyle() {
                return style;
            }



            /**
             * @see Theme#size
             */
            public @NonNull Theme withSize(@Size @Nullable Integer size) {
                // The parameter shadows the field, so the new Theme takes the argument as its size
                // and keeps this instance's style.
                return new Theme(
                        size,
                        style);
            }

            /**
             * @see Theme#style
             */
            public @NonNull Theme withStyle(@Nullable Style style) {
                // Here the parameter shadows style, so the copy keeps this size and takes the new
                // style. Passing null clears the style.
                return new Theme(
                        size,
                        style);
            }



            /**
             * @see #toString(String)
             */
            @Override
            public @NonNull String toString() {
                return toString(", ");
            }


            public @NonNull String toString(
                    @NonNull String delimeter
            ) {
                // A style prints as its class simple name plus its id; a custom style with id
                // "abc" shows "Custom (id=abc)". A null size or style prints "<default>".
                return reduceToString(
                        List.of(
                                "Size: " + ofNullable(size).map(Theme::sizeToString).orElse("<default>"),
                                "Style: " + ofNullable(style).map(x -> x.getClass().getSimpleName() + " (id=" + x.getId() + ")").orElse("<default>")
                        ), delimeter
                );
            }



            @NonNull
            public static Theme getDefault() {
                // Shared (null, null) theme, which the default Payments constructor also uses.
                return Holder.instance;
            }



            Theme() {
                this(null, null);
            }



            /**
             * Codes other than the three constants fall through the switch and return an empty
             * string.
             */
            static @NonNull String sizeToString(@Size int it) {
                switch (it) {
                    case SIZE_SMALL: return "small";
                    case SIZE_MEDIUM: return "medium";
                    case SIZE_LARGE: return "large";
                }

                return "";
            }



            /**
             * Base of the style variants: two fixed styles, each shared as a single instance, and
             * a custom one created per call. equals is not overridden, so two forCustom results
             * with the same id are distinct, unequal objects; compare them by getId when ids
             * matter.
             */
            public static abstract class Style {

                /**
                 * @see Style#getId
                 */
                private final @NonNull String id;



                /**
                 * Identifier of the UI theme.
                 *
                 * @see Style#id
                 */
                public @NonNull String getId() {
                    return id;
                }



                @Override
                public @NonNull String toString() {
                    // Returns only the id, unlike Theme.toString, which also adds the class name.
                    return getId();
                }



                /**
                 * Always returns the same Light object, created when the Light class is first
                 * initialized.
                 */
                public static @NonNull Style forLight() {
                    return Light.instance;
                }

                public static @NonNull Style forDark() {
                    return Dark.instance;
                }

                /**
                 * Creates a new Custom on every call; the id is stored unchecked.
                 */
                public static @NonNull Style forCustom(@NonNull String id) {
                    return new Custom(id);
                }



                /**
                 * Protected, so only subclasses can supply an id; all three nested subclasses are
                 * final.
                 */
                protected Style(@NonNull String id) {
                    this.id = id;
                }



                public static final class Light extends Style {

                    Light() {
                        // Passes a fixed identifier literal. The package-private constructor is
                        // used for the static instance below.
                        super("63295a9a2e47fab76f7708e1");
                    }



                    static final @NonNull Light instance = new Light();
                }


                public static final class Dark extends Style {

                    Dark() {
                        // Same pattern as Light, with its own fixed identifier literal.
                        super("63295aab2e47fab76f7708e3");
                    }



                    static final @NonNull Dark instance = new Dark();
                }


                public static final class Custom extends Style {

                    /**
                     * Package-private; code outside this package obtains a Custom through
                     * Style.forCustom.
                     */
                    Custom(@NonNull String id) {
                        super(id);
                    }
                }
            }



            private static final class Holder {

                public static final @NonNull Theme instance = new Theme();
            }
        }



        /**
         * Close button mode as two stateless variants, each shared as one instance. isVisible is
         * the only behavior that tells them apart.
         */
        public static abstract class CloseButton {

            public static @NonNull CloseButton show() {
                return Show.instance;
            }

            public static @NonNull CloseButton hide() {
                return Hide.instance;
            }



            /**
             * Protected constructor limits creation to subclasses. Show and Hide themselves have
             * package-private constructors.
             */
            protected CloseButton() {}

            abstract public boolean isVisible();



            public static final class Show extends CloseButton {

                Show() {}



                @Override
                public boolean isVisible() {
                    return true;
                }



                static final @NonNull Show instance = new Show();
            }


            public static final class Hide extends CloseButton {

                Hide() {}



                @Override
                public boolean isVisible() {
                    return false;
                }



                static final @NonNull Hide instance = new Hide();
            }
        }



        /**
         * Kind of activity that hosts the payment UI. Three nested variants are stateless
         * singletons, and TrustedWebActivity carries an optional image. Callers branch either with
         * the isX type tests or with fold, which picks a callback by runtime type.
         */
        public static abstract class Activity {

            /**
             * Yields the producer's result for a TrustedWebActivity and null for System, WebView
             * or CustomTabs. For example, mapIfTrustedWebActivity(TrustedWebActivity::getImage)
             * returns the image or null.
             */
            public <T> T mapIfTrustedWebActivity(
                    @NonNull Function<TrustedWebActivity, T> producer
            ) {
                return fold(
                        () -> null,
                        () -> null,
                        () -> null,
                        producer);
            }



            @SuppressWarnings("RedundantSuppression")
            public <T> T fold(
                    @NonNull Supplier<T> onSystem,
                    @NonNull Supplier<T> onWebView,
                    @NonNull Supplier<T> onCustomTabs,
                    @SuppressWarnings("SpecifyTypeInOf") @NonNull Function<TrustedWebActivity, T> onTrustedWebActivity
            ) {
                // Checks run in this order. Anything that is not one of the first three kinds
                // reaches the cast below, so every Activity passed here must be one of the four
                // nested subclasses.
                if (isSystem()) return onSystem.get();
                if (isWebView()) return onWebView.get();
                if (isCustomTabs()) return onCustomTabs.get();

                return onTrustedWebActivity.apply((TrustedWebActivity) this);
            }



            public boolean isSystem() {
                return this instanceof System;
            }

            public boolean isWebView() {
                return this instanceof WebView;
            }

            public boolean isCustomTabs() {
                return this instanceof CustomTabs;
            }

            public boolean isTrustedWebActivity() {
                return this instanceof TrustedWebActivity;
            }



            /**
             * Each of these three factories returns one shared instance, created on first call
             * through the variant's InstanceHolder.
             */
            public static @NonNull System forSystem() {
                return System.InstanceHolder.instance;
            }

            public static @NonNull WebView forWebView() {
                return WebView.InstanceHolder.instance;
            }

            public static @NonNull CustomTabs forCustomTabs() {
                return CustomTabs.InstanceHolder.instance;
            }

            /**
             * Not shared: every call builds a new TrustedWebActivity, here with no image.
             */
            public static @NonNull TrustedWebActivity forTrustedWebActivity() {
                return new TrustedWebActivity(null);
            }

            public static @NonNull TrustedWebActivity forTrustedWebActivityWithImage(
                    @NonNull TrustedWebActivity.Image image
            ) {
                // The image is required by annotation here; forTrustedWebActivity covers the
                // no-image case.
                return new TrustedWebActivity(image);
            }



            /**
             * The only Activity variant with state. image stays null when the instance is built
             * through forTrustedWebActivity.
             */
            public static final class TrustedWebActivity extends Activity {

                /**
                 * @see TrustedWebActivity#getImage()
                 */
                private final @Nullable Image image;



                /**
                 * Optional image to display.
                 *
                 * @see TrustedWebActivity#image
                 */
                public @Nullable Image getImage() {
                    return image;
                }



                TrustedWebActivity(@Nullable Image image) {
                    this.image = image;
                }



                /**
                 * Image source for the trusted web activity: either an Android drawable resource
                 * id or a file path. fold dispatches on which one this is.
                 */
                public static abstract class Image {

                    public static @NonNull DrawableId forDrawableId(int id) {
                        return new DrawableId(id);
                    }

                    public static @NonNull Filepath forFilepath(@NonNull String path) {
                        return new Filepath(path);
                    }



                    @SuppressWarnings(value = {"unchecked", "unused"})
                    public <T> T fold(
                            @NonNull Function<DrawableId, T> onDrawableId,
                            @NonNull Function<Filepath, T> onFilepath
                    ) {
                        // Tested in order. A subtype other than the two known ones logs an error
                        // naming its class and returns null to the caller.
                        if (this instanceof DrawableId) return onDrawableId.apply((DrawableId) this);
                        if (this instanceof Filepath) return onFilepath.apply((Filepath) this);

                        {
                            Logger.error(
                                    format(
                                            Locale.getDefault(),
                                            "Unsupported subtype '%s' of '%s'",
                                            this.getClass().getSimpleName(),
                                            Image.class.getSimpleName()));

                            return null;
                        }
                    }



                    /**
                     * Wraps an int annotated as a drawable resource; the value is not checked
                     * against the app's resources.
                     */
                    public static final class DrawableId extends Image {

                        /**
                         * @see DrawableId#getId()
                         */
                        @DrawableRes
                        private final int id;



                        /**
                         * A drawable resource identifier.
                         *
                         * @see DrawableId#id
                         */
                        public @DrawableRes int getId() {
                            return id;
                        }



                        DrawableId(@DrawableRes int id) {
                            this.id = id;
                        }
                    }


                    /**
                     * Wraps a path string as given; whether the file exists is not checked here.
                     */
                    public static final class Filepath extends Image {

                        /**
                         * @see Filepath#getPath()
                         */
                        private final @NonNull String path;



                        /**
                         * A filesystem path to an image.
                         *
                         * @see Filepath#path
                         */
                        public @NonNull String getPath() {
                            return path;
                        }



                        Filepath(@NonNull String path) {
                            this.path = path;
                        }
                    }
                }
            }


            /**
             * Stateless marker variant identified by its type, which isSystem tests; its single
             * instance is built lazily by InstanceHolder.
             */
            public static final class System extends Activity {

                private static final class InstanceHolder {

                    public static final @NonNull System instance = new System();
                }
            }


            /**
             * Marker variant tested by isWebView, following the same holder pattern as System.
             */
            public static final class WebView extends Activity {

                private static final class InstanceHolder {

                    public static final @NonNull WebView instance = new WebView();
                }
            }


            /**
             * Marker variant tested by isCustomTabs, following the same holder pattern as System.
             */
            public static final class CustomTabs extends Activity {

                private static final class InstanceHolder {

                    public static final @NonNull CustomTabs instance = new CustomTabs();
                }
            }
        }



        /**
         * Built on the first getDefault call, using the package-private no-argument constructor
         * with all defaults.
         */
        private static final class Holder {

            static final @NonNull Payments instance = new Payments();
        }
    }


    // Identification strings for the game engine, both optional. The two with-methods return
    // copies rather than changing this instance.
    public static final class Analytics {

        /**
         * @see Analytics#getGameEngine
         */
        private final @Nullable String gameEngine;

        /**
         * @see Analytics#getGameEngineVersion
         */
        private final @Nullable String gameEngineVersion;



        /**
         * Name of the game engine used by the app.
         *
         * @see Analytics#gameEngine
         */
        public @Nullable String getGameEngine() {
            return gameEngine;
        }

        /**
         * A version of game engine as an app component.
         */
        public @Nullable String getGameEngineVersion() {
            return gameEngineVersion;
        }




        /**
         * @see Analytics#getGameEngine
         */
        public @NonNull Analytics withGameEngine(@Nullable String engine) {
            // Keeps the current version and replaces only the engine name.
            return new Analytics(engine, gameEngineVersion);
        }

        /**
         * @see Analytics#getGameEngineVersion
         */
        public @NonNull Analytics withGameEngineVersion(@Nullable String version) {
            // Keeps the current engine name and replaces only the version.
            return new Analytics(gameEngine, version);
        }



        /**
         * @see #toString(String)
         */
        @Override
        public @NonNull String toString() {
            return toString("\n  -> ");
        }


        public @NonNull String toString(
                @NonNull String delimeter
        ) {
            // Null values are concatenated directly and print as "null", unlike the placeholders
            // used by the other sections.
            return reduceToString(
                    List.of(
                            "GameEngine: " + gameEngine,
                            "GameEngineVersion: " + gameEngineVersion
                    ), delimeter
            );
        }



        @NonNull
        public static Analytics getDefault() {
            // Shared instance with both fields null.
            return Holder.instance;
        }



        /**
         * Package-private, so code outside this package starts from getDefault and uses the
         * with-methods.
         */
        Analytics(
                @Nullable String gameEngine,
                @Nullable String gameEngineVersion
        ) {
            this.gameEngine = gameEngine;
            this.gameEngineVersion = gameEngineVersion;
        }



        private static final class Holder {

            public static final @NonNull Analytics instance = new Analytics(null, null);
        }
    }
}
