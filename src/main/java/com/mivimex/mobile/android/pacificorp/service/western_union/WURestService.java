/*
 * Declares the payment-insert endpoint for Retrofit, which posts the request object as a JSON body
 * and delivers the parsed response or the error through the callback asynchronously.
 */
package com.mivimex.mobile.android.pacificorp.service.western_union;

import com.mivimex.mobile.android.pacificorp.dto.requests.WUInsertPaymentRequest;
import com.mivimex.mobile.android.pacificorp.dto.responses.WUInsertPaymentResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface WURestService {
    @POST("/rest/payment/insert")
    void insertPayment(@Body WUInsertPaymentRequest payment, Callback<WUInsertPaymentResponse> cb);
}
