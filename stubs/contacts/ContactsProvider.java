package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It keeps what a caller inserts in an in-memory database and answers only the queries that
 * the app makes: contacts (with the caller's selection and order), a contact by id or by lookup
 * key, a contact's photo, and data rows (phone numbers, e-mail addresses) by contact id and MIME
 * type. has_phone_number is derived from the phone rows, as the phone's provider does.
 * Register it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int CONTACT_LOOKUP = 3;
    private static final int CONTACT_LOOKUP_ID = 4;
    private static final int CONTACT_PHOTO = 5;
    private static final int DATA = 6;
    private static final int EMAILS = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", CONTACT_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
    }

    /** The contacts as the app reads them, with has_phone_number counted from the data rows. */
    private static final String CONTACTS_VIEW = "(SELECT c.*, EXISTS (SELECT 1 FROM data d WHERE d.contact_id = c._id"
            + " AND d.mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts c)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " lookup TEXT, photo_id INTEGER, in_visible_group INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, is_primary INTEGER DEFAULT 0, data15 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query(CONTACTS_VIEW, projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_ID:
                return db.query(CONTACTS_VIEW, projection, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null, null);
            case CONTACT_LOOKUP:
            case CONTACT_LOOKUP_ID:
                return db.query(CONTACTS_VIEW, projection, "lookup = ?", new String[] {uri.getPathSegments().get(2)}, null, null, null);
            case CONTACT_PHOTO:
                return db.query("data", projection, "contact_id = ? AND mimetype = ?",
                        new String[] {uri.getPathSegments().get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null, null, null);
            case DATA:
            case EMAILS:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = MATCHER.match(uri) == CONTACTS ? "contacts" : "data";
        long id = helper.getWritableDatabase().insert(table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is returned, unlike the phone's provider, which updates the
        // matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 is returned, unlike the phone's provider, which removes the
        // matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the phone's provider, which returns the MIME type of
        // contacts and data URIs.
        return null;
    }
}
