/*
 * One shared instance takes a Request that bundles the activity, URL, orientation and splash
 * screen settings, and launch turns that request into an intent. The splash settings go into a
 * Bundle under the androidx splash screen parameter keys. With a session, the trusted web activity
 * builder binds the intent to that session. Without one, a custom tabs intent is used instead and
 * carries the URI as its data. Either intent is then passed to CustomTrustedWebActivityIntent's
 * launchTrustedWebActivity, together with the calling activity.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;
import androidx.browser.trusted.splashscreens.SplashScreenParamKey;
import androidx.browser.trusted.splashscreens.SplashScreenVersion;
import androidx.core.content.ContextCompat;

import java.util.Collections;

/**
 * Opens a URL in a trusted web activity of the browser that the session belongs to, behind a splash
 * screen, or in a custom tab when there is no session.
 */
final class CustomTrustedWebActivity {
    /**
     * The instance holds no state, because launch reads all of its input from the Request, so
     * every caller can share this one instance.
     */
    private static final CustomTrustedWebActivity instance = new CustomTrustedWebActivity();

    static CustomTrustedWebActivity getInstance() {
        return instance;
    }

    /**
     * Everything one launch needs. The activity is used both to resolve the background colour
     * resource and to start the intent.
     */
    static final class Request {
        final Activity activity;
        final String url;
        /** One of androidx.browser.trusted.ScreenOrientation. */
        final int screenOrientation;
        final SplashScreen splashScreen;

        Request(Activity activity, String url, int screenOrientation, SplashScreen splashScreen) {
            this.activity = activity;
            this.url = url;
            this.screenOrientation = screenOrientation;
            this.splashScreen = splashScreen;
        }
    }

    static final class SplashScreen {
        final CustomTrustedWebActivityImageRef image;
        final ImageView.ScaleType scaleType;
        /**
         * A colour resource id, not a colour value. launch resolves it against the request's
         * activity.
         */
        final @ColorRes int backgroundColorId;
        final int fadeOutDurationMillis;

        SplashScreen(CustomTrustedWebActivityImageRef image, ImageView.ScaleType scaleType, @ColorRes int backgroundColorId, int fadeOutDurationMillis) {
            this.image = image;
            this.scaleType = scaleType;
            this.backgroundColorId = backgroundColorId;
            this.fadeOutDurationMillis = fadeOutDurationMillis;
        }
    }

    void launch(final Request request, @Nullable final CustomTabsSession session) {
        final Activity activity = request.activity;
        final Uri uri = Uri.parse(request.url);
        final Bundle splashScreenParams = new Bundle();
        splashScreenParams.putString(SplashScreenParamKey.KEY_VERSION, SplashScreenVersion.V1);
        // The resource id is turned into an actual colour int here, because the bundle carries the
        // colour value rather than a resource id of this app.
        splashScreenParams.putInt(SplashScreenParamKey.KEY_BACKGROUND_COLOR, ContextCompat.getColor(activity, request.splashScreen.backgroundColorId));
        // The scale type travels as its position in the ImageView.ScaleType enum, so whatever
        // reads this key has to map positions in the same enum order.
        splashScreenParams.putInt(SplashScreenParamKey.KEY_SCALE_TYPE, request.splashScreen.scaleType.ordinal());
        splashScreenParams.putInt(SplashScreenParamKey.KEY_FADE_OUT_DURATION_MS, request.splashScreen.fadeOutDurationMillis);
        final TrustedWebActivityIntentBuilder builder = new TrustedWebActivityIntentBuilder(uri)
                .setScreenOrientation(request.screenOrientation)
                .setSplashScreenParams(splashScreenParams);
        // The session decides the path: a trusted web activity tied to that session's browser, or
        // else a plain custom tab. The URI is set as the custom tab intent's data here so that the
        // intent opens it.
        final Intent intent = session != null
                ? builder.build(session).getIntent()
                : builder.buildCustomTabsIntent().intent.setData(uri);
        Logger.debug("[CustomTrustedWebActivity] Launching " + (session != null ? "a trusted web activity" : "a custom tab") + " for " + uri);
        new CustomTrustedWebActivityIntent(intent, Collections.emptyList()).launchTrustedWebActivity(activity);
    }
}
