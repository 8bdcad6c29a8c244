package stubhost;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Stand-in for the phone's contacts provider inside the host (Robolectric has none): the provider the
 * system resolves ContactsContract.AUTHORITY to, for every run ({@link ShadowContactsPackage}, registered in
 * src/test/resources/robolectric.properties). It starts with the phone's own contacts (the contact.* lines
 * of stubs/device.properties) and keeps the raw contacts and data rows the app inserts (a StructuredName's
 * display name, a Phone's number and type, each linked to its raw contact by RAW_CONTACT_ID). It answers
 * queries of the phone numbers (Phone.CONTENT_URI, or one row by its id) with the columns asked for, all rows
 * or those of a `column = ?` selection. Reading needs READ_CONTACTS, writing WRITE_CONTACTS, as on a phone.
 * A Robolectric reset (after each test) drops it; the next test's phone starts with its own contacts again.
 */
public final class PhoneContacts extends ContentProvider {
    private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, PHONE = 4;
    private static final UriMatcher uris = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Pattern COLUMN_IS = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

    static {
        uris.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        uris.addURI(ContactsContract.AUTHORITY, "data", DATA);
        uris.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        uris.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE);
    }

    private final Map<Long, ContentValues> rawContacts = new LinkedHashMap<>();
    private final Map<Long, ContentValues> data = new LinkedHashMap<>();
    private long lastRawContact, lastData;

    @Override
    public synchronized boolean onCreate() {
        for (DeviceSettings.Contact contact : DeviceSettings.contacts()) {
            long raw = addRawContact();
            ContentValues name = new ContentValues();
            name.put(StructuredName.DISPLAY_NAME, contact.name);
            String[] lastFirst = contact.alternativeName.split(", ", 2);
            if (lastFirst.length == 2) {
                name.put(StructuredName.FAMILY_NAME, lastFirst[0]);
                name.put(StructuredName.GIVEN_NAME, lastFirst[1]);
            }
            addData(raw, StructuredName.CONTENT_ITEM_TYPE, name);
            ContentValues phone = new ContentValues();
            phone.put(Phone.NUMBER, contact.number);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            addData(raw, Phone.CONTENT_ITEM_TYPE, phone);
        }
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        permission(Manifest.permission.WRITE_CONTACTS);
        switch (uris.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, addRawContact());
            case DATA:
                Long raw = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                if (raw == null || !rawContacts.containsKey(raw)) throw new IllegalArgumentException("raw_contact_id is required and must name a raw contact");
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, addData(raw, values.getAsString(ContactsContract.Data.MIMETYPE), values));
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    private long addRawContact() {
        rawContacts.put(++lastRawContact, new ContentValues());
        return lastRawContact;
    }

    /** A data row of the raw contact; a structured name given only as a display name is split into given and family name. */
    private long addData(long raw, String mimetype, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        row.put(ContactsContract.Data.MIMETYPE, mimetype);
        String display = row.getAsString(StructuredName.DISPLAY_NAME);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && !row.containsKey(StructuredName.FAMILY_NAME) && display != null && display.trim().contains(" ")) {
            int cut = display.trim().lastIndexOf(' ');
            row.put(StructuredName.GIVEN_NAME, display.trim().substring(0, cut).trim());
            row.put(StructuredName.FAMILY_NAME, display.trim().substring(cut + 1));
        }
        data.put(++lastData, row);
        return lastData;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        permission(Manifest.permission.READ_CONTACTS);
        int match = uris.match(uri);
        if (match != PHONES && match != PHONE) throw new UnsupportedOperationException("Unknown uri: " + uri);
        Matcher where = selection == null ? null : COLUMN_IS.matcher(selection);
        if (where != null && (!where.matches() || selectionArgs == null || selectionArgs.length != 1)) throw new IllegalArgumentException("The host's contacts answer only a `column = ?` selection: " + selection);
        if (projection == null) projection = new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.DISPLAY_NAME_ALTERNATIVE, Phone.PHOTO_THUMBNAIL_URI, Phone.NUMBER, Phone.TYPE};
        MatrixCursor cursor = new MatrixCursor(projection);
        // sortOrder is ignored and rows come in the order they were added, where the phone's
        // provider sorts them by it.
        for (Map.Entry<Long, ContentValues> entry : data.entrySet()) {
            if (!Phone.CONTENT_ITEM_TYPE.equals(entry.getValue().getAsString(ContactsContract.Data.MIMETYPE))) continue;
            if (match == PHONE && entry.getKey() != ContentUris.parseId(uri)) continue;
            Map<String, Object> row = phoneRow(entry.getKey(), entry.getValue());
            if (where != null && !String.valueOf(column(row, where.group(1))).equals(selectionArgs[0])) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = column(row, projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /** A phone number as the Phone table shows it: with its contact's names. */
    private Map<String, Object> phoneRow(long id, ContentValues phone) {
        ContentValues name = new ContentValues();
        for (ContentValues row : data.values()) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                    && row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID).equals(phone.getAsLong(ContactsContract.Data.RAW_CONTACT_ID))) name = row;
        }
        String given = name.getAsString(StructuredName.GIVEN_NAME), family = name.getAsString(StructuredName.FAMILY_NAME);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(Phone._ID, id);
        row.put(Phone.RAW_CONTACT_ID, phone.get(ContactsContract.Data.RAW_CONTACT_ID));
        row.put(Phone.DISPLAY_NAME, name.getAsString(StructuredName.DISPLAY_NAME));
        row.put(Phone.DISPLAY_NAME_ALTERNATIVE, given != null && family != null ? family + ", " + given : name.getAsString(StructuredName.DISPLAY_NAME));
        row.put(Phone.PHOTO_THUMBNAIL_URI, null);
        row.put(Phone.NUMBER, phone.get(Phone.NUMBER));
        row.put(Phone.TYPE, phone.get(Phone.TYPE));
        return row;
    }

    private static Object column(Map<String, Object> row, String column) {
        if (!row.containsKey(column)) throw new IllegalArgumentException("Invalid column " + column);
        return row.get(column);
    }

    private void permission(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("The phone's contacts need " + permission);
        }
    }

    @Override
    public String getType(Uri uri) {
        return uris.match(uri) == PHONE ? Phone.CONTENT_ITEM_TYPE : uris.match(uri) == PHONES ? Phone.CONTENT_TYPE : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The phone's contacts provider updates the matching rows (and, below, deletes them). This
        // one refuses both.
        throw new UnsupportedOperationException("The app updates no contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app deletes no contacts");
    }

    /** The system's package manager: the contacts authority resolves to this provider, as it does to a phone's contacts app. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ShadowContactsPackage extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected ProviderInfo resolveContentProvider(String name, int flags) {
            if (!ContactsContract.AUTHORITY.equals(name)) return super.resolveContentProvider(name, flags);
            ProviderInfo info = new ProviderInfo();
            info.authority = name;
            info.name = PhoneContacts.class.getName();
            info.packageName = "host.contacts";
            info.readPermission = Manifest.permission.READ_CONTACTS;
            info.writePermission = Manifest.permission.WRITE_CONTACTS;
            info.exported = true;
            return info;
        }
    }
}
