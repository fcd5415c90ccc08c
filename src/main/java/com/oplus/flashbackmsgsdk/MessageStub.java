/*
 * Wraps one BasicMessage together with an int type as a Parcelable, the form IMonitorService.send
 * carries across the binder. The message is written with writeParcelable, which records the
 * concrete class so the reading side can rebuild a subclass such as MediaMessage through its
 * CREATOR. The type int follows the message.
 */
package com.oplus.flashbackmsgsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageStub implements Parcelable {
    public static final Parcelable.Creator<MessageStub> CREATOR = new Parcelable.Creator<MessageStub>() {

        @Override // android.os.Parcelable.Creator
        public MessageStub createFromParcel(Parcel parcel) {
            return new MessageStub(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public MessageStub[] newArray(int size) {
            return new MessageStub[size];
        }
    };
    private BasicMessage message;
    private int type;

    public MessageStub() {
    }

    public BasicMessage getMessage() {
        return this.message;
    }

    public int getType() {
        return this.type;
    }

    public void readFromParcel(Parcel parcel) {
        // BasicMessage's class loader is passed so the concrete class named in the parcel can be
        // found; a null message written earlier reads back as null.
        this.message = (BasicMessage) parcel.readParcelable(BasicMessage.class.getClassLoader());
        this.type = parcel.readInt();
    }

    public void setMessage(BasicMessage basicMessage) {
        this.message = basicMessage;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder start = new StringBuilder("MessageStub{message=");
        start.append(this.message);
        start.append(", type=");
        return start.append(this.type).append('}').toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The message goes before the type, the order in which both the constructor and
        // readFromParcel read.
        parcel.writeParcelable(this.message, flags);
        parcel.writeInt(this.type);
    }

    protected MessageStub(Parcel parcel) {
        this.message = (BasicMessage) parcel.readParcelable(BasicMessage.class.getClassLoader());
        this.type = parcel.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
