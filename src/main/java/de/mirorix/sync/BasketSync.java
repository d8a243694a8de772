/*
 * Adapts the generic sync flow of BaseSync to basket rows by supplying the basket provider URI and
 * column set, creating BasketItem objects, and mapping the id columns between items, ContentValues
 * and Cursor rows. The SyncItem overrides only cast and delegate to the typed helpers.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class BasketSync extends BaseSync {
    public BasketSync(Context context) {
        super(context);
    }

    @Override
    protected String getContentUri() {
        return "content://de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider/basket";
    }

    @Override
    protected String[] getColumns() {
        return SyncColumns.BasketColumns.PROJECTION;
    }

    protected BasketItem createBasket() {
        return new BasketItem();
    }

    @Override
    protected SyncItem newItem() {
        return createBasket();
    }

    protected ContentValues toContentValues(BasketItem basket) {
        final ContentValues values = super.toContentValues(basket);
        // Only content_ids is written back; the new and removed id lists are read from the cursor
        // but not put into the values.
        values.put("content_ids", basket.getContentIds());
        return values;
    }

    @Override
    protected ContentValues toContentValues(SyncItem basket) {
        return toContentValues((BasketItem) basket);
    }

    protected BasketItem readBasket(Cursor cursor) {
        // The cast assumes the base reader returns a BasketItem, and all three id columns must be
        // in the cursor or getColumnIndexOrThrow throws IllegalArgumentException.
        final BasketItem basket = (BasketItem) super.fromCursor(cursor);
        basket.setContentIds(cursor
                .getString(cursor.getColumnIndexOrThrow("content_ids")));
        basket.setNewContentIds(cursor
                .getString(cursor.getColumnIndexOrThrow("new_content_ids")));
        basket.setRemovedContentIds(cursor
                .getString(cursor
                        .getColumnIndexOrThrow("removed_content_ids")));

        return basket;
    }

    @Override
    protected SyncItem fromCursor(Cursor cursor) {
        return readBasket(cursor);
    }
}
