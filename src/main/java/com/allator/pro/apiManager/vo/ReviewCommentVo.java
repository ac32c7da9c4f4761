/*
 * Models a review comment as a node in a tree: each comment can point to its parent and hold a
 * list of child comments, along with its text, a user string and an externalUser flag.
 */
package com.allator.pro.apiManager.vo;

import java.util.List;

public class ReviewCommentVo extends BaseVo {

	/**
	 * The parent and reviewComments links are set independently; setting one never updates the
	 * other.
	 */
	private ReviewCommentVo parent;
	private String comment;

	private List<ReviewCommentVo> reviewComments;
	private String user;

	private Boolean externalUser;

	public ReviewCommentVo getParent() {
		return parent;
	}

	public void setParent(ReviewCommentVo parent) {
		this.parent = parent;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	public List<ReviewCommentVo> getReviewComments() {
		return reviewComments;
	}

	public void setReviewComments(List<ReviewCommentVo> reviewComments) {
		this.reviewComments = reviewComments;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Boolean getExternalUser() {
		return externalUser;
	}

	public void setExternalUser(Boolean externalUser) {
		this.externalUser = externalUser;
	}
}
