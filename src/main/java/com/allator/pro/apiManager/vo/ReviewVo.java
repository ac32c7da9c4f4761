/*
 * Holds one review as the app reads and edits it: who wrote it, where it came from and what kind
 * it is, its text, a rating and two flags. The reviewer and the texts can be read and set, while
 * userId, the two enum fields and shared can only be set here, and finalRating can only be read.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.ReviewFromType;
import com.allator.pro.apiManager.enums.ReviewType;

/**
 * Review of a pro by a customer, or a request for one.
 */
public class ReviewVo extends BaseVo {

	private Long userId;
	private ReviewerVo reviewer;
	private ReviewFromType reviewFromType;
	private ReviewType reviewType;
	private String description;
	private String reviewText;
	/**
	 * Boxed, so it is null when no rating was given; unwrap it only after a null check.
	 */
	private Double finalRating;
	private boolean published;
	private boolean shared;

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public ReviewerVo getReviewer() {
		return reviewer;
	}

	public void setReviewer(ReviewerVo reviewer) {
		this.reviewer = reviewer;
	}

	public void setReviewFromType(ReviewFromType reviewFromType) {
		this.reviewFromType = reviewFromType;
	}

	public void setReviewType(ReviewType reviewType) {
		this.reviewType = reviewType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReviewText() {
		return reviewText;
	}

	public void setReviewText(String reviewText) {
		this.reviewText = reviewText;
	}

	public Double getFinalRating() {
		return finalRating;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

}
