package com.allator.pro.apiManager.vo;

/**
 * Payment card; its id is the payment provider's string id.
 */
public class CardVo {

	private String id;
	private String cardNumber;
	private String token;
	private boolean defaultCard;

	public String getId() {
		return id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setDefaultCard(boolean defaultCard) {
		this.defaultCard = defaultCard;
	}

}
