/*
 * Carries a media payload and the look of one button as a Parcelable message built on
 * BasicMessage, so it can ride inside a MessageStub across a binder. writeToParcel writes the base
 * fields first, then the media bytes, media type and id, button text, button image bytes and the
 * two colours, then whatever writeExternalToParcel adds. The Parcel constructor and readFromParcel
 * read everything back in exactly that order. Plain getters and setters expose the fields, and
 * toString prints the byte arrays element by element.
 */
package com.oplus.flashbackmsgsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MediaMessage extends BasicMessage {
    /**
     * Rebuilds instances from a Parcel by delegating to the protected Parcel constructor; newArray
     * only sizes an empty array.
     */
    public static final Parcelable.Creator<MediaMessage> CREATOR = new Parcelable.Creator<MediaMessage>() {

        @Override // android.os.Parcelable.Creator
        public MediaMessage createFromParcel(Parcel parcel) {
            return new MediaMessage(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public MediaMessage[] newArray(int size) {
            return new MediaMessage[size];
        }
    };
    public static final int KEY_BUTTON_CENTER = 1;
    private int buttonBackgroundColor;
    private String buttonContent;
    private int buttonContentColor;
    private byte[] imageButtonContent;
    private byte[] media;
    private int mediaId;
    private int mediaType;

    public MediaMessage() {
    }

    public int getButtonBackgroundColor() {
        return this.buttonBackgroundColor;
    }

    public String getButtonContent() {
        return this.buttonContent;
    }

    public int getButtonContentColor() {
        return this.buttonContentColor;
    }

    public byte[] getImageButtonContent() {
        return this.imageButtonContent;
    }

    public byte[] getMedia() {
        return this.media;
    }

    public int getMediaId() {
        return this.mediaId;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    @Override // com.oplus.flashbackmsgsdk.BasicMessage
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // createByteArray returns null when a null array was written, so null media and a null
        // button image survive a round trip.
        this.media = parcel.createByteArray();
        this.mediaType = parcel.readInt();
        this.mediaId = parcel.readInt();
        this.buttonContent = parcel.readString();
        this.imageButtonContent = parcel.createByteArray();
        this.buttonBackgroundColor = parcel.readInt();
        this.buttonContentColor = parcel.readInt();
        readExternalFromParcel(parcel);
    }

    public void setButtonBackgroundColor(int buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public void setButtonContent(String buttonContent) {
        this.buttonContent = buttonContent;
    }

    public void setButtonContentColor(int buttonContentColor) {
        this.buttonContentColor = buttonContentColor;
    }

    public void setImageButtonContent(byte[] imageButtonContent) {
        this.imageButtonContent = imageButtonContent;
    }

    public void setMedia(byte[] media) {
        this.media = media;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String toString() {
        StringBuilder start = new StringBuilder("MediaMessage{media=");
        // Arrays.toString prints every byte, so large media make this string long; null arrays
        // print as null.
        start.append(Arrays.toString(this.media));
        start.append(", mediaType=");
        start.append(this.mediaType);
        start.append(", mediaId=");
        start.append(this.mediaId);
        start.append(", buttonContent='");
        start.append(this.buttonContent).append('\'').append(", imageButtonContent=");
        return start.append(Arrays.toString(this.imageButtonContent)).append(", buttonBackgroundColor=").append(this.buttonBackgroundColor).append(", buttonContentColor=").append(this.buttonContentColor).append('}').toString();
    }

    @Override // com.oplus.flashbackmsgsdk.BasicMessage, android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The base class goes first so a reader that starts with BasicMessage's fields stays
        // aligned, and the extension hook runs last, after all of this class's fields.
        super.writeToParcel(parcel, flags);
        parcel.writeByteArray(this.media);
        parcel.writeInt(this.mediaType);
        parcel.writeInt(this.mediaId);
        parcel.writeString(this.buttonContent);
        parcel.writeByteArray(this.imageButtonContent);
        parcel.writeInt(this.buttonBackgroundColor);
        parcel.writeInt(this.buttonContentColor);
        writeExternalToParcel(parcel, flags);
    }

    protected MediaMessage(Parcel parcel) {
        // super(parcel) consumes the base fields before this class reads its own.
        super(parcel);
        this.media = parcel.createByteArray();
        this.mediaType = parcel.readInt();
        this.mediaId = parcel.readInt();
        this.buttonContent = parcel.readString();
        this.imageButtonContent = parcel.createByteArray();
        this.buttonBackgroundColor = parcel.readInt();
        this.buttonContentColor = parcel.readInt();
        readExternalFromParcel(parcel);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
