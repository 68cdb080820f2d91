package com.selronor.passenger.user.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

/**
 * 通讯录联系人
 */
public class ContactBean implements Parcelable {

    public String name;
    public String phone;
    public String sortLetter;

    public ContactBean(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    /**
     * Takes the first character of s, passes it to Pinyin.toPinyin and uppercases the first letter of the
     * result. A letter A-Z becomes sortLetter; anything else becomes "#". An empty s leaves
     * sortLetter unchanged.
     */
    private void initSortLetter(String s) {
        if (TextUtils.isEmpty(s)) return;
        String pinyin = Pinyin.toPinyin(s.charAt(0));
        String sort = pinyin.substring(0, 1).toUpperCase();
        if (sort.matches("[A-Z]"))
            sortLetter = sort;
        else
            sortLetter = "#";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.sortLetter);
    }

    /**
     * Reads name, phone and sort letter, the same order writeToParcel uses.
     */
    protected ContactBean(Parcel in) {
        this.name = in.readString();
        this.phone = in.readString();
        this.sortLetter = in.readString();
    }

    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel source) {
            return new ContactBean(source);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };

}
