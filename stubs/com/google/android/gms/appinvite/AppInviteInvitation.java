/*
 * Stands in for Google Play services' com.google.android.gms.appinvite.AppInviteInvitation (App
 * Invites, shut down in 2020). Without the invitation service, the invitation is an ordinary
 * share intent: the message and the deep link as text, the subject, and the e-mail HTML with its
 * invitation-link placeholder filled with the deep link.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    public static final class IntentBuilder {
        private final CharSequence mTitle;
        private CharSequence mMessage;
        private Uri mDeepLink;
        private String mEmailHtmlContent;
        private String mEmailSubject;

        public IntentBuilder(CharSequence title) {
            mTitle = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            mDeepLink = deepLink;
            return this;
        }

        /** There is no analytics service behind the stand-in. */
        public IntentBuilder setGoogleAnalyticsTrackingId(String trackingId) {
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            mEmailHtmlContent = htmlContent;
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            mEmailSubject = subject;
            return this;
        }

        /**
         * Needs setEmailHtmlContent first, or replace throws NullPointerException; an unset
         * message or link shows as the text "null".
         */
        public Intent build() {
            return new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TITLE, mTitle)
                    .putExtra(Intent.EXTRA_SUBJECT, mEmailSubject)
                    .putExtra(Intent.EXTRA_TEXT, mMessage + "\n" + mDeepLink)
                    .putExtra(Intent.EXTRA_HTML_TEXT, mEmailHtmlContent.replace(
                            "%%APPINVITE_LINK_PLACEHOLDER%%", String.valueOf(mDeepLink)));
        }
    }
}
