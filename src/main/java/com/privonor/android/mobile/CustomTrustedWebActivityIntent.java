/*
 * Holds a launch intent and the file URIs it shares; launching first grants the intent's target
 * package read access on each URI, then starts the activity through ContextCompat. getIntent hands
 * back the intent without granting anything.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.util.List;

public final class CustomTrustedWebActivityIntent {

  private final Intent intent;

  private final List<Uri> sharedFileUris;

  public CustomTrustedWebActivityIntent(
      final Intent intent,
      final List<Uri> sharedFileUris
  ) {
    this.intent = intent;
    this.sharedFileUris = sharedFileUris;
  }

  // Grants the target package read access to the shared files before launching it
  public void launchTrustedWebActivity(final Context context) {
    grantUriPermissionToProvider(context);
    ContextCompat.startActivity(context, intent, /* options= */ null);
  }

  private void grantUriPermissionToProvider(final Context context) {
    // An empty list grants nothing, and the activity still launches.
    for (Uri uri : sharedFileUris) {
      context.grantUriPermission(
          intent.getPackage(),
          uri,
          Intent.FLAG_GRANT_READ_URI_PERMISSION
      );
    }
  }

  public Intent getIntent() {
    return intent;
  }
}
