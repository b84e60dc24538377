/*
 * Parcelable model of DDE state: enrollment and eligibility flags, two LocalDates and an amount
 * due. writeToParcel flattens it into two ints and three strings, and CREATOR rebuilds it through
 * the secondary constructor, which reads them back in the same order.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model

import android.os.Parcel
import android.os.Parcelable

import java.math.BigDecimal

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class DdeInfo(var ddeEnrolled: Boolean = false,
              var ddeEligible: Boolean = true,
              var ddeDate: LocalDate,
              var ddeExtendedOn: LocalDate,
              var ddeAmountDue: BigDecimal = "0.0".toBigDecimal()
) : Parcelable {
    // CONSTRUCTORS
    constructor(parcel: Parcel) : this(
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            LocalDate.parse(parcel.readString(), DateTimeFormat.forPattern("yyyy-MM-dd")),
            LocalDate.parse(parcel.readString(), DateTimeFormat.forPattern("yyyy-MM-dd")),
            BigDecimal(parcel.readString())
    )

    // PARCELABLE INTERFACE IMPLEMENTATION
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel constructor reads fields in exactly this order, so both sides must change
        // together; it maps only 1 back to true.
        parcel.writeInt(if (ddeEnrolled) 1 else 0)
        parcel.writeInt(if (ddeEligible) 1 else 0)
        // Uses the same yyyy-MM-dd pattern the constructor parses with, so the date comes back
        // unchanged.
        parcel.writeString(ddeDate.toString("yyyy-MM-dd"))
        parcel.writeString(ddeExtendedOn.toString("yyyy-MM-dd"))
        // BigDecimal's toString keeps the scale, so the default 0.0 is read back as 0.0.
        parcel.writeString(ddeAmountDue.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DdeInfo> {
        override fun createFromParcel(parcel: Parcel): DdeInfo {
            return DdeInfo(parcel)
        }

        override fun newArray(size: Int): Array<DdeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
