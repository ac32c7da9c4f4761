/*
 * Declares the backend endpoints as Retrofit calls, where each method pairs an HTTP verb and a
 * path with a typed call. @Path values fill the path template by name, @Query values become query
 * parameters, and @Body objects are serialized by the converter of the Retrofit instance that
 * creates the interface. Most replies come wrapped in ResponseWrapper, and some lists are nested
 * in ContentWrapper. A few calls return a raw ResponseBody, a JsonElement or a List<Industry>.
 * Whether a call carries a bearer token is decided not here but by the URL filter of the client
 * that runs it.
 */
package com.allator.pro.apiManager;

import com.google.gson.JsonElement;
import com.allator.pro.apiManager.enums.AppType;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.enums.ReviewStatus;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.BankDetail;
import com.allator.pro.apiManager.vo.BroadcastVo;
import com.allator.pro.apiManager.vo.CardVo;
import com.allator.pro.apiManager.vo.CompanyTemplateVo;
import com.allator.pro.apiManager.vo.CompanyVo;
import com.allator.pro.apiManager.vo.CouponVo;
import com.allator.pro.apiManager.vo.CoverWalletQuoteVo;
import com.allator.pro.apiManager.vo.CustomerHistoryVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.DocumentTypeVo;
import com.allator.pro.apiManager.vo.DocumentVo;
import com.allator.pro.apiManager.vo.EventVo;
import com.allator.pro.apiManager.vo.InviteVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.ListData;
import com.allator.pro.apiManager.vo.PaymentVo;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.apiManager.vo.PlanVo;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.apiManager.vo.ReviewVo;
import com.allator.pro.apiManager.vo.SavedItemVo;
import com.allator.pro.apiManager.vo.ServiceAreaVo;
import com.allator.pro.apiManager.vo.ServiceVo;
import com.allator.pro.apiManager.vo.TemplateVo;
import com.allator.pro.apiManager.vo.TradeVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.apiManager.vo.WorkingHoursVo;
import com.allator.pro.coverWallet.Industry;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {
    //Login User
    @POST("/auth/oauth/token")
    Call<ResponseBody> signIn(@Body Map<String, String> param);

    //Ping with device info
    @POST("pro/api/v1/authenticate/ping")
    Call<ResponseWrapper<UserVo>> ping(@Body DeviceInfoVo param);

    //New User
    @POST("pro/api/v1/register")
    Call<ResponseWrapper<Long>> signUp(@Body UserVo param);

    //Update User
    @PUT("pro/api/v1/user/{id}")
    Call<ResponseWrapper<UserVo>> updateUser(@Path("id") Long id,
                                             @Body UserVo user);
    //Get User Statistics
    @GET("pro/api/v1/user/{id}/statistics")
    Call<ResponseWrapper<Map<String, Object>>> getUserStatistics(@Path("id") Long id);

    //User exist
    @GET("auth/userExist")
    Call<ResponseWrapper<Map<String, Boolean>>> checkUserExist(@Query("mobileNumber") String mobileNumber,
                               @Query("email") String email);

    //Company exist
    @GET("pro/api/v1/company/exist")
    Call<ResponseWrapper<Map<String, Boolean>>> checkCompanyExist(@Query("name") String companyName);

    //Reset Password
    @PUT("auth/initiateForgetPassword")
    Call<ResponseWrapper<Boolean>> initiateForgotPassword(@Body UserVo vo);

    //Get Quotes
    @GET("invoice/quote/quotes/{userId}/{type}")
    Call<ResponseWrapper<QuoteVo>> getQuotesByStatus(@Path("userId") Long userId,
                                                     @Path("type") QuoteType type );

    //Get Review/Ratings
    @GET("review/review/user/{userId}")
    Call<ResponseWrapper<ReviewVo>> getReviews(@Path("userId") Long userId,
                                               @Query("reviewStatus") ReviewStatus reviewStatus);

    //Get Referral Link
    @POST("pro/api/v1/branchio/refferal/{authUserId}")
    Call<ResponseWrapper<Map<String, String>>> getReferralLink(@Path("authUserId") Long userId);

    //Get jobs Pending review
    @GET("pro/api/v1/job/jobs/pending-review/{userId}")
    Call<ResponseWrapper<JobVo>> findJobsWithoutReview(@Path("userId") Long userId);

    //Get Upload Url
    @GET("pro/api/v1/document/upload")
    Call<ResponseWrapper<AttachmentVo>> getUploadUrl(@Query("uploadType") UploadType uploadType,
                                                     @Query("filename") String filename,
                                                     @Query("mimeType") String mimeType,
                                                     @Query("id") Long id);

    //Get Update Url
    @PUT("pro/api/v1/document/update")
    Call<ResponseWrapper<AttachmentVo>> getUpdateUrl(@Query("uploadType") UploadType uploadType,
                                                     @Query("filename") String filename,
                                                     @Query("mimeType") String mimeType,
                                                     @Query("id") Long id);

    //Get Download Url
    @GET("pro/api/v1/document/download")
    Call<ResponseWrapper<AttachmentVo>> getDownloadUrl(@Query("uploadType") UploadType uploadType,
                                                       @Query("filename") String filename,
                                                       @Query("mimeType") String mimeType,
                                                       @Query("id") Long id);

    //Get Document Types
    @GET("pro/api/v1/document/docTypes")
    Call<ResponseWrapper<DocumentTypeVo>> getDocTypes();

    //attach document
    @PUT("pro/api/v1/job/{jobId}/attachment")
    Call<ResponseWrapper<DocumentVo>>
    createDocumentAttachement(@Path("jobId") Long jobId,
                              @Body ListData<List< DocAttachmentVo>> vo);

    //add document
    @POST("pro/api/v1/document")
    Call<ResponseWrapper<DocumentVo>> addDocument(@Body DocumentVo vo);

    //attach document
    @PUT("pro/api/v1/document/attachment/{SOURCE_ID}/{UPLOAD_TYPE}")
    Call<ResponseWrapper<DocumentVo>> createGalleryDocumentAttachement(@Path("SOURCE_ID") Long sourceId,
                                                                       @Path("UPLOAD_TYPE") UploadType uploadType,
                                                                       @Body ListData<List< DocAttachmentVo>> vo);

    //Get gallery pictures
    @GET("pro/api/v1/user/gallery/{id}/{documentId}")
    Call<ResponseWrapper<DocAttachmentVo>> getAllPictures( @Path("id") Long id,
                                                           @Path("documentId") Long docId);
    //delete document
    @HTTP(method = "DELETE", path = "pro/api/v1/attachment", hasBody = true)
    Call<ResponseWrapper<Boolean>> deleteDocument(
            @Body ListData<List<Long>> vo);

    //Register Company
    @POST("pro/api/v1/company")
    Call<ResponseWrapper<Map<String, Long>>> registerCompany(@Body CompanyVo companyVo);

    //Update Company
    @PUT("pro/api/v1/company")
    Call<ResponseWrapper<CompanyVo>> getUpdateCompany(@Body CompanyVo companyVo);

    //Get Quotes
    @GET("invoice/quote/byJob/{id}")
    Call<ResponseWrapper<QuoteVo>> getQuotesByJobId(@Path("id") Long id);

    //Get Quote
    @GET("invoice/quote/{id}")
    Call<ResponseWrapper<QuoteVo>> getQuoteId(@Path("id") Long id);

    //Save Invoice
    @POST("invoice/quote")
    Call<ResponseWrapper<Long>> createInvoice(@Body QuoteVo quoteVo);

    //Send Invoice
    @PUT("invoice/quote/send/{invoiceId}")
    Call<ResponseWrapper<Boolean>> sendInvoice(@Path("invoiceId") Long invoiceId,
                                               @Body CustomerVo client);

    //Add Additional Trade
    @POST("pro/api/v1/trade")
    Call<ResponseWrapper<TradeVo>>
    addAdditionalTrades(@Body ListData<List< TradeVo>> vo);

    //Set Primary Trade
    @PUT("pro/api/v1/user/primaryTrade")
    Call<ResponseWrapper<UserVo>>
    setPrimaryTrade(@Body TradeVo vo);

    //Get All Trades
    @GET("pro/api/v1/trade/allServices")
    Call<ResponseWrapper<ServiceVo>>
    getTrades();

    //Get All Actions
    @GET("pro/api/v1/trade/allServices/actions")
    Call<ResponseWrapper<String>>
    getServiceActions();

    //Get Additional Trades
    @GET("pro/api/v1/trade")
    Call<ResponseWrapper<TradeVo>>
    getAdditionalTrades();

    //Get Saved Items
    @GET("invoice/quote/saveditems/{userId}")
    Call<ResponseWrapper<SavedItemVo>>
    getSavedItems(@Path("userId") Long userId);

    //Pay Invoice
    @POST("invoice/pay/{invoiceId}")
    Call<ResponseWrapper<QuoteVo>>
    markAsPaid(@Path("invoiceId") Long invoiceId, @Body PaymentVo paymentVo);

    //Save Customer
    @POST("auth/customer")
    Call<ResponseWrapper<CustomerVo>>
    saveCustomer(@Body CustomerVo vo);

    //getCustomers
    @GET("auth/customer/list/{subject}")
    Call<ResponseWrapper<ContentWrapper<CustomerVo>>>
    getCustomers(@Path("subject") Long authUserId);

    //Update Customer
    @PUT("auth/customer")
    Call<ResponseWrapper<CustomerVo>>
    updateCustomer(@Body CustomerVo vo);

    //Delete Customer
    @HTTP(method = "DELETE", path = "auth/customer/{id}", hasBody = false)
    Call<ResponseWrapper<Boolean>>
    deleteCustomer(@Path("id") Long id);

    //Create Event
    @POST("calendar/schedule")
    Call<ResponseWrapper<Long>>
    saveEvent(@Body EventVo vo);

    //Get Schedule
    @GET("calendar/schedule/{id}")
    Call<ResponseWrapper<EventVo>>
    getSchedule(@Path("id") Long id);

    //Get Appointments
    @GET("calendar/schedule/{appType}/{appId}")
    Call<ResponseWrapper<ContentWrapper<EventVo>>>
    getAppointments(@Path("appType") AppType appType,
                    @Path("appId") String userId);
    //Get Service Areas
    @GET("pro/api/v1/service-area/pro/{userId}")
    Call<ResponseWrapper<ServiceAreaVo>>
    listServiceAreas(@Path("userId") Long userId);

    //Save Service Area
    @POST("pro/api/v1/service-area")
    Call<ResponseWrapper<Long>>
    saveServiceArea(@Body ServiceAreaVo vo);

    //Update Service Area
    @PUT("pro/api/v1/service-area")
    Call<ResponseWrapper<ServiceAreaVo>>
    updateServiceArea(@Body ServiceAreaVo vo);

    //Delete Service Area
    @HTTP(method = "DELETE", path = "pro/api/v1/service-area/{id}", hasBody = false)
    Call<ResponseWrapper<Boolean>>
    deleteServiceArea(@Path("id") Long id);

    //Save Card Details
    @POST("payment/api/v1/card")
    Call<ResponseWrapper<Map<String, Boolean>>>
    addCard(@Body CardVo card);

    //Get Stripe Key
    @GET("payment/api/v1/stripe/publishKey")
    Call<ResponseWrapper<Map<String, String>>>
    getStripeKey();

    //Get Card Details
    @GET("payment/api/v1/card")
    Call<ResponseWrapper<CardVo>>
    getCard();

    //Save Bank Details
    @POST("payment/api/v1/bank")
    Call<ResponseWrapper<Map<String, Boolean>>>
    addBankDetail(@Body BankDetail bankDetail);

    //Get Bank Details
    @GET("payment/api/v1/bank")
    Call<ResponseWrapper<BankDetail>>
    getBankDetail();

    //Create Broadcast
    @POST("pro/api/v1/user/broadcast")
    Call<ResponseWrapper<Map<String, Long>>>
    createBroadcast(@Body BroadcastVo vo);

    //Submit Review/Ratings
    @POST("review/review")
    Call<ResponseWrapper<Long>>
    addReview(@Body ReviewVo vo);

    //Send Job Review Request
    @POST("review/review/request/{jobId}")
    Call<ResponseWrapper<Boolean>>
    sendJobReviewRequest(@Path("jobId") Long jobId,
                         @Body CustomerVo customer);

    //Create Schedule
    @POST("pro/api/v1/job/status/visit-for-job")
    Call<ResponseWrapper<JobHistoryVo>>
    createScheduleForJob(@Body EventVo vo);

    //Create Visit Scheduler
    @POST("pro/api/v1/job/status/visit-for-quote")
    Call<ResponseWrapper<JobHistoryVo>>
    createScheduleForVisit(@Body EventVo vo);

    //Accept Job
    @POST("pro/api/v1/job/status/accept")
    Call<ResponseWrapper<JobHistoryVo>>
    acceptJob(@Body JobHistoryVo vo);

    //Deny Job
    @POST("pro/api/v1/job/status/deny")
    Call<ResponseWrapper<JobHistoryVo>>
    denyJob(@Body JobHistoryVo vo);

    //Save Quote
    @POST("pro/api/v1/job/status/quote")
    Call<ResponseWrapper<JobHistoryVo>>
    saveJobQuote(@Body JobHistoryVo vo);

    //Save Invoice
    @POST("pro/api/v1/job/status/invoice")
    Call<ResponseWrapper<JobHistoryVo>>
    saveJobInvoice(@Body JobHistoryVo vo);

    //Assign To Employee
    @PUT("pro/api/v1/job/status/assign")
    Call<ResponseWrapper<JobVo>>
    assignToEmployee(@Body JobHistoryVo vo);

    //Start Job
    @POST("pro/api/v1/job/status/start")
    Call<ResponseWrapper<JobHistoryVo>>
    startJob(@Body JobHistoryVo vo);

    //Finish Job
    @POST("pro/api/v1/job/status/complete")
    Call<ResponseWrapper<JobHistoryVo>>
    completeJob(@Body JobHistoryVo vo);

    //Get Job History
    @GET("pro/api/v1/job/histories/{id}")
    Call<ResponseWrapper<JobHistoryVo> >
    getJobHistories(@Path("id") Long id);

    //Create job
    @POST("pro/api/v1/job")
    Call<ResponseWrapper<Map<String, Long>>>
    addNewJob(@Body JobVo job);

    //Save CoverWallet Quote
    @POST("pro/coverwallet")
    Call<ResponseWrapper<CoverWalletQuoteVo>>
    saveCWQuote(@Body CoverWalletQuoteVo job);

    //Accept Employee Invite
    @POST("pro/api/v1/invite/join/{id}")
    Call<ResponseWrapper<UserVo>>
    acceptEmpInvite(@Path("id") Long id,
                    @Body UserVo vo);

    //Update Working Hours
    @PUT("pro/api/v1/user/workinghours")
    Call<ResponseWrapper<Boolean>>
    updateWorkingHours(@Body ListData<List<WorkingHoursVo>> job);

    //Get Company Templates
    @GET("pro/api/v1/company/template")
    Call<ResponseWrapper<CompanyTemplateVo>>
    getCompanyDescriptionTemplates();

    //Get Working Hours
    @GET("pro/api/v1/user/workinghours/{id}")
    Call<ResponseWrapper<WorkingHoursVo>>
    getWorkingHours( @Path("id") Long authUserId);

    //Update Published status
    @PUT("review/review/update-published")
    Call<ResponseWrapper<Boolean>>
    updatePublished( @Body ReviewVo vo);

    //Update Shared status
    @PUT("review/review/update-shared")
    Call<ResponseWrapper<Boolean>>
    updateShared( @Body ReviewVo vo);

    //Get App Settings
    @GET("pro/api/v1/appSettings")
    Call<ResponseWrapper<Map<String,String>>>
    getAppSettings();

    //Get cWQuote
    @GET("pro/coverwallet")
    Call<ResponseWrapper<CoverWalletQuoteVo>>
    getCWQuotes();

    //Send CoverWallet Quote
    @POST("v1/quotes")
    Call<JsonElement>
    sendCWQuote(@Body Map<String, Object> quotes);

    //Get jobs
    @GET("pro/api/v1/job/jobs/{id}")
    Call<ResponseWrapper<JobVo>>
    getJobs( @Path("id") Long id);

    //Get job by id
    @GET("pro/api/v1/job/{id}")
    Call<ResponseWrapper<JobVo>>
    getJob( @Path("id") Long id);

    //Delete Job
    @HTTP(method = "DELETE", path = "pro/api/v1/job/{id}", hasBody = false)
    Call<ResponseWrapper<Boolean>>
    deleteJob(@Path("id") Long id);

    //Delete Invoice
    @HTTP(method = "DELETE", path = "invoice/quote/{id}", hasBody = false)
    Call<ResponseWrapper<Boolean>>
    deleteInvoice(@Path("id") Long id);

    //Check Access Permission
    @GET("auth/plan/{moduleName}/{functionName}/permission/{userId}")
    Call<ResponseWrapper<PermissionVo>>
    checkAccessPermission( @Path("userId") Long userId,
                           @Path("moduleName") String moduleName,
                           @Path("functionName") String functionName);

    //Get Plan Details
    @GET("auth/plan/details")
    Call<ResponseWrapper<PlanVo>>
    getPlans();

    //Subscribe plan
    @POST("payment/api/v1/subscribe")
    Call<ResponseWrapper<Map<String,String >>>
    subscribePlan(@Body PlanVo planVo);

    //Check Coupon
    @GET("payment/api/v1/checkCoupon/{coupon}/{planId}/{monthly}/{noOfEmployees}")
    Call<ResponseWrapper<CouponVo>>
    checkCoupon(@Path("coupon") String coupon,
                @Path("planId") Long planId,
                @Path("monthly") Boolean monthly,
                @Path("noOfEmployees") int noOfEmployees);

    //Invite Employee
    @POST("pro/api/v1/invite/{id}")
    Call<ResponseWrapper<Long>>
    saveInviteEmployee(@Path("id")  Long id,
                       @Body InviteVo invite);

    //Get Employee
    @GET("pro/api/v1/invite/{id}/EMPLOYEE?status=PENDING&status=JOINED")
    Call<ResponseWrapper<InviteVo>>
    getEmployees(@Path("id") Long id);

    //Get Industries
    @GET("v2/industries")
    Call<List<Industry>>
    getIndustries();

    //Get Sub Industries
    @GET("v2/industries/{industry_slug}/subindustries")
    Call<List<Industry>>
    getSubIndustries(@Path("industry_slug") String industrySlug);

    //Get Templates
    @GET("auth/api/v1/template/type/{type}")
    Call<ResponseWrapper<TemplateVo>>
    getTemplates(@Path("type") String type);

}
