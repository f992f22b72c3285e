package com.zennetia.interfaces;

import android.content.ContentValues;

/**
 * A domain model stored in the provider: its row as ContentValues.
 */
public interface ICursorEntity {

    ContentValues toContentValues();
}
