/*
 * Loads a contact's photo off the main thread and places it in an ImageView. The first execute
 * argument is the contact id, which doInBackground hands to ContactsManager. onPostExecute then
 * shows the bitmap, or a default face drawable when none came back or the bitmap was already
 * recycled.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsManager;

/**
 * Desc:一个安全加载并处理联系人头像Bitmap的加载器
 */
public class ContactPhotoLoader extends AsyncTask<Integer, Void, Bitmap> {
    private ImageView imageView;
    private Context context;

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    public ContactPhotoLoader(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    // 加载图片
    protected Bitmap loadBitmap(Integer... params) {
        Bitmap bitmap = null;

        // Only the first argument is read. Calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException, and a null id throws NullPointerException during
        // unboxing.
        final int contactId = params[0].intValue();
        ContactsManager contactsManager = ContactsManager.getInstance(context);
        bitmap = contactsManager.loadContactPhoto(contactId);

        return bitmap;
    }

    // 显示图片
    protected void showBitmap(Bitmap bitmap) {

        // OutOfMemoryError is caught separately because it is an Error, not an Exception, so a
        // failed image update is printed instead of ending the task with a crash.
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.old_ico_def_face);//默认图标
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
