/*
 * Static helpers that start activities from a Context: the email client, the dialer, another
 * installed app or its market page, and the warn and sign-in screens. Only ringUp, launchNativeApp
 * and launchWarnFunc add FLAG_ACTIVITY_NEW_TASK, so the others may need an Activity context.
 */
package com.dravevo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fsck.k9.activity.Accounts;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.activity.SignInActivity;
import com.dravevo.ui.activity.WarnActivity;

public class YspProtocolUtils {

  public static void openEmailClient(Context context, String url) {
    // When the key was never written, the built-in Accounts screen is skipped and the mailto URL
    // goes to whatever app handles ACTION_SENDTO, with an empty subject and body.
    boolean emailAvailable = YspPreferences.getInstance().getSharedPreferences().getBoolean("email_available", false);
    if (emailAvailable) {
      openNativeEmail(context);
    } else {
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      intent.setData(Uri.parse(url));
      intent.putExtra(Intent.EXTRA_SUBJECT, "");
      intent.putExtra(Intent.EXTRA_TEXT, "");
      context.startActivity(intent);
    }
  }

  public static void openNativeEmail(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, Accounts.class);
    context.startActivity(intent);
  }

    public static void ringUp(Context context, String phoneStr) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_DIAL);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The string is parsed as given, so it should already carry the tel: scheme, like the links
    // H5WebViewClient passes on.
    Uri uri = Uri.parse(phoneStr);
    intent.setData(uri);
    context.startActivity(intent);
  }

  public static void launchNativeApp(Context context, String packageName) {
    // A null launch intent means the package is not installed or has no launcher activity, and the
    // market details page for that package id is opened instead.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=" + packageName));
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void launchWarnFunc(Context context) {
    Intent intent = new Intent();
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.setClass(context, WarnActivity.class);
    context.startActivity(intent);
  }

  public static void launchSignIn(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, SignInActivity.class);
    context.startActivity(intent);

  }
}
