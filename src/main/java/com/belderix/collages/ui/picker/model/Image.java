/*
 * A gallery image record with a path string, a date, an id and an animation flag; its thumbnail
 * URI is built from the id.
 */
package com.belderix.collages.ui.picker.model;

public class Image {

	private long date;
	private long id;
	private String image;
	private boolean isAnimated = true;

	public Image() {

	}

	/**
	 * Copies the path, date and id but not isAnimated, so a copy always starts with it true.
	 */
	public Image(Image image) {
		this.image = image.image;
		this.date = image.date;
		this.id = image.id;
	}

	public long getDate() {
		return date;
	}

	public long getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getThumb() {
		return "thumb://" + id;
	}

	public boolean isAnimated() {
		return this.isAnimated;
	}

 	public void setAnimated(boolean isAnimated) {
		this.isAnimated = isAnimated;
	}

	/**
	 * Writes the same flag as setAnimated.
	 */
	public void setAnimation(boolean isAnimated) {
		this.isAnimated = isAnimated;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
