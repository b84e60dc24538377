/*
 * Declares the Retrofit interface for the Stitch service: each method maps to one versioned
 * endpoint under /1.0.0/, grouped by path into user, account, payments, notifications and outage
 * calls. Each method returns void and takes its callback last, so Retrofit runs the request
 * asynchronously and delivers the converted reply or the failure to that callback. All endpoints
 * but getBill are POSTs that serialize their first argument as the body. A proxy from
 * RestAdapter.create resolves the relative paths against that adapter's endpoint.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.callbacks.SubmitOutageReportCallback;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.request.Request;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.ActivateUserCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddContactCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddEnrollmentCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddNotificationCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddPaymentMethodCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddTextContactCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AuthenticateUserCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AuthorizePaymentCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.BillHistoryCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.BudgetBillingInfoCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.CancelPaymentCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.EnrollDdeCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.EnrollMfaCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.EnrollTppCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetAuthUrlCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetBalanceCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetBillCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetMessagesCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetMeteredAgreementsCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetOutageStatusCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetPaymentInfoCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetPushNotificationsStatusCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetServicePointsCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetUserInformationCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.OnLoadCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.PaymentHistoryCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RecoverPasswordCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RecoverUserIdCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RegisterDeviceCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RemoveEnrollmentCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RemoveNotificationCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RemovePaymentMethodCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.ResendMfaCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UpdateEnrollmentCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UpdatePaymentMethodCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UserAccountDetailsCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.ValidateAccountCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.ActivateTextContactRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.AddEnrollmentRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.EnrollMfaRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetAuthUrlRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.NotificationsRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.RemoveEnrollmentRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.RemoveMfaRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.ResendMfaRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.SubmitOutageReportRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.TextContactRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.UpdateEnrollmentRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.VerifyMfaRequest;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit picks the reply type from each callback's type parameter, so swapping a callback type
 * changes how that endpoint's response is parsed.
 */
public interface PacStitchClient {

    /**
     * Takes its own DTO rather than the generic Request, yet replies through AddContactCallback,
     * the type also used by addContact, deleteContact, updateContact and removeTextContact, so all
     * five replies convert to one type.
     */
    @POST("/1.0.0/notifications/activateTextContact.json")
    public void activateTextContact(@Body ActivateTextContactRequest body, AddContactCallback contactCallback);

    /**
     * The Request body is serialized by whatever converter the creating RestAdapter holds, so
     * changing that converter changes the wire format of every Request-based call here.
     */
    @POST("/1.0.0/user/activateUser.json")
    void activateUser(@Body Request body, ActivateUserCallback callback);

    @POST("/1.0.0/notifications/addContact.json")
    public void addContact(@Body Request body, AddContactCallback contactCallback);

    /**
     * The path is plural, addEnrollments.json, while the method is singular; the server matches
     * only the path string, so a rename must leave it unchanged, as with removeEnrollments.json.
     */
    @POST("/1.0.0/notifications/addEnrollments.json")
    void addEnrollment(@Body AddEnrollmentRequest body, AddEnrollmentCallback callback);

    /**
     * Add, update and remove payment method share the payments/ prefix and the generic Request
     * body but each has its own callback type.
     */
    @POST("/1.0.0/payments/addPaymentMethod.json")
    public void addPaymentMethod(@Body Request body, AddPaymentMethodCallback paymentMethodCallback);

    @POST("/1.0.0/notifications/addPushNotification.json")
    public void addPushNotification(@Body Request body, AddNotificationCallback notificationCallback);

    /**
     * TextContactRequest is the body for add, change, remove and verify text contact; add, change
     * and verify reply through AddTextContactCallback, while removeTextContact replies through
     * AddContactCallback.
     */
    @POST("/1.0.0/notifications/addTextContact.json")
    public void addTextContact(@Body TextContactRequest body, AddTextContactCallback textContactCallback);

    @POST("/1.0.0/user/authenticateUser.json")
    void authenticateUser(@Body Request body, AuthenticateUserCallback callback);

