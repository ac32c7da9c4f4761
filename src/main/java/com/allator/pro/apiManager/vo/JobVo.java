/*
 * Holds one job record on top of BaseVo: who it is assigned to and by, the customer and property
 * it serves, its quote and invoice, status and history, scheduling preference, review links and
 * product details. Each accessor reads or writes one field directly, and no setter validates or
 * updates related fields. Values that describe the same thing, such as assignedTo and
 * assignedToName or reviewId and reviewVo, stay in step only if the caller sets both.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.AccessKey;
import com.allator.pro.apiManager.enums.AppType;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.PreferredTime;
import com.allator.pro.apiManager.enums.RequestedFrom;

import java.util.List;

public class JobVo extends BaseVo {

	private UserVo assignedTo;

	private UserVo assignedBy;

	/**
	 * A separate name value, not read from assignedTo, so changing the assignee does not change
	 * it.
	 */
	private String assignedToName;

	/**
	 * The explicit null matches Java's default. quote and invoice are both QuoteVo and are held
	 * independently, so a job may carry either, both or neither.
	 */
	private QuoteVo quote = null;
	private QuoteVo invoice;

	private AppType appType;

	private Long appId;

	/**
	 * Null until setHistory is called. The list reference is stored and returned as given, without
	 * copying.
	 */
	private List<JobHistoryVo> history;

	private UserVo user;

	private String service;

	/**
	 * Starts as NOT_APPLICABLE instead of null, but setAccessKey(null) still clears it.
	 */
	private AccessKey accessKey = AccessKey.NOT_APPLICABLE;

	private String description;

	/**
	 * Defaults to Flexible. preferredTimeValue, below, is a separate boxed Long that stays null
	 * unless set, whatever the preferred time is.
	 */
	private PreferredTime preferredTime = PreferredTime.Flexible;

	private Long preferredTimeValue;

	private JobStatus status;

	/**
	 * Held as a String while customerId is a Long, and no code here links the two.
	 */
	private String homeOwnerId;

	private String homeOwnerFirstName;

	private String homeOwnerLastName;

	private String homeOwnerEmail;
	private String homeOwnerMobile;
	private String propertyDisplayAddress;

	private Long requestId;

	private String sourceName;

	private DocumentVo document;

	/**
	 * A boxed Long, so null marks an unset value, where a primitive would read 0.
	 */
	private Long lastReviewRequestOn;

	/**
	 * reviewId and reviewVo are set separately. setReviewVo does not fill in reviewId, so either
	 * can be null while the other is set.
	 */
	private Long reviewId;
	private ReviewVo reviewVo;

	/**
	 * Has no default, unlike accessKey and preferredTime, so it is null until set.
	 */
	private RequestedFrom requestedFrom;

	/**
	 * The three product fields are free-form Strings with no format check.
	 */
	private String productModel;
	private String productMake;
	private String productSerialNo;

	private Long customerId;

	public UserVo getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(UserVo assignedTo) {
		this.assignedTo = assignedTo;
	}

	public UserVo getAssignedBy() {
		return assignedBy;
	}

	public void setAssignedBy(UserVo assignedBy) {
		this.assignedBy = assignedBy;
	}

	public String getAssignedToName() {
		return assignedToName;
	}

	public void setAssignedToName(String assignedToName) {
		this.assignedToName = assignedToName;
	}

	public QuoteVo getQuote() {
		return quote;
	}

	/**
	 * Replaces only the quote reference and leaves invoice untouched.
	 */
	public void setQuote(QuoteVo quote) {
		this.quote = quote;
	}

	public QuoteVo getInvoice() {
		return invoice;
	}

	public void setInvoice(QuoteVo invoice) {
		this.invoice = invoice;
	}

	public AppType getAppType() {
		return appType;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public List<JobHistoryVo> getHistory() {
		return history;
	}

	public void setHistory(List<JobHistoryVo> history) {
		this.history = history;
	}

	public UserVo getUser() {
		return user;
	}

	public void setUser(UserVo user) {
		this.user = user;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public JobStatus getStatus() {
		return status;
	}

	public void setStatus(JobStatus status) {
		this.status = status;
	}

	public String getHomeOwnerId() {
		return homeOwnerId;
	}

	public void setHomeOwnerId(String homeOwnerId) {
		this.homeOwnerId = homeOwnerId;
	}

	public String getHomeOwnerEmail() {
		return homeOwnerEmail;
	}

	public void setHomeOwnerEmail(String homeOwnerEmail) {
		this.homeOwnerEmail = homeOwnerEmail;
	}

	public String getHomeOwnerMobile() {
		return homeOwnerMobile;
	}

	public void setHomeOwnerMobile(String homeOwnerMobile) {
		this.homeOwnerMobile = homeOwnerMobile;
	}

	public String getPropertyDisplayAddress() {
		return propertyDisplayAddress;
	}

	public void setPropertyDisplayAddress(String propertyDisplayAddress) {
		this.propertyDisplayAddress = propertyDisplayAddress;
	}

	public Long getRequestId() {
		return requestId;
	}

	public void setRequestId(Long requestId) {
		this.requestId = requestId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public AccessKey getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(AccessKey accessKey) {
		this.accessKey = accessKey;
	}

	public PreferredTime getPreferredTime() {
		return preferredTime;
	}

	public void setPreferredTime(PreferredTime preferredTime) {
		this.preferredTime = preferredTime;
	}

	public Long getPreferredTimeValue() {
		return preferredTimeValue;
	}

	public void setPreferredTimeValue(Long preferredTimeValue) {
		this.preferredTimeValue = preferredTimeValue;
	}

	public String getHomeOwnerFirstName() {
		return homeOwnerFirstName;
	}

	public void setHomeOwnerFirstName(String homeOwnerFirstName) {
		this.homeOwnerFirstName = homeOwnerFirstName;
	}

	public String getHomeOwnerLastName() {
		return homeOwnerLastName;
	}

	public void setHomeOwnerLastName(String homeOwnerLastName) {
		this.homeOwnerLastName = homeOwnerLastName;
	}

	public DocumentVo getDocument() {
		return document;
	}

	public void setDocument(DocumentVo document) {
		this.document = document;
	}

	public Long getLastReviewRequestOn() {
		return lastReviewRequestOn;
	}

	public void setLastReviewRequestOn(Long lastReviewRequestOn) {
		this.lastReviewRequestOn = lastReviewRequestOn;
	}

	public Long getReviewId() {
		return reviewId;
	}

	public void setReviewId(Long reviewId) {
		this.reviewId = reviewId;
	}

	public ReviewVo getReviewVo() {
		return reviewVo;
	}

	public void setReviewVo(ReviewVo reviewVo) {
		this.reviewVo = reviewVo;
	}

	public RequestedFrom getRequestedFrom() {
		return requestedFrom;
	}

	public void setRequestedFrom(RequestedFrom requestedFrom) {
		this.requestedFrom = requestedFrom;
	}

	public String getProductModel() {
		return productModel;
	}

	public void setProductModel(String productModel) {
		this.productModel = productModel;
	}

	public String getProductMake() {
		return productMake;
	}

	public void setProductMake(String productMake) {
		this.productMake = productMake;
	}

	public String getProductSerialNo() {
		return productSerialNo;
	}

	public void setProductSerialNo(String productSerialNo) {
		this.productSerialNo = productSerialNo;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

}
