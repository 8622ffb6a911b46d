package io.mimi.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.mimi.music.R;

/**
 * Intents that open the e-mail app with the feedback or the legal address.
 */
public final class EmailUtils {

    private EmailUtils() {
    }

    /**
     * E-mail to the feedback address.
     */
    public static Intent getFeedbackEmailIntent(Context context) {
        return getEmailIntent(context.getString(R.string.email_feedback));
    }

    /**
     * E-mail to the legal address.
     */
    public static Intent getLegalEmailIntent(Context context) {
        return getEmailIntent(context.getString(R.string.email_legal));
    }

    /**
     * New task, so it also starts from the application context.
     */
    private static Intent getEmailIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
