// Stand-in for com.darsh.multipleimageselect (MultipleImageSelect library): a plain list picker, see README.
package com.darsh.multipleimageselect.models

import android.os.Parcel
import android.os.Parcelable

class Image(var id: Long, var name: String?, var path: String?, var isSelected: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(path)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel): Image {
                return Image(source.readLong(), source.readString(), source.readString(), source.readInt() == 1)
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }
}
