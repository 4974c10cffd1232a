/*
 * Reads and writes the device's contacts through the Android contacts provider and turns the rows
 * into ContactsItem or ContactEntry objects. A lookup by phone number has three steps: a filtered
 * phone query gives a contact id, the Data table maps that to a raw contact id, and a
 * per-raw-contact load builds the result. List loads read every phone row, sorted by the primary
 * sort key. The value stored as an item's contact id is a raw contact id, and the update, delete,
 * photo and batch-insert code relies on that. Writes go through ContentProviderOperation batches
 * or direct inserts, and avatars are encoded as PNG or JPEG.
 */
package com.evvivex.elnevex.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvivex.elnevex.provider.ProviderUris;
import com.evvivex.elnevex.sms.ContactEntry;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance serves the app. Every query and write goes through the content resolver of
 * the Context it was created with.
 */
public class ContactsManager {

    private static final String[] FULL_PROJECTION = new String[]{
            Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
            Phone.RAW_CONTACT_ID, Phone.CONTACT_ID,
            Phone.LOOKUP_KEY, Phone.PHONETIC_NAME,
            Phone.SORT_KEY_PRIMARY, Phone.PHOTO_ID
    };

    /**
     * The order of these columns matters. getContactInfoByRawId and loadContactByRawId read them
     * by position, so reordering or inserting a column changes which values land in name, number,
     * raw id and photo id.
     */
    private static final String[] PHONE_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER,
            Phone.RAW_CONTACT_ID, Phone.PHOTO_ID
    };

    private Context context;
    /**
     * Created lazily by getInstance and kept for the life of the process together with its
     * Context.
     */
    private static ContactsManager instance;
    /**
     * Only loadContacts reads this. When it is null, the list that loadContacts builds is thrown
     * away.
     */
    private ContactsCallback callback;

    private ContactsManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is stored. Later calls return the existing
     * instance and ignore their argument.
     */
    public static ContactsManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsManager(context);
        }
        return instance;
    }

    public void setCallback(ContactsCallback callback) {
        this.callback = callback;
    }

    /**
     * Same as findContactByPhoneWithPhoto with avatar loading on.
     */
    public ContactsItem findContactByPhone(String phoneStr) {
        return findContactByPhoneWithPhoto(phoneStr, true);
    }

    /**
     * The number is URI-encoded into the phone filter URI, and only the first matching row's
     * CONTACT_ID is used. The first Data row for that contact then gives the raw contact id. If no
     * phone matches, no Data row exists, or a query fails, the method returns null.
     */
    public ContactsItem findContactByPhoneWithPhoto(String phoneStr, boolean hasAvatar) {
        Uri contactUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(phoneStr));
        String[] rid = new String[]{Phone.CONTACT_ID};
        Cursor rSet = context.getContentResolver().query(contactUri, rid, null, null, null);
        String contactId = null;
        if (rSet != null) {
            try {
                // When several contacts match the number, whichever row the provider returns first
                // wins.
                if (rSet.moveToNext())
                    contactId = rSet.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rSet != null)
                    rSet.close();
            }
        }
        String rawContactId = null;
        if (contactId != null) {
            // The contact id read from the previous query is appended straight into the selection
            // text rather than bound as an argument.
            Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID}, Data.CONTACT_ID + " = " + contactId, null, null);
            if (cursor != null) {
                try {
                    // An aggregated contact can own several raw contacts. Only the first one
                    // returned is used for loading.
                    if (cursor.moveToNext())
                        rawContactId = cursor.getString(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
        ContactsItem item = null;

        if (rawContactId != null) {
            // Returns null when the raw contact has no phone rows.
            item = loadContactByRawId(rawContactId, hasAvatar);
        }
        return item;
    }

    /**
     * Follows the same two-step lookup as findContactByPhoneWithPhoto but builds a ContactEntry
     * without an avatar. It returns null when any step finds nothing.
     */
    public ContactEntry findContactInfoByPhone(String phoneStr) {
        Uri contactUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(phoneStr));
        String[] rid = new String[]{Phone.CONTACT_ID};
        Cursor rSet = context.getContentResolver().query(contactUri, rid, null, null, null);
        String contactId = null;
        if (rSet != null) {
            try {
                if (rSet.moveToNext())
                    contactId = rSet.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rSet != null)
                    rSet.close();
            }
        }
        String rawContactId = null;
        if (contactId != null) {
            Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID}, Data.CONTACT_ID + " = " + contactId, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext())
                        rawContactId = cursor.getString(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
        ContactEntry item = null;

        if (rawContactId != null) {
            item = getContactInfoByRawId(rawContactId);
        }
        return item;
    }

    /**
     * Returns the display name of the first PhoneLookup match. It returns null for null or empty
     * input, when nothing matches, or when both providers fail.
     */
    public String getNameByPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return null;
        String result = null;
        String[] columns = {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME};
        Uri uri = null;
        Cursor cursor = null;
        try {
            uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            cursor = context.getContentResolver().query(uri, columns, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the legacy contacts provider
            try {
                // The same two-column projection is reused against the legacy URL. Index 1 below
                // must therefore hold the name in both providers.
                uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phone));
                cursor = context.getContentResolver().query(uri, columns, null, null, null);
            } catch (Exception e1) {
                e1.printStackTrace();
                cursor = null;
            }
        }
        // Column 1 is DISPLAY_NAME from the projection above. The _ID in column 0 is read for
        // nothing.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            result = cursor.getString(1);
        if (cursor != null)
            cursor.close();
        return result;
    }

    /**
     * Phone.CONTENT_URI has one row per phone number, so a contact with two numbers produces two
     * items with the same raw contact id. The result goes to the callback on the calling thread
     * rather than being returned. Exceptions from the query or from parsing are not caught here.
     */
    public void loadContacts(boolean hasAvatar) {
        ArrayList<ContactsItem> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null, Phone.SORT_KEY_PRIMARY + " ASC");
        ContactsItem item;
        // An empty or null cursor still reaches the callback below, with an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                String contactId = cursor.getString(cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
                String photoId = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_ID));
                item = new ContactsItem();
                item.setName(name);
                item.setPhone(phone);
                item.setContactId(contactId);
                // The photo id field holds the phone row's PHOTO_ID.
                // updateContact later uses it as the Data _ID of the photo row, and a null value
                // there makes it insert a new photo row.
                item.setPhotoId(photoId);
                if (photoId != null && hasAvatar)
                    item.setAvatar(loadContactPhoto(Integer.parseInt(item.getContactId())));
                contacts.add(item);
            }
        }
        if (cursor != null)
            cursor.close();
        // Runs synchronously before loadContacts returns, so the callback runs on whatever thread
        // called loadContacts.
        if (callback != null)
            callback.onContactsLoaded(contacts);
    }

    public void loadContacts() {
        loadContacts(true);
    }

    /**
     * Same rows and mapping as loadContacts, except avatars are always loaded when a photo id
     * exists and the list is returned directly. An exception part-way through is logged, and the
     * items built before it are still returned.
     */
    public List<ContactsItem> getAllContacts() {
        ArrayList<ContactsItem> contacts = new ArrayList<>();
        Cursor cursor = null;
        ContactsItem item;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null, Phone.SORT_KEY_PRIMARY + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    String contactId = cursor.getString(cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
                    String photoId = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_ID));
                    item = new ContactsItem();
                    item.setName(name);
                    item.setPhone(phone);
                    item.setContactId(contactId);
                    item.setPhotoId(photoId);
                    if (photoId != null)
                        item.setAvatar(loadContactPhoto(Integer.parseInt(item.getContactId())));
                    contacts.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contacts;
    }

    /**
     * Lightweight variant that builds ContactEntry objects with no avatar decoding. On an
     * exception it returns the entries read so far.
     */
    public ArrayList<ContactEntry> getAllContactInfos() {
        ArrayList<ContactEntry> contacts = new ArrayList<>();
        Cursor cursor = null;
        ContactEntry item;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null, Phone.SORT_KEY_PRIMARY + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    String contactId = cursor.getString(cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
                    String photoId = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_ID));
                    item = new ContactEntry();
                    item.setName(name);
                    item.setNumber(phone);
                    item.setContactId(contactId);
                    item.setPhotoId(photoId);
                    contacts.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contacts;
    }

    /**
     * Runs in two stages. First one batch updates the phone number and the structured name of the
     * raw contact stored in the item's contact id. Then, if asked, the photo row is updated,
     * deleted or inserted. It returns false if the first batch fails. Otherwise it returns false
     * only if both the second batch and its JPEG retry fail.
     */
    public boolean updateContact(ContactsItem contact, boolean updatePhoto) {
        boolean success = true;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues phoneType = new ContentValues();
        phoneType.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone());
        phoneType.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        Builder updateOperation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        updateOperation.withValues(phoneType);
        // Matches every phone row of the raw contact, so a raw contact holding several numbers
        // gets all of them set to the same value.
        updateOperation.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{contact.getContactId(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        operations.add(updateOperation.build());
        phoneType.clear();
        phoneType.put(CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName());
        // The family, given and middle name parts are written as empty strings along with the new
        // display name.
        phoneType.put(CommonDataKinds.StructuredName.FAMILY_NAME, "");
        phoneType.put(CommonDataKinds.StructuredName.GIVEN_NAME, "");
        phoneType.put(CommonDataKinds.StructuredName.MIDDLE_NAME, "");
        phoneType.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        updateOperation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        updateOperation.withValues(phoneType);
        updateOperation.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "=?"
                , new String[]{contact.getContactId(), CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        operations.add(updateOperation.build());
        AppLogger.debug("contacts", " update name :" + contact.getName() + "  update number:"
                + contact.getPhone());

        try {
            // A failure here returns at once, so no photo change is attempted after a failed name
            // or number update.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // With updatePhoto false, no photo operations are added.
        if (updatePhoto) {
            phoneType.clear();
            operations.clear();
            byte[] avatarBytes = null;
            if (contact.getAvatar() != null)
                avatarBytes = bitmapToPngBytes(contact.getAvatar());
            phoneType.put(CommonDataKinds.Photo.PHOTO, avatarBytes);
            phoneType.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            // Three cases. With a stored photo id and new bytes, the photo row is updated in place
            // by its Data _ID. With a stored photo id and no avatar, the row is deleted. With no
            // photo id, a new photo row is inserted for the raw contact.
            if (contact.getPhotoId() != null) {
                if (avatarBytes != null) {
                    updateOperation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                    updateOperation.withValues(phoneType);
                    updateOperation.withSelection(ContactsContract.Data._ID + "=?", new String[]{contact.getPhotoId()});
                    operations.add(updateOperation.build());
                } else {
                    updateOperation = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
                    updateOperation.withSelection(ContactsContract.Data._ID + "=?", new String[]{contact.getPhotoId()});
                    operations.add(updateOperation.build());
                    // The item's photo fields are cleared when the delete is queued, before the
                    // batch runs.
                    contact.setPhotoId(null);
                    contact.setAvatar(null);
                }
            } else {
                updateOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                updateOperation.withValues(phoneType);
                // The insert ties the photo row to the raw contact id held in the item's contact
                // id.
                updateOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, contact.getContactId());
                operations.add(updateOperation.build());
            }
        }
        try {
            // With updatePhoto false the list still holds the name and number updates from the
            // first stage, so this call applies them a second time.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            success = true;
        } catch (Exception e) {
            // Retry the photo as a smaller JPEG
            phoneType.clear();
            operations.clear();
            byte[] avatarBytes = null;
            if (contact.getAvatar() != null)
                avatarBytes = bitmapToJpegBytes(contact.getAvatar(), 60);
            phoneType.put(CommonDataKinds.Photo.PHOTO, avatarBytes);
            phoneType.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            if (contact.getPhotoId() != null) {
                if (avatarBytes != null) {
                    updateOperation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                    updateOperation.withValues(phoneType);
                    updateOperation.withSelection(ContactsContract.Data._ID + "=?", new String[]{contact.getPhotoId()});
                    operations.add(updateOperation.build());
                } else {
                    updateOperation = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
                    updateOperation.withSelection(ContactsContract.Data._ID + "=?", new String[]{contact.getPhotoId()});
                    operations.add(updateOperation.build());
                    contact.setPhotoId(null);
                    contact.setAvatar(null);
                }
            } else {
                updateOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                updateOperation.withValues(phoneType);
                updateOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, contact.getContactId());
                operations.add(updateOperation.build());
            }
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                success = true;
            } catch (Exception ex) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Deletes the whole raw contact named by the item's contact id, together with its data rows.
     * The id is parsed before the try block, so a null or non-numeric id throws instead of
     * returning false.
     */
    public boolean deleteContact(ContactsItem contact) {
        boolean success = true;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(contact.getContactId()))).build();
        operations.add(deleteOperation);
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e2) {
            success = false;
        }
        return success;
    }

    /**
     * Inserts an empty raw contact, then a name row, a phone row and, if an avatar is set, a PNG
     * photo row, each as a separate call. It returns the new raw contact id. On any exception it
     * shows a short toast and returns -1, and rows inserted before the failure stay in the
     * provider.
     */
    public long addContact(ContactsItem contact) {
        long rawContactId = -1;
        try {
            ContentValues values = new ContentValues();
            Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
            // parseId reads the trailing number of the returned URI. That number is the raw
            // contact id the data rows below must carry.
            rawContactId = ContentUris.parseId(rawContactUri);

            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName());
            values.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            context.getContentResolver().insert(Data.CONTENT_URI, values);

            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Phone.NUMBER, contact.getPhone());
            context.getContentResolver().insert(Data.CONTENT_URI, values);

            if (contact.getAvatar() != null) {
                values.clear();
                byte[] bytes = bitmapToPngBytes(contact.getAvatar());
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(CommonDataKinds.Photo.PHOTO, bytes);
                values.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                context.getContentResolver().insert(Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            ToastHelper.makeToast(context, "添加失败，请检查相关权限！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            rawContactId = -1;
        }
        return rawContactId;
    }

    /**
     * Builds the same rows as addContact but submits them in one applyBatch call and reports only
     * success or failure, not the new id.
     */
    public boolean insertContactBatch(ContactsItem contact) {
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The list is still empty, so this index is 0, the position of the raw contact insert. The
        // back references below use it to copy that insert's new id into each data row.
        int rawContactInsertIndex = operations.size();
        Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        // Inserting an empty ContentValues creates a raw contact with provider defaults for every
        // column.
        builder.withValues(values);
        operations.add(builder.build());

        values.clear();
        values.put(CommonDataKinds.Phone.NUMBER, contact.getPhone());
        values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValues(values);
        builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex);
        operations.add(builder.build());

        values.clear();
        values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName());
        values.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValues(values);
        builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex);
        operations.add(builder.build());

        if (contact.getAvatar() != null) {
            values.clear();
            byte[] bytes = bitmapToPngBytes(contact.getAvatar());
            values.put(CommonDataKinds.Photo.PHOTO, bytes);
            values.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            builder.withValues(values);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex);
            operations.add(builder.build());
        }

        boolean success = true;
        try {
            // Only the two checked exceptions of applyBatch are caught. Anything else, such as a
            // runtime error while encoding the avatar earlier, propagates to the caller.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            success = false;
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    public ContactsItem getContactByRawId(String contactId) {
        return loadContactByRawId(contactId, true);
    }

    /**
     * Reads the first phone row of the given raw contact in sort-key order. It returns null if the
     * raw contact has no phone rows or if the query throws.
     */
    public ContactEntry getContactInfoByRawId(String contactId) {
        ContactEntry contactsItem = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, Phone.RAW_CONTACT_ID + "=?", new String[]{contactId}, Phone.SORT_KEY_PRIMARY + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                // When the raw contact has several numbers, only the first row in sort-key order
                // is used.
                cursor.moveToFirst();
                contactsItem = new ContactEntry();
                // Indices follow PHONE_PROJECTION: 0 name, 1 number, 2 raw contact id, 3 photo id.
                contactsItem.setName(cursor.getString(0));
                contactsItem.setNumber(cursor.getString(1));
                contactsItem.setContactId(cursor.getString(2));
                contactsItem.setPhotoId(cursor.getString(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contactsItem;
    }

    /**
     * Same query and mapping as getContactInfoByRawId, building a ContactsItem instead. When
     * hasAvatar is set and the row has a photo id, it also decodes the photo.
     */
    public ContactsItem loadContactByRawId(String contactId, boolean hasAvatar) {
        ContactsItem contactsItem = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, Phone.RAW_CONTACT_ID + "=?", new String[]{contactId}, Phone.SORT_KEY_PRIMARY + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                contactsItem = new ContactsItem();
                contactsItem.setName(cursor.getString(0));
                contactsItem.setPhone(cursor.getString(1));
                contactsItem.setContactId(cursor.getString(2));
                contactsItem.setPhotoId(cursor.getString(3));
                if (contactsItem.getPhotoId() != null && hasAvatar)
                    contactsItem.setAvatar(loadContactPhoto(Integer.parseInt(contactsItem.getContactId())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contactsItem;
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes, or null if encoding fails with an exception
     * or runs out of memory.
     */
    private byte[] bitmapToPngBytes(Bitmap bitmapIn) {
        byte[] bytes = null;
        // This only sizes the initial buffer at four bytes per pixel. For example, 96 by 96 pixels
        // starts at 36,864 bytes. The stream grows if it needs more.
        int size = bitmapIn.getWidth() * bitmapIn.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmapIn.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            bytes = out.toByteArray();
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public Bitmap loadContactPhoto(int contactId) {
        // The id is used as a raw contact id, and the photo is read from that raw contact's
        // display-photo stream. Failures are logged and give null, so callers get no avatar rather
        // than an exception.
        Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(uri, "display-photo");
        Bitmap photo = null;
        // The stream is closed automatically. decodeStream returns null for data it cannot decode,
        // which also leaves the photo null.
        try (InputStream inputStream = context.getContentResolver().openInputStream(photoUri)) {
            photo = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Reads the row whose position column equals itemPosition from the app's DeskItemColumns
     * provider. It adds that person to the system contacts with addContact and returns the item
     * with the new raw contact id. If no row matches it returns null and writes nothing.
     */
    public ContactsItem getSimContact(int itemPosition) {
        ContactsItem contact = null;
        AppLogger.info("jjtest", "getSimContacts mAppSort : " + itemPosition);
        // A null projection returns every column, so the reads below depend on the table's column
        // order: index 1 is taken as the name and index 2 as the number.
        Cursor cursor = context.getContentResolver().query(ProviderUris.DeskItemColumns.CONTENT_URI,
                null, "position = " + itemPosition, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            contact = new ContactsItem();
            contact.setName(cursor.getString(1));
            contact.setPhone(cursor.getString(2));

            AppLogger.info("jjtest", "getSimContacts item.name and number : " + contact.getName() + "/"
                    + contact.getPhone());
        }
        if (cursor != null)
            cursor.close();

        if (contact != null) {
            // Each call inserts a new contact, even if one with the same name and number already
            // exists.
            long id = addContact(contact);
            // If addContact failed, the stored id becomes the string "-1".
            contact.setContactId("" + id);
            AppLogger.info("jjtest", "getSimContacts item.id : " + contact.getContactId());
        } else
            AppLogger.info("jjtest", "getSimContacts item = null ");

        return contact;
    }

    /**
     * Encodes as JPEG and passes 100 minus the argument to compress. For example, 60 becomes 40.
     * It returns null on failure, like bitmapToPngBytes.
     */
    private byte[] bitmapToJpegBytes(Bitmap bitmapIn, int quality) {
        byte[] bytes = null;
        int size = bitmapIn.getWidth() * bitmapIn.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            bitmapIn.compress(Bitmap.CompressFormat.JPEG, 100 - quality, out);
            out.flush();
            out.close();
            bytes = out.toByteArray();
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Receives the list built by loadContacts, possibly empty, on the thread that called
     * loadContacts.
     */
    public interface ContactsCallback {
        void onContactsLoaded(List<ContactsItem> contacts);
    }
}
