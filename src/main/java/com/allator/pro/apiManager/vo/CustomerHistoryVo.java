/*
 * Groups a customer's reviews, jobs and invoices, each in its own ContentWrapper, on top of
 * BaseVo. Invoices are typed as QuoteVo.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.ContentWrapper;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and field changes
 * alter it.
 */
@SuppressWarnings("serial")
public class CustomerHistoryVo extends BaseVo implements Serializable {

	private ContentWrapper<ReviewVo> review;
	private ContentWrapper<JobVo> jobs;
	private ContentWrapper<QuoteVo> invoice;

	public ContentWrapper<ReviewVo> getReview() {
		return review;
	}

	public void setReview(ContentWrapper<ReviewVo> review) {
		this.review = review;
	}

	public ContentWrapper<JobVo> getJobs() {
		return jobs;
	}

	public void setJobs(ContentWrapper<JobVo> jobs) {
		this.jobs = jobs;
	}

	public ContentWrapper<QuoteVo> getInvoice() {
		return invoice;
	}

	public void setInvoice(ContentWrapper<QuoteVo> invoice) {
		this.invoice = invoice;
	}

}
