/*
 * Parcelable data class holding TPP enrollment and eligibility flags, an installment count and an
 * installment amount. writeToParcel emits three ints and a serialized BigDecimal, and CREATOR
 * rebuilds an instance through the parcel constructor, which reads them in the same order.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model

import android.os.Parcel
import android.os.Parcelable

import java.math.BigDecimal

data class TppInfo(var tppEnrolled: Boolean = false,
                   var tppEligible: Boolean = true,
                   var tppInstallmentsNumber: Int = 0,
                   var tppInstallmentAmount: BigDecimal = BigDecimal.ZERO
) : Parcelable {
    // CONSTRUCTORS
    constructor(parcel: Parcel) : this(
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt(),
            parcel.readSerializable() as BigDecimal
    )

    // PARCELABLE INTERFACE IMPLEMENTATION
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans travel as 1 or 0; the constructor maps only 1 back to true.
        parcel.writeInt(if (tppEnrolled) 1 else 0)
        parcel.writeInt(if (tppEligible) 1 else 0)
        parcel.writeInt(tppInstallmentsNumber)
        // Written with Java serialization, so the constructor's readSerializable cast gets a
        // BigDecimal back.
        parcel.writeSerializable(tppInstallmentAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TppInfo> {
        override fun createFromParcel(parcel: Parcel): TppInfo {
            return TppInfo(parcel)
        }

        override fun newArray(size: Int): Array<TppInfo?> {
            return arrayOfNulls(size)
        }
    }
}
