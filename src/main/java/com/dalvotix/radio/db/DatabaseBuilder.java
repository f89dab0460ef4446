package com.dalvotix.radio.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Simple builder interface for Database Type building.
 */

public abstract class DatabaseBuilder<T> {

    /**
     * Builds a <T> from a Cursor object.
     *
     * @param cursor
     *            Currently pointing to the object to build.
     * @return <T>
     */
    public abstract T build(Cursor cursor);

    /**
     * Builds a ContentValues structure from an <T> object.
     *
     * @param item
     *            The T to deconstruct.
     * @return ContentValues
     */
    public abstract ContentValues deconstruct(T item);
}
