/*
 * Keeps the config's ad units in the "units" table of the given helper's database, one row per
 * unit holding its id and a 1 or 0 reward flag. saveUnits swaps the whole set at once, and
 * findAdUnit reads one unit back by id, rebuilding the flag from the stored integer.
 */
package com.dallero.sdk.data.local.store.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.data.model.AdUnit;

import java.util.List;

/**
 * The ad units of the token's config, in the store's units table.
 */
public class AdUnitRepository {
    private final SQLiteOpenHelper helper;

    public AdUnitRepository(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Replaces the stored units with those of a newly arrived config. */
    public void saveUnits(List<AdUnit> units) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and all the inserts run in one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the old units stay
        // whole. An empty list leaves the table empty.
        db.beginTransaction();
        try {
            db.delete("units", null, null);
            for (AdUnit unit : units) {
                ContentValues values = new ContentValues();
                values.put("id", unit.getId());
                values.put("rewarded", unit.isRewarded() ? 1 : 0);
                db.insert("units", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The unit with this id, or null when the config had none. */
    public AdUnit findAdUnit(String id) {
        Cursor cursor = helper.getReadableDatabase().query("units", new String[]{"rewarded"},
                "id = ?", new String[]{id}, null, null, null);
        try {
            // Only the first matching row counts, and no row gives null. A stored 1 reads as
            // rewarded; any other value reads as not rewarded.
            return cursor.moveToFirst() ? new AdUnit(id, cursor.getInt(0) == 1) : null;
        } finally {
            cursor.close();
        }
    }
}
