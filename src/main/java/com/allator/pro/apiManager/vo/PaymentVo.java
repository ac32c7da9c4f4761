/*
 * Write-only payment record: each field has a setter and none has a getter.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.PaymentMode;
import com.allator.pro.apiManager.enums.PaymentType;

/**
 * Payment recorded when an invoice is marked as paid.
 */
public class PaymentVo {

	/**
	 * Boxed, so it stays null unless setSubject is called.
	 */
	private Long subject;
	private String bankName;
	/**
	 * Independent of paymentMode; nothing here ties a cheque number or bank name to a given mode,
	 * so any combination that is set is kept as is.
	 */
	private String chequeNumber;
	private String notes;
	private PaymentMode paymentMode;
	private PaymentType paymentType;

	public void setSubject(Long subject) {
		this.subject = subject;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setChequeNumber(String chequeNumber) {
		this.chequeNumber = chequeNumber;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPaymentMode(PaymentMode paymentMode) {
		this.paymentMode = paymentMode;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

}
