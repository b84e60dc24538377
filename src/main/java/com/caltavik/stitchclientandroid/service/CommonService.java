/*
 * Declares the Retrofit 1 API that StitchServiceManager turns into a live proxy through
 * RestAdapter.create, so each method becomes one HTTP call to the builder's serviceUrl plus the
 * path shown. Every method returns void and takes a callback last. Retrofit therefore runs each
 * call asynchronously and reports success or failure through that callback instead of returning a
 * value. @Body arguments are written as JSON by the manager's Gson converter, and every call
 * passes through the manager's interceptor, which adds the auth, cookie and optional headers. All
 * calls but one are POSTs under a versioned path; the uploads are multipart.
 */
package com.caltavik.stitchclientandroid.service;

import com.caltavik.stitchclientandroid.callbacks.AddContactCallback;
import com.caltavik.stitchclientandroid.callbacks.AddEnergyAccountCallback;
import com.caltavik.stitchclientandroid.callbacks.AddEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.AddMeterReadCallback;
import com.caltavik.stitchclientandroid.callbacks.AuthenticateUserCallback;
import com.caltavik.stitchclientandroid.callbacks.BillHistoryCallback;
import com.caltavik.stitchclientandroid.callbacks.BudgetBillingEnrollmentCallback;
import com.caltavik.stitchclientandroid.callbacks.BudgetBillingInfoCallback;
import com.caltavik.stitchclientandroid.callbacks.ChangePasswordCallback;
import com.caltavik.stitchclientandroid.callbacks.CreateNewUserCallback;
import com.caltavik.stitchclientandroid.callbacks.DeleteMessageCallback;
import com.caltavik.stitchclientandroid.callbacks.EbillEnrollCallback;
import com.caltavik.stitchclientandroid.callbacks.EbillUnenrollCallback;
import com.caltavik.stitchclientandroid.callbacks.GetBillCallback;
import com.caltavik.stitchclientandroid.callbacks.GetBillPDFCallback;
import com.caltavik.stitchclientandroid.callbacks.GetEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.GetLoginTokenCallback;
import com.caltavik.stitchclientandroid.callbacks.GetMessagesCallback;
import com.caltavik.stitchclientandroid.callbacks.GetOutageStatusCallback;
import com.caltavik.stitchclientandroid.callbacks.GetPaymentInfoCallback;
import com.caltavik.stitchclientandroid.callbacks.MakePaymentCallback;
import com.caltavik.stitchclientandroid.callbacks.PaymentHistoryCallback;
import com.caltavik.stitchclientandroid.callbacks.RecoverPasswordCallback;
import com.caltavik.stitchclientandroid.callbacks.RecoverUserIdCallback;
import com.caltavik.stitchclientandroid.callbacks.RegisterAccountCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveContactCallback;
import com.caltavik.stitchclientandroid.callbacks.RemoveEnrollmentsCallback;
import com.caltavik.stitchclientandroid.callbacks.SubmitOutageReportCallback;
import com.caltavik.stitchclientandroid.callbacks.UpdateEbillCallback;
import com.caltavik.stitchclientandroid.callbacks.UpdateEnrollmentCallback;
import com.caltavik.stitchclientandroid.callbacks.UploadOutagePhotosCallback;
import com.caltavik.stitchclientandroid.callbacks.UserAccountDetailsCallback;
import com.caltavik.stitchclientandroid.callbacks.VerifyIndentityCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Account;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.request.AddAndEnrollContactRequest;
import com.caltavik.stitchclientandroid.dto.request.AddContactRequest;
import com.caltavik.stitchclientandroid.dto.request.AddContactWithoutLookupRequest;
import com.caltavik.stitchclientandroid.dto.request.AddEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.CheckInRequest;
import com.caltavik.stitchclientandroid.dto.request.GetContactRequest;
import com.caltavik.stitchclientandroid.dto.request.GetMessagesRequest;
import com.caltavik.stitchclientandroid.dto.request.LookupAccountRequest;
import com.caltavik.stitchclientandroid.dto.request.OnLoadRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveContactRequest;
import com.caltavik.stitchclientandroid.dto.request.RemoveEnrollmentsRequest;
import com.caltavik.stitchclientandroid.dto.request.Request;
import com.caltavik.stitchclientandroid.dto.request.UnenrollContactRequest;
import com.caltavik.stitchclientandroid.dto.request.UpdateContactRequest;
import com.caltavik.stitchclientandroid.dto.request.UpdateEnrollmentRequest;
import com.caltavik.stitchclientandroid.dto.response.GetContactsResponse;
import com.caltavik.stitchclientandroid.dto.response.OnLoadResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 *         Public Service interface required for implementing data source.
 */
public interface CommonService {

