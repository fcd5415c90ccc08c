/*
 * Holds one flashback message and flattens it to and from a Parcel. The constructor and
 * readFromParcel read the fixed fields through readBasicFromParcel, and writeToParcel writes the
 * same fields in the same order. The extras bundle is read or written here only when the runtime
 * class is exactly BasicMessage. A subclass therefore has to add its own fields after the fixed
 * ones and then call readExternalFromParcel or writeExternalToParcel itself, and its reads must
 * follow its writes field for field.
 */
package com.oplus.flashbackmsgsdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * A message shown in the flashback view: title, text, icon bytes, the sender (package and uid),
 * its tag (MessageTag), type and status, and the intent to return to. The parcel layout is these
 * fields, then any subclass's fields, then the extension data, which the most derived class writes
 * last (see MediaMessage).
 */
public class BasicMessage implements Parcelable {
    /**
     * Rebuilds a message from a parcel. It always yields a plain BasicMessage, never a subclass,
     * so that instance reads the extras right after the fixed fields.
     */
    public static final Parcelable.Creator<BasicMessage> CREATOR = new Parcelable.Creator<BasicMessage>() {

        @Override // android.os.Parcelable.Creator
        public BasicMessage createFromParcel(Parcel parcel) {
            return new BasicMessage(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public BasicMessage[] newArray(int size) {
            return new BasicMessage[size];
        }
    };
    private String title;
    private String textContent;
    private byte[] icon;
    private String packageName;
    private int uid;
    private int tag;
    private int type;
    private int status;
    private Intent returnIntent;
    private Bundle extras;

    public BasicMessage() {
    }

    /**
     * Subclass constructors pass through here, so the fixed fields are consumed first and the
     * parcel is left at the subclass's own fields.
     */
    protected BasicMessage(Parcel parcel) {
        readBasicFromParcel(parcel);
        // For a subclass instance, getClass() returns the subclass, so the extras are skipped here
        // and read later by the subclass, after its own fields.
        if (getClass() == BasicMessage.class) {
            readExternalFromParcel(parcel);
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextContent() {
        return this.textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public byte[] getIcon() {
        return this.icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getTag() {
        return this.tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Intent getReturnIntent() {
        return this.returnIntent;
    }

    public void setReturnIntent(Intent returnIntent) {
        this.returnIntent = returnIntent;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    private void readBasicFromParcel(Parcel parcel) {
        this.title = parcel.readString();
        this.textContent = parcel.readString();
        // Pairs with writeByteArray, so a null icon comes back as null rather than an empty array.
        this.icon = parcel.createByteArray();
        this.packageName = parcel.readString();
        this.uid = parcel.readInt();
        this.tag = parcel.readInt();
        this.type = parcel.readInt();
        this.status = parcel.readInt();
        // readTypedObject reads the presence int that writeTypedObject writes, so a null return
        // intent round-trips as null.
        this.returnIntent = parcel.readTypedObject(Intent.CREATOR);
    }

    /**
     * Reloads an existing instance in the same order as the parcel constructor and overwrites
     * every fixed field; the extras change only when the class is exactly BasicMessage.
     */
    public void readFromParcel(Parcel parcel) {
        readBasicFromParcel(parcel);
        if (getClass() == BasicMessage.class) {
            readExternalFromParcel(parcel);
        }
    }

    /** The extension data: the extras bundle, null allowed. */
    protected void readExternalFromParcel(Parcel parcel) {
        // The runtime class's loader is handed to the bundle for unparcelling its values.
        this.extras = parcel.readBundle(getClass().getClassLoader());
    }

    /**
     * A null bundle may be written; readBundle gives null back for it.
     */
    protected void writeExternalToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(this.extras);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes must match readBasicFromParcel exactly, or every later field
        // is read from the wrong offset.
        parcel.writeString(this.title);
        parcel.writeString(this.textContent);
        parcel.writeByteArray(this.icon);
        parcel.writeString(this.packageName);
        parcel.writeInt(this.uid);
        parcel.writeInt(this.tag);
        parcel.writeInt(this.type);
        parcel.writeInt(this.status);
        parcel.writeTypedObject(this.returnIntent, flags);
        // Mirrors the read side, so a subclass writes the extras only after its own fields.
        if (getClass() == BasicMessage.class) {
            writeExternalToParcel(parcel, flags);
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The icon is shown only as its byte count (for example "12 bytes"), the tag goes through
        // MessageTag.tagToString, and extras are left out.
        return "BasicMessage{title='" + this.title + "', textContent='" + this.textContent + "', icon="
                + (this.icon == null ? "null" : this.icon.length + " bytes") + ", packageName=" + this.packageName
                + ", uid=" + this.uid + ", tag=" + MessageTag.tagToString(this.tag) + ", type=" + this.type
                + ", status=" + this.status + ", returnIntent=" + this.returnIntent + '}';
    }
}