    /**
     * authorizePayment and cancelPayment share the payments/ prefix yet convert their replies
     * through separate callback types.
     */
    @POST("/1.0.0/payments/authorizePayment.json")
    public void authorizePayment(@Body Request body, AuthorizePaymentCallback paymentCallback);

    @POST("/1.0.0/account/budgetBillingInfo.json")
    public void budgetBillingInfo(@Body Request body, BudgetBillingInfoCallback budgetBillingInfoCallback);

    @POST("/1.0.0/payments/cancelPayment.json")
    public void cancelPayment(@Body Request body, CancelPaymentCallback cancelCallback);


    @POST("/1.0.0/notifications/changeTextContact.json")
    public void changeTextContact(@Body TextContactRequest body, AddTextContactCallback textContactCallback);

    @POST("/1.0.0/notifications/deleteContact.json")
    public void deleteContact(@Body Request body, AddContactCallback contactCallback);

    /**
     * enrollDde and enrollTpp have the same shape, a Request body plus a dedicated callback, and
     * differ only in path and reply type.
     */
    @POST("/1.0.0/payments/enrollDde.json")
    public void enrollDde(@Body Request body, EnrollDdeCallback enrollDdeCallback);

    /**
     * enrollMfa, resendMfa, verifyMfa and removeMfa each take their own DTO rather than the
     * generic Request.
     */
    @POST("/1.0.0/user/enrollMfa.json")
    void enrollMfa(@Body EnrollMfaRequest body, EnrollMfaCallback callback);

    @POST("/1.0.0/payments/enrollTpp.json")
    public void enrollTpp(@Body Request body, EnrollTppCallback enrollTppCallback);

    /**
     * Named get but sent as a POST with a body; Retrofit follows the annotation, not the method
     * name, as with getBalance and the other get calls.
     */
    @POST("/1.0.0/user/getAuthUrl.json")
    void getAuthUrl(@Body GetAuthUrlRequest body, GetAuthUrlCallback callback);

    @POST("/1.0.0/payments/getBalance.json")
    public void getBalance(@Body Request body, GetBalanceCallback getBalanceCallback);

    /**
     * The only GET here: there is no body, and accountId and uniqueId are appended as encoded
     * query parameters, e.g. accountId=123 and uniqueId=abc giving
     * getBill.pdf?accountId=123&uniqueId=abc; its path alone ends in .pdf instead of .json.
     */
    @GET("/1.0.0/account/getBill.pdf")
    public void getBill(@Query("accountId") String accountId,
                        @Query("uniqueId") String uniqueId,
                        GetBillCallback getBillCallback);

    @POST("/1.0.0/account/getBillHistory.json")
    public void getBillHistory(@Body Request body, BillHistoryCallback historyCallback);

    @POST("/1.0.0/notifications/getMessages.json")
    public void getMessages(@Body Request body, GetMessagesCallback messagesCallback);

    @POST("/1.0.0/account/getMeteredAgreements.json")
    public void getMeteredAgreements(@Body Request body, GetMeteredAgreementsCallback meteredAgreementsCallback);

    @POST("/1.0.0/outage/getOutageStatus.json")
    public void getOutageStatus(@Body Request body, GetOutageStatusCallback outageStatusCallback);

    @POST("/1.0.0/payments/getPaymentHistory.json")
    public void getPaymentHistory(@Body Request body, PaymentHistoryCallback paymentHistoryCallback);

    @POST("/1.0.0/payments/getPaymentInfo.json")
    public void getPaymentInfo(@Body Request body, GetPaymentInfoCallback paymentInfoCallback);

    @POST("/1.0.0/notifications/getPushNotificationStatus.json")
    public void getPushNotificationStatus(@Body Request body, GetPushNotificationsStatusCallback notificationsStatusCallback);

    @POST("/1.0.0/account/getServicePoints.json")
    public void getServicePoints(@Body Request body, GetServicePointsCallback callback);

