/*
 * Reply holding one list of ServicePoint objects; the field starts null until setServicePoints is
 * called.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.ServicePoint;

import java.util.List;

/**
 * Reply of getServicePoints and of getMeteredAgreements; both list service points.
 */
public class GetServicePointsResponse {
    /**
     * The energyAccount of each entry is left for the app to fill in later.
     */
    private List<ServicePoint> servicePoints;

    public List<ServicePoint> getServicePoints() {
        return servicePoints;
    }

    public void setServicePoints(List<ServicePoint> servicePoints) {
        this.servicePoints = servicePoints;
    }
}
