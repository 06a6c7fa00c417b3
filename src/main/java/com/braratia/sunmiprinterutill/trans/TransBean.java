/*
 * Holds a byte type, a text string and a private copy of a byte array, and moves them between
 * components through Android's Parcel mechanism. The Parcel constructor, reached through CREATOR,
 * must read the fields in exactly the order writeToParcel writes them: type, then length, then
 * text, then the array bytes only when present.
 */
package com.braratia.sunmiprinterutill.trans;

import android.os.Parcel;
import android.os.Parcelable;

public class TransBean implements Parcelable
{
    private byte type;
    private String text;
    private byte[] data;
    /**
     * Kept equal to data.length whenever an array is stored, and it tells the Parcel constructor
     * whether array bytes follow.
     */
    private int datalength;
    
    public TransBean()
    {
        type = 0;
        data = null;
        text = "";
        datalength = 0;
    }
    
    public TransBean(byte type , String text , byte[] data)
    {
        this.type = type;
        this.text = text;
        // A null array leaves data null and datalength at its default 0. Copying means later
        // changes to the caller's array do not reach this object.
        if (data != null)
        {
            datalength = data.length;
            this.data = new byte[datalength];
            System.arraycopy(data, 0, this.data, 0, datalength);
        }
        
    }
    
    public static Creator<TransBean> CREATOR = new Creator<TransBean>()
    {
        public TransBean createFromParcel(Parcel source)
        {
            return new TransBean(source);
        }
        
        public TransBean[] newArray(int size)
        {
            return new TransBean[size];
        }
    };
    
    public TransBean(Parcel parcel)
    {
        type = parcel.readByte();
        datalength = parcel.readInt();
        text = parcel.readString();
        // The array is allocated at the stored length because readByteArray fills an existing
        // array and expects the length that was written.
        if (datalength > 0)
        {
            data = new byte[datalength];
            parcel.readByteArray(data);
        }
    }
    
    public byte getType()
    {
        return type;
    }
    
    public void setType(byte type)
    {
        this.type = type;
    }
    
    public String getText()
    {
        return text;
    }
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    public byte[] getData()
    {
        return data;
    }
    
    public void setData(byte[] data)
    {
        // Passing null leaves the current array and length unchanged.
        if (data != null)
        {
            datalength = data.length;
            this.data = new byte[datalength];
            System.arraycopy(data, 0, this.data, 0, datalength);
        }
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeByte(type);
        parcel.writeInt(datalength);
        parcel.writeString(text);
        if (data != null)
        {
            parcel.writeByteArray(data);
        }
    }
}
