/*
 * Starts share and email intents using values from the AppConfig singleton. share builds a
 * plain-text ACTION_SEND intent whose text is the configured message, optionally followed by a
 * store link. contactUs builds a mailto intent. Both open through a system chooser.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.support.core.AppConfig;

public final class ShareHelper {

    public static void share(Activity activity) {
        AppConfig appConfig = AppConfig.getInstance();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String message = appConfig.message;
        // Append the store link for the app when both a package name and a message are set
        if (!TextUtils.isEmpty(appConfig.packageName) && !TextUtils.isEmpty(message)) {
            if (appConfig.store != null) {
                // Store values other than GOOGLE and AMAZON leave the message unchanged.
                switch (appConfig.store) {
                    case GOOGLE:
                        // The link is appended with no separator, so the message itself must end
                        // with any space or newline wanted before the link.
                        message += "https://play.google.com/store/apps/details?id=" + appConfig.packageName;
                        break;
                    case AMAZON:
                        message += "https://www.amazon.com/gp/mas/dl/android?p=" + appConfig.packageName;
                        break;
                }
            }
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(sendIntent, appConfig.chooserTitle));
    }

    /**
     * Opens an email to the support address with the support subject, through a chooser.
     */
    public static void contactUs(Activity activity) {
        AppConfig appConfig = AppConfig.getInstance();
        // The address goes both into the mailto URI and into EXTRA_EMAIL, so apps that read either
        // one receive the recipient.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + appConfig.emailAddress));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{appConfig.emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appConfig.emailSubject);
        activity.startActivity(Intent.createChooser(emailIntent, null));
    }
}
