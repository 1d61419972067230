package com.calvetia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Hands out a provider's cursor as a device's ContentResolver does: wrapped in a CursorWrapper
 * (CursorWrapperInner on Android). Robolectric's resolver returns the provider's own cursor, which
 * the lists' casts to CursorWrapper (TaskListFragment, TaskExecLogListFragment) would refuse.
 * Registered for all tests in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowDeviceContentResolver extends ShadowContentResolver {

    /**
     * The default resolver returns the provider's cursor, which is then wrapped here.
     */
    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        // A null result stays null, so only a real cursor is ever wrapped.
        return cursor == null ? null : new CursorWrapper(cursor);
    }
}
