/*
 * Response holding a list of OutageDetail items that can be passed through an Android Parcel.
 * writeToParcel writes a one-byte marker first, 0x00 for a null list or 0x01 followed by the list.
 * The Parcel constructor reads that marker to decide whether to rebuild a list or leave it null,
 * so both sides must keep the same order. CREATOR is the entry point Android uses to rebuild
 * instances.
 */
package com.caltavik.stitchclientandroid.dto.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.OutageDetail;

import java.util.ArrayList;
import java.util.List;

public class GetOutageStatusResponse implements Parcelable {
    List<OutageDetail> outages;

    public List<OutageDetail> getOutages() {
        return outages;
    }

    public void setOutages(List<OutageDetail> outages) {
        this.outages = outages;
    }

    protected GetOutageStatusResponse(Parcel in) {
        // Marker 0x01 means a list follows; an empty list is still written with 0x01 and comes
        // back as an empty list, not null.
        if (in.readByte() == 0x01) {
            outages = new ArrayList<OutageDetail>();
            // Passing the OutageDetail class loader gives readList what it needs to rebuild the
            // elements.
            in.readList(outages, OutageDetail.class.getClassLoader());
        } else {
            outages = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (outages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(outages);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GetOutageStatusResponse> CREATOR = new Parcelable.Creator<GetOutageStatusResponse>() {
        @Override
        public GetOutageStatusResponse createFromParcel(Parcel in) {
            return new GetOutageStatusResponse(in);
        }

        @Override
        public GetOutageStatusResponse[] newArray(int size) {
            return new GetOutageStatusResponse[size];
        }
    };
}