    /**
     * The method name getUserDetails differs from the path getUserAccountDetails.json; callers see
     * the former, the server only the latter.
     */
    @POST("/1.0.0/account/getUserAccountDetails.json")
    public void getUserDetails(@Body Request body, UserAccountDetailsCallback accountDetailsCallback);

    @POST("/1.0.0/user/getUserInformation.json")
    public void getUserInformation(@Body Request body, GetUserInformationCallback userInformationCallback);

    /**
     * The only endpoint taking NotificationsRequest as its body.
     */
    @POST("/1.0.0/notifications/onLoad.json")
    public void onLoad(@Body NotificationsRequest body, OnLoadCallback loadCallback);

    @POST("/1.0.0/user/recoverPassword.json")
    void recoverPassword(@Body Request body, RecoverPasswordCallback callback);

    @POST("/1.0.0/user/recoverUserId.json")
    void recoverUserId(@Body Request body, RecoverUserIdCallback callback);

    @POST("/1.0.0/notifications/register.json")
    public void register(@Body Request body, RegisterDeviceCallback registerDeviceCallback);

    /**
     * The server path is plural, removeEnrollments.json, while the method is singular.
     */
    @POST("/1.0.0/notifications/removeEnrollments.json")
    void removeEnrollment(@Body RemoveEnrollmentRequest body, RemoveEnrollmentCallback callback);

    /**
     * Replies through the library's plain StitchCallback rather than an app-specific callback,
     * like verifyCredentials and verifyMfa.
     */
    @POST("/1.0.0/user/removeMfa.json")
    void removeMfa(@Body RemoveMfaRequest body, StitchCallback callback);

    @POST("/1.0.0/payments/removePaymentMethod.json")
    public void removePaymentMethod(@Body Request body, RemovePaymentMethodCallback removePaymentCallback);

    @POST("/1.0.0/notifications/removePushNotification.json")
    public void removePushNotification(@Body Request body, RemoveNotificationCallback removeCallback);

    @POST("/1.0.0/notifications/removeTextContact.json")
    public void removeTextContact(@Body TextContactRequest body, AddContactCallback contactCallback);

    @POST("/1.0.0/user/resendMfa.json")
    void resendMfa(@Body ResendMfaRequest body, ResendMfaCallback callback);

    /**
     * Mixes packages: the request DTO is the app's own, while the callback type comes from the
     * Stitch library.
     */
    @POST("/1.0.0/outage/submitOutageReport.json")
    public void submitOutageReport(@Body SubmitOutageReportRequest body, SubmitOutageReportCallback callback);

    @POST("/1.0.0/notifications/updateContact.json")
    public void updateContact(@Body Request body, AddContactCallback addContactCallback);

    @POST("/1.0.0/notifications/updateEnrollment.json")
    void updateEnrollment(@Body UpdateEnrollmentRequest body, UpdateEnrollmentCallback callback);

    @POST("/1.0.0/payments/updatePaymentMethod.json")
    public void updatePaymentMethod(@Body Request body, UpdatePaymentMethodCallback paymentMethodCallback);

    /**
     * Sends the Credentials object itself as the body instead of wrapping it in a Request, so its
     * fields form the whole JSON payload.
     */
    @POST("/1.0.0/account/validateAccount.json")
    public void validateAccount(@Body Credentials credentials, ValidateAccountCallback callback);

    @POST("/1.0.0/user/verifyCredentials.json")
    public void verifyCredentials(@Body Request body, StitchCallback callback);

    @POST("/1.0.0/user/verifyMfa.json")
    public void verifyMfa(@Body VerifyMfaRequest body, StitchCallback callback);

    /**
     * Shares TextContactRequest and AddTextContactCallback with addTextContact and
     * changeTextContact, differing only in the notifications/ path.
     */
    @POST("/1.0.0/notifications/verifyTextContact.json")
    public void verifyTextContact(@Body TextContactRequest body, AddTextContactCallback textContactCallback);

}
