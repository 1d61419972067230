/*
 * Stands in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil, the sign-in
 * that google-api-client-android's GoogleAccountCredential calls. The stand-in signs in only
 * accounts that the device's AccountManager holds as Google accounts, and refuses others; the
 * token it hands out is derived from the account and the scope.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                // Same account and scope always yield one name-based UUID, never a server-issued
                // token.
                return UUID.nameUUIDFromBytes(
                        (accountName + "\n" + scope).getBytes(StandardCharsets.UTF_8)).toString();
            }
        }
        throw new GoogleAuthException("No Google account " + accountName + " on this device.");
    }

    /** Tokens are derived, not stored, so there is nothing to forget. */
    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
    }
}
