/*
 * Holds the text of one news entry. Each setter except setLinkURL trims its argument, so a null
 * argument makes that setter throw NullPointerException. toString returns the title.
 */
package com.mivimex.mobile.core.model.news;

public class NewsItem {
	private String title;
	private String description;
	private String summary;
	private String linkURL;
	private String pubDate;
	private String imageUrl;

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate.trim();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl.trim();
	}

	public String toString() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary.trim();
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		// The link is stored exactly as given, without trimming, so null is accepted here.
		this.linkURL = linkURL;
	}
}
