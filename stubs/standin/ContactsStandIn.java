/*
 * Stand-in: replaces the phone's contacts (the ContactsContract provider). Answers query() on
 * ContactsContract.CommonDataKinds.Phone.CONTENT_URI with the rows of stubs/contacts.json
 * (System property "standin.contacts"). Tests register it with
 * Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class ContactsStandIn extends ContentProvider {

    private static final String[] COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_URI};

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection, its arguments and the sort order are ignored, so every row of the file comes back
     * in file order; the contacts provider filters and sorts.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other URI gives null here, where the provider also serves contacts, raw contacts and
        // more.
        if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            return null;
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String file = System.getProperty("standin.contacts", "stubs/contacts.json");
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            int row = 0;
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("contacts")) {
                JsonObject contact = e.getAsJsonObject();
                row++;
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = value(columns[i], row, contact);
                }
                cursor.addRow(values);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return cursor;
    }

    private static Object value(String column, int row, JsonObject contact) {
        switch (column) {
            case Phone._ID:
                return row;
            case Phone.CONTACT_ID:
                return contact.get("id").getAsLong();
            case Phone.DISPLAY_NAME:
                return contact.get("name").getAsString();
            case Phone.NUMBER:
                return contact.get("number").getAsString();
            case Phone.TYPE:
                String type = contact.get("type").getAsString();
                return type.equals("mobile") ? Phone.TYPE_MOBILE : type.equals("work") ? Phone.TYPE_WORK : Phone.TYPE_HOME;
            // PHOTO_URI and every other unhandled column are always null.
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