    /**
     * The user and account endpoints all send the generic Request body. Retrofit reads the type to
     * decode each reply from the callback parameter's Callback type argument, so changing a
     * callback class changes how its reply is parsed.
     */
    @POST("/1.0.0/user/authenticateUser.json")
    void authenticateUser(@Body Request request, AuthenticateUserCallback callback);

    @POST("/1.0.0/user/getLoginToken.json")
    void getLoginToken(@Body Request request, GetLoginTokenCallback callback);

    @POST("/1.0.0/user/recoverPassword.json")
    void recoverPassword(@Body Request request, RecoverPasswordCallback callback);

    @POST("/1.0.0/user/recoverUserId.json")
    void recoverUserId(@Body Request request, RecoverUserIdCallback callback);

    @POST("/1.0.0/user/registerAccount.json")
    void registerAccount(@Body Request request, RegisterAccountCallback callback);

    @POST("/1.0.0/user/changePassword.json")
    void changePassword(@Body Request request, ChangePasswordCallback callback);

    @POST("/1.0.0/user/createNewUser.json")
    void createNewUser(@Body Request request, CreateNewUserCallback callback);
    /**
     * These two post under the account path although they come before the account section marker,
     * and their Java names differ in case (eBillUnenroll, ebillEnroll).
     */
    @POST("/1.0.0/account/ebillUnenroll.json")
    void eBillUnenroll(@Body Request request, EbillUnenrollCallback callback);

    @POST("/1.0.0/account/ebillEnroll.json")
    void ebillEnroll(@Body Request request, EbillEnrollCallback callback);

    /*Account services*/
    @POST("/1.0.0/account/getBill.json")
    void getBill(@Body Request request, GetBillCallback callback);

    /**
     * getPDF and getBillPdf reach different paths, getBill.pdf and getBillPdf.json. getBillPdf
     * reuses GetBillCallback, so its reply is decoded as the same type as getBill's.
     */
    @POST("/1.0.0/account/getBill.pdf")
    void getPDF(@Body Request request, GetBillPDFCallback callback);

    @POST("/1.0.0/account/getBillHistory.json")
    void getBillHistory(@Body Request request, BillHistoryCallback callback);

    @POST("/1.0.0/account/getBillPdf.json")
    void getBillPdf(@Body Request request, GetBillCallback callback);

    @POST("/1.0.0/account/updateEbillInformation.json")
    void updateEbillInformation(@Body Request request, UpdateEbillCallback callback);

    @POST("/1.0.0/account/budgetBillingEnroll.json")
    void budgetBillingEnroll(@Body Request request, BudgetBillingEnrollmentCallback callback);

    @POST("/1.0.0/account/budgetBillingInfo.json")
    void budgetBillingInfo(@Body Request request, BudgetBillingInfoCallback callback);

    /**
     * Payment endpoints live under /payments rather than /account but take the same generic
     * Request body.
     */
    @POST("/1.0.0/payments/getPaymentHistory.json")
    void getPaymentHistory(@Body Request request, PaymentHistoryCallback callback);

    @POST("/1.0.0/payments/getPaymentInfo.json")
    void getPaymentInfo(@Body Request request, GetPaymentInfoCallback callback);

    @POST("/1.0.0/payments/makePayment.json")
    void makePayment(@Body Request                                                                                                            request, MakePaymentCallback callback);

    /**
     * Outage reports and status go under /outage; the photo uploads further down post to that
     * prefix too.
     */
    @POST("/1.0.0/outage/submitOutageReport.json")
    void submitOutageReport(@Body Request request, SubmitOutageReportCallback callback);

    @POST("/1.0.0/outage/getOutageStatus.json")
    void getOutageStatus(@Body Request request, GetOutageStatusCallback callback);

    @POST("/1.0.0/account/addMeterReading.json")
    void addMeterReading(@Body Request request, AddMeterReadCallback callback);

    @POST("/1.0.0/account/verifyIdentity.json")
    void verifyIdentity(@Body Request request, VerifyIndentityCallback callback);

    @POST("/1.0.0/account/getUserAccountDetails.json")
    void getUserDetails(@Body Request request, UserAccountDetailsCallback callback);

    @POST("/1.0.0/account/addEnergyAccount.json")
    void addEnergyAccount(@Body Request request, AddEnergyAccountCallback callback);
    /**Notifi services*/
    @POST("/1.0.0/notifications/addAndEnrollContact.json")
    void addAndEnrollContact(@Body AddAndEnrollContactRequest addAndEnrollContactRequest, Callback<Response> callback);

