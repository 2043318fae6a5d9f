package com.garvarex.saul.mundomanga3.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class GeneralUtils {

    public static void showToast(Context context, int stringRes) {
        showToast(context, stringRes, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, int stringRes, int duration) {
        Toast.makeText(context, stringRes, duration).show();
    }

    /**
     * Opens the url with whatever app handles it (browser, store, chat).
     */
    public static void goToLink(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The mailto: data keeps the chooser to mail apps; the address goes in EXTRA_EMAIL.
     */
    public static Intent createEmailMessage(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static void sendMail(Context context, Intent emailIntent) {
        context.startActivity(Intent.createChooser(emailIntent, null));
    }
}
