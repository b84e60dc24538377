/*
 * Holds app-wide payment state in one lazily created instance: the current payment session, the
 * list of payment methods and the index of the chosen method. Beginning a session always cancels
 * the previous one first, calling nullify on it before the new one replaces it. The chosen method
 * is looked up from the index only when it is read, so the list and the index can be set in either
 * order. A missing list or an index out of range gives null.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import com.mivimex.mobile.android.pacificorp.model.PaymentSession;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;

import java.util.ArrayList;

public class PaymentManager {

    private static PaymentManager singleton;
    private ArrayList<PaymentMethod> paymentMethods;

    private PaymentSession currentPaymentSession = null;
    /**
     * Index into paymentMethods. It is not checked when set, only when getSelectedPaymentMethod
     * reads it. The default of 0 picks the first method once a list is set.
     */
    private int selectedPaymentMethod = 0;

    // Prevent the class from being instantiated outside of itself.
    private PaymentManager() {
        super();
    }

    /**
     * synchronized so that two threads making the first call together cannot create two instances.
     */
    public static synchronized PaymentManager getInstance() {
        if (singleton == null) {
            singleton = new PaymentManager();
        }

        return singleton;
    }

    public void cancelCurrentPaymentSession() {
        if (currentPaymentSession == null) {
            return;
        }

        currentPaymentSession.nullify();
        currentPaymentSession = null;
    }

    public void beginNewPaymentSession() {
        cancelCurrentPaymentSession();
        currentPaymentSession = new PaymentSession();
    }

    public PaymentSession getCurrentPaymentSession() {
        return currentPaymentSession;
    }

    public ArrayList<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Empties the list in place before dropping it, so a caller still holding the list from
     * getPaymentMethods sees it empty too. The selected index is left as it was.
     */
    public void clearPaymentMethods() {
        if(paymentMethods != null) {
            paymentMethods.clear();
        }

        setPaymentMethods(null);
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public PaymentMethod getSelectedPaymentMethod() {
        // With two methods, an index of 2 or -1 returns null rather than throwing.
        if (paymentMethods == null || selectedPaymentMethod < 0 || selectedPaymentMethod >= paymentMethods.size()) {
            return null;
        }

        return paymentMethods.get(selectedPaymentMethod);
    }

    public void setSelectedPaymentMethod(int selectedPaymentMethod) {
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    public boolean hasCardPaymentMethod() {
        // Both checks go through the current session, so these return false until
        // beginNewPaymentSession has run and after a cancel.
        return (getCurrentPaymentSession() != null) && (getCurrentPaymentSession().getCardPaymentMethod() != null);
    }

    public boolean hasBankPaymentMethod() {
        return (getCurrentPaymentSession() != null) && (getCurrentPaymentSession().getBankPaymentMethod() != null);
    }
}
