/*
 * One item from the news list response. Gson fills newsId, title and image, and the item moves
 * between activities as a Parcelable. The read flag is transient, so Gson skips it; it is set from
 * the database and carried only in the parcel.
 */
package com.renlaza.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class News implements Parcelable {

    @SerializedName("newsId")
    private String newsId;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    private transient boolean read;

    protected News(Parcel in) {
        newsId = in.readString();
        title = in.readString();
        image = in.readString();
        // Fields are read back in the order writeToParcel wrote them. Changing the order on one
        // side only would scramble the fields.
        read = in.readByte() != 0;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeString(title);
        dest.writeString(image);
        // The boolean is written as one byte, 1 for read and 0 otherwise.
        dest.writeByte((byte) (read ? 1 : 0));
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
