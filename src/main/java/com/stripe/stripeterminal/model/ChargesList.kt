/*
 * Wraps an array of Charge as a Parcelable whose equality, hash and text are based on the array's
 * contents. writeToParcel writes the count and then each charge. The creator reads the count and
 * then exactly that many charges, so the two sides must stay in the same order.
 */
package com.stripe.stripeterminal.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays

@SuppressLint("ParcelCreator")
data class ChargesList(
    val data: Array<Charge>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A data class with an Array property would compare the arrays by reference, so equality is
     * overridden here to compare element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (ChargesList::class.java != other?.javaClass) return false

        other as ChargesList

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    override fun toString(): String {
        return "ChargesList(data=${data.contentToString()})"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(data.size)
        for (i in data) {
            // Each charge is written with flags 0, whatever flags the caller passed.
            i.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ChargesListCreator()
    }

    class ChargesListCreator : Parcelable.Creator<ChargesList> {

        override fun createFromParcel(parcel: Parcel): ChargesList {
            val length = parcel.readInt()
            // The initializer runs in index order, so the charges are read back in the order they
            // were written.
            val array = Array(length) { Charge.CREATOR.createFromParcel(parcel) }
            return ChargesList(array)
        }

        override fun newArray(size: Int): Array<ChargesList?> {
            return arrayOfNulls(size)
        }
    }
}
