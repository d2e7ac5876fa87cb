/*
 * Checks that WebUtils.openUrl appends its query parameters to the URL, starts a view intent with
 * the result, and reports through the success callback. The error callback throws, so any reported
 * error fails the test.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest extends BillingTestBase {
    @Test
    public void openUrlOpensTheUrlWithItsQueryAndReturnsTheQueryResult() {
        final List<WebUtils.QueryResult> results = new ArrayList<>();
        // QueryParam.create returns an Either, and getRight takes the accepted parameter.
        WebUtils.openUrl(activity, "https://shop.example/offer",
                Collections.singletonList(WebUtils.QueryParam.create("id", "42").getRight()),
                results::add, error -> { throw new AssertionError(error.toString()); });
        driver.runUntil(() -> !results.isEmpty(), TIMEOUT_MS);
        // For this call the success callback receives null as its QueryResult.
        assertNull(results.get(0));

        // The intent is read from the application's shadow, where Robolectric records the
        // activities started.
        final Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/offer?id=42", browser.getDataString());
    }
}
