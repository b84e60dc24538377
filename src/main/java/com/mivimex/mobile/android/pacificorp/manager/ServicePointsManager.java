/*
 * Keeps app-wide service point data in one lazily created instance: a copied list of service
 * points with a selected index, a separate list of metered agreements and the last outage status
 * response. The selection is stored as an index and looked up again on each read. It therefore
 * refers to whatever list is current at that moment. Reads against a missing list or an index out
 * of range give null or zero rather than throwing.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetOutageStatusResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.ServicePoint;

import java.util.ArrayList;
import java.util.List;

public class ServicePointsManager {

    private static ServicePointsManager instance;

    public static synchronized ServicePointsManager getInstance() {
        if (instance == null) {
            instance = new ServicePointsManager();
        }

        return instance;
    }

    private ServicePointsManager() {
        super();
    }

    // Service points that are metered agreements
    private ArrayList<ServicePoint> meteredAgreements;

    public ArrayList<ServicePoint> getMeteredAgreements() {
        return meteredAgreements;
    }

    /**
     * Stored as given, not copied as setItems does.
     */
    public void setMeteredAgreements(ArrayList<ServicePoint> meteredAgreements) {
        this.meteredAgreements = meteredAgreements;
    }

    private ArrayList<ServicePoint> servicePoints;
    /**
     * -1 means nothing is selected. Neither clear nor setItems resets it, so an old index can
     * point into a new list.
     */
    private int selectedItemIndex = -1;
    private GetOutageStatusResponse outageStatusResponse;

    public void setItems(List<ServicePoint> items) {
        // Copies the caller's list, so later changes by the caller do not reach it. Passing null
        // throws NullPointerException.
        this.servicePoints = new ArrayList<>(items);
    }

    public ArrayList<ServicePoint> getServicePoints() {
        return servicePoints;
    }

    public void clear() {
        servicePoints = null;
    }

    public int getCount() {
        if (servicePoints == null) {
            return 0;
        }

        return servicePoints.size();
    }

    public ServicePoint getItem(int index) {
        if (servicePoints == null) {
            return null;
        }

        if (index < 0 || index >= servicePoints.size()) {
            return null;
        }

        return servicePoints.get(index);
    }

    public void setSelectedItem(int index) {
        // An out-of-range index is ignored and the previous selection stays. With no list,
        // getCount is 0, so every index is rejected.
        if (index < 0 || index >= getCount()) {
            return;
        }

        selectedItemIndex = index;
    }

    public ServicePoint getSelectedItem() {
        // After clear, getItem returns null here even though a valid index is still stored.
        if (selectedItemIndex < 0) {
            return null;
        }

        return getItem(selectedItemIndex);
    }

    public void setOutageStatusResponse(GetOutageStatusResponse outageStatusResponse) {
        this.outageStatusResponse = outageStatusResponse;
    }

    public GetOutageStatusResponse getOutageStatusResponse() {
        return outageStatusResponse;
    }
}
