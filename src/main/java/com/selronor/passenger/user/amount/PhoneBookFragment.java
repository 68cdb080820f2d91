/*
 * Opens the system contact picker as soon as it is created and returns the chosen contact's name
 * and first phone number to the fragment that started it. Results go back through the hosting
 * activity: RESULT_OK with a ContactBean under extra.contact, or code 2 when the pick is cancelled
 * or another request code arrives.
 */
package com.selronor.passenger.user.amount;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.util.ToastUtils;
import com.selronor.passenger.user.bean.ContactBean;

public class PhoneBookFragment extends BaseFragment {
    /**
     * The caller's requestCode comes back in its own onActivityResult; the picker uses request
     * code 11 inside this fragment.
     */
    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(TitleBarFragmentActivity
                .createIntentWithTitle(fragment.getActivity(), "手机通讯录", null, PhoneBookFragment.class),
                requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If starting the picker throws, a failure toast is shown and the screen closes.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 11);
        } catch (Exception e) {
            ToastUtils.show("获取联系人失败",getContext());
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // The picked contact is handled in a Handler message 10 ms later rather than inside
            // this callback.
            new Handler().postDelayed(() -> {
                onContactPicked(data);
            }, 10);
        }else {
            // Cancelled picks and other request codes both end with result code 2, which
            // BringForwardFragment ignores.
            Intent intent = new Intent();
            getActivity().setResult(2, intent);
            getActivity().onBackPressed();
        }
    }

    /**
     * Reads only the first row of the returned cursor and closes it afterwards. Spaces and dashes
     * are stripped from the number, so 12 34-56 becomes 123456. When there is no row, no result is
     * set before closing, so the caller gets the activity's default result.
     */
    private void onContactPicked(Intent data) {
        ContactBean info = null;
        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor = contentResolver.query(data.getData(), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String displayName = getDisplayName(cursor);
            String phone = getPhoneNumber(cursor);
            phone = phone.replace(" ", "").replace("-", "");
            info = new ContactBean(displayName, phone);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (info != null) {
            Intent intent = new Intent();
            intent.putExtra("extra.contact", info);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            ToastUtils.show("请授权App获取通讯录权限",getContext());
        }
        getActivity().onBackPressed();
    }

    /**
     * Moves back to the first row before reading, so the result does not depend on the cursor's
     * current position.
     */
    private String getDisplayName(Cursor cursor) {
        cursor.moveToFirst();
        int column = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        return cursor.getString(column);
    }

    /**
     * Queries the phone table by the contact's _ID and keeps the first number found. A contact
     * without a number gives an empty string, which still goes back as a contact with RESULT_OK.
     */
    private String getPhoneNumber(Cursor cursor) {
        String phoneNO = "";
        int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (hasPhoneNumber > 0) {
            int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phoneCursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                int column = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneNO = phoneCursor.getString(column);
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return phoneNO;
    }

}
