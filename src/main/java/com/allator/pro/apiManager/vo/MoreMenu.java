package com.allator.pro.apiManager.vo;

public class MoreMenu {
	private String name;
	/**
	 * An int value, not text; every constructor requires it.
	 */
	private int iconUrl;
	private boolean isTitle;
	private int notificationCount;

	/**
	 * Leaves notificationCount at 0, the same result as passing 0 as the count (or false as
	 * isNew) to a four-argument constructor.
	 */
	public MoreMenu(String name, int iconUrl, boolean isTitle) {
		this.name = name;
		this.iconUrl = iconUrl;
		this.isTitle = isTitle;
	}

	public MoreMenu(String name, int iconUrl, boolean isTitle, int notificationCount) {
		this.name = name;
		this.iconUrl = iconUrl;
		this.isTitle = isTitle;
		this.notificationCount = notificationCount;
	}

	/**
	 * A row flagged as new shows a count of 1.
	 */
	public MoreMenu(String name, int iconUrl, boolean isTitle, boolean isNew) {
		this(name, iconUrl, isTitle, isNew ? 1 : 0);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(int iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isTitle() {
		return isTitle;
	}

	public void setTitle(boolean title) {
		isTitle = title;
	}

	public int getNotificationCount() {
		return notificationCount;
	}

	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}
}
