/*
 * Exposes the tours held in a TourStore through the ContentProvider interface, building result
 * cursors in memory rather than querying a database. A UriMatcher maps the path tour to code 1 and
 * tour/<id> to code 2. Each public entry point switches on that code, hands off to a private
 * helper, and throws a RuntimeException for any other URI. Rows are built by tourToRow from the
 * requested columns, and writes copy the four keys title, local_id, web_id and sync_state between
 * ContentValues and Tour objects.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.outdooractive.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyToursContentProvider extends ContentProvider {

    /**
     * Created in onCreate and used by the query, insert, update and delete helpers.
     */
    private TourStore store;

    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 1 is the tour collection. Code 2 is a single tour whose id is the second path
        // segment, where * matches any one segment.
        URI_MATCHER.addURI("de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider", "tour", 1);
        URI_MATCHER.addURI("de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider", "tour/*", 2);
    }

    @Override
    public boolean onCreate() {
        store = new TourStore(getContext());

        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection falls back to the full tour column set, so MatrixCursor always gets a
        // column list.
        if (projection == null) {
            projection = SyncColumns.TourColumns.PROJECTION;
        }
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                // The selection string is used as a plain state filter (planned, recorded, or null
                // for both), not as SQL. selectionArgs and sortOrder are ignored.
                return queryTours(projection, selection);
            }
            case 2: {
                return queryTour(projection, parseTourPath(uri).first);
            }
            default:
                throw unsupportedUri(uri);
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider.tour";
            case 2:
                return "vnd.android.cursor.item/vnd.de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider.tour";
            default:
                throw unsupportedUri(uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case 1: {
                return Uri.parse("content://de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider/tour/" + insertTour(values));
            }
            default:
                throw unsupportedUri(uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return deleteTours(selection);
            case 2:
                return deleteTour(parseTourPath(uri).first);
            default:
                throw unsupportedUri(uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Parsing happens before matching, so a collection URI parses to an empty id, but only
        // code 2 goes on to update.
        Pair<String, String> parsed = parseTourPath(uri);
        switch (URI_MATCHER.match(uri)) {
            case 2:
                return updateTour(parsed.first, values) ? 1 : 0;
            default:
                throw unsupportedUri(uri);
        }
    }

    private RuntimeException unsupportedUri(Uri uri) {
        return new RuntimeException("URI not supported by my tours content provider. " + (uri == null ? "URI is null" : uri.toString()));
    }

    private Cursor queryTours(String[] projection, String state) {
        final List<Tour> tours = new ArrayList<>();
        // A null state returns both lists, and any state other than planned or recorded returns an
        // empty cursor.
        if (state == null || state.equals("planned")) {
            tours.addAll(store.getPlannedTours());
        }
        if (state == null || state.equals("recorded")) {
            tours.addAll(store.getRecordedTours());
        }

        final MatrixCursor cursor = new MatrixCursor(projection);
        for (final Tour tour : tours) {
            cursor.addRow(tourToRow(projection, tour));
        }
        return cursor;
    }

    private Cursor queryTour(String[] projection, String id) {
        final MatrixCursor cursor = new MatrixCursor(projection);

        // Every stored id is scanned and compared with both the local and the web id, so one id
        // string can return several rows.
        for (final String tourId : store.getTourIds()) {
            final Tour tour = store.getTour(tourId);
            if (tour != null && (StringUtils.equals(tour.getLocalId(), id) || StringUtils.equals(tour.getWebId(), id))) {
                cursor.addRow(tourToRow(projection, tour));
            }
        }

        return cursor;
    }

    private String insertTour(final ContentValues values) {
        final Tour tour = new Tour();

        if (values.containsKey("title")) {
            tour.setTitle(values.getAsString("title"));
        }
        if (values.containsKey("local_id")) {
            tour.setLocalId(values.getAsString("local_id"));
        }
        if (values.containsKey("web_id")) {
            tour.setWebId(values.getAsString("web_id"));
        }
        if (values.containsKey("sync_state")) {
            tour.setSyncState(values.getAsString("sync_state"));
        }

        // Keys absent from values keep the Tour defaults. The string returned by addTour becomes
        // the last segment of the URI that insert returns.
        return store.addTour(tour);
    }

    private boolean updateTour(String id, final ContentValues values) {
        final Tour tour = store.getTour(id);
        if (tour != null) {
            if (values.containsKey("title")) {
                tour.setTitle(values.getAsString("title"));
            }
            if (values.containsKey("local_id")) {
                tour.setLocalId(values.getAsString("local_id"));
            }
            if (values.containsKey("web_id")) {
                tour.setWebId(values.getAsString("web_id"));
            }
            if (values.containsKey("sync_state")) {
                tour.setSyncState(values.getAsString("sync_state"));
            }

            // Keys missing from values leave the stored fields unchanged, and the whole tour is
            // then written back.
            store.saveTour(tour);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only when the selection is "synchronized" are tours removed, and then only those whose own
     * state is "synchronized". The count returned is the number removed.
     */
    private int deleteTours(String syncState) {
        final Set<String> tourIds = store.getTourIds();
        int removed = 0;
        if ("synchronized".equals(syncState)) {
            for (final String tourId : tourIds) {
                final Tour tour = store.getTour(tourId);
                if (tour != null && "synchronized".equals(tour.getSyncState())) {
                    store.removeTour(tourId);
                    removed++;
                }
            }
        }

        return removed;
    }

    private int deleteTour(String id) {
        return store.removeTour(id) ? 1 : 0;
    }

    private Object[] tourToRow(String[] projection, Tour tour) {
        final Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // A column name this switch does not know leaves a null cell in the row instead of
            // raising an error.
            switch (projection[i]) {
                case "title": {
                    row[i] = tour.getTitle();
                    break;
                }
                case "local_id": {
                    row[i] = tour.getLocalId();
                    break;
                }
                case "web_id": {
                    row[i] = tour.getWebId();
                    break;
                }
                case "sync_state": {
                    row[i] = tour.getSyncState();
                    break;
                }
            }
        }
        return row;
    }

    private static Pair<String, String> parseTourPath(Uri uri) {
        final List<String> segments = uri.getPathSegments();
        // Example: path tour/42 gives segments [tour, 42], so the id is 42. The state comes from a
        // fourth segment, which neither registered pattern has, so it is empty.
        final String id = segments.size() > 1 ? segments.get(1) : "";
        final String state = segments.size() > 3 ? segments.get(3) : "";
        return new Pair<>(id, state);
    }
}
