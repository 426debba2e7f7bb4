package com.draneno.classfile;

/**
 * One news image. Both values are file names relative to AppManager.news_image_path.
 */
public class Image {
	public String image;
	public String thumbnail;

	public Image(String image, String thumbnail) {
		this.image = image;
		this.thumbnail = thumbnail;
	}
}