    /**
     * The notification endpoints mostly take a request type specific to each call. A plain
     * Callback<Response> gets Retrofit's raw Response with its body left unconverted, while
     * Callback<Contact> here has the JSON decoded into a Contact.
     */
    @POST("/1.0.0/notifications/addContact.json")
    void addContact(@Body AddContactRequest addContactRequest, Callback<Contact> callback);

    @POST("/1.0.0/notifications/addContactWithoutLookup.json")
    void addContactWithoutLookup(@Body AddContactWithoutLookupRequest addContactWithoutLookupRequest, Callback<Contact> callback);

    /**
     * This and addEnrollmentsWithNotifiId take the same body and callback types and differ only in
     * the path they post to.
     */
    @POST("/1.0.0/notifications/addEnrollments.json")
    void addEnrollments(@Body AddEnrollmentsRequest addEnrollmentsRequest, AddEnrollmentsCallback callback);

    @POST("/1.0.0/notifications/addEnrollmentsWithNotifiId.json")
    void addEnrollmentsWithNotifiId(@Body AddEnrollmentsRequest addEnrollmentsRequest, AddEnrollmentsCallback callback);

    /**
     * Callback<Response> means the caller receives the raw response and must read the status or
     * body itself.
     */
    @POST("/1.0.0/notifications/checkIn.json")
    void checkIn(@Body CheckInRequest checkInRequest, Callback<Response> callback);

    @POST("/1.0.0/notifications/getContacts.json")
    void getContacts(@Body GetContactRequest getContactRequest, Callback<GetContactsResponse> callback);

    /**
     * Unlike its neighbours, this notification call takes the generic Request body.
     */
    @POST("/1.0.0/notifications/getEnrollments.json")
    void getEnrollments(@Body Request request, GetEnrollmentsCallback callback);

    @POST("/1.0.0/notifications/getMessages.json")
    void getMessages(@Body GetMessagesRequest getMessagesRequest, GetMessagesCallback callback);

    /**
     * The path spells lookUpAccount with a capital U, unlike the Java method name.
     */
    @POST("/1.0.0/notifications/lookUpAccount.json")
    void lookupAccount(@Body LookupAccountRequest lookupAccountRequest, Callback<Account> callback);

    @POST("/1.0.0/notifications/onLoad.json")
    void onLoad(@Body OnLoadRequest onLoadRequest, Callback<OnLoadResponse> callback);

    @POST("/1.0.0/notifications/removeContact.json")
    void removeContact(@Body RemoveContactRequest removeContactRequest, RemoveContactCallback callback);

    /**
     * Same body type as removeEnrollmentsWithNotifiId, but this one returns the raw Response
     * instead of a typed callback.
     */
    @POST("/1.0.0/notifications/removeEnrollments.json")
    void removeEnrollments(@Body RemoveEnrollmentsRequest removeEnrollmentRequest, Callback<Response> callback);

    @POST("/1.0.0/notifications/removeEnrollmentsWithNotifiId.json")
    void removeEnrollmentsWithNotifiId(@Body RemoveEnrollmentsRequest removeEnrollmentRequest, RemoveEnrollmentsCallback callback);

    @Multipart
    @POST("/1.0.0/outage/uploadOutageImage.json")
    void uploadPhotos(@Part("photo1") TypedFile file1, @Part("json") TypedFile file2, UploadOutagePhotosCallback callback);

    /**
     * Two-photo overload for the same path; Retrofit chooses by Java arguments, and the server
     * receives parts photo1, photo2 and json.
     */
    @Multipart
    @POST("/1.0.0/outage/uploadOutageImage.json")
    void uploadPhotos(@Part("photo1") TypedFile file1, @Part("photo2") TypedFile file2,
                      @Part("json") TypedFile file3, UploadOutagePhotosCallback callback);
    /**
     * Posts to the same removeEnrollments path as removeEnrollments but with an
     * UnenrollContactRequest body, so a change to that endpoint affects both methods.
     */
    @POST("/1.0.0/notifications/removeEnrollments.json")
    void unEnrollContact(@Body UnenrollContactRequest unEnrollMeRequest, Callback<Response> callback);

    /**
     * Reuses AddContactCallback, so an update reply is decoded like an add-contact reply.
     */
    @POST("/1.0.0/notifications/updateContact.json")
    void updateContact(@Body UpdateContactRequest updateContactRequest, AddContactCallback callback);

    @POST("/1.0.0/notifications/updateEnrollment.json")
    void updateEnrollment(@Body UpdateEnrollmentRequest updateEnrollmentRequest, UpdateEnrollmentCallback callback);


    /**
     * The only DELETE: it sends no body, and messageId travels as the URL-encoded query parameter
     * id.
     */
    @DELETE("/1.0.0/notifications/archiveMessage.json")
    void deleteMessage(@Query("id") String messageId, DeleteMessageCallback callback);
}
