/*
 * Pairs two Drawables, a portrait and a grade image, behind getters and setters, with equals and
 * hashCode built from both. The no-argument constructor leaves both null, and equality and hashing
 * treat null as a value that matches another null, not as an error.
 */
package com.quataren.exp.data;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class UploadedImage implements Serializable {

	private Drawable portrait;
	private Drawable gradeImg;

	public UploadedImage() {
		super();
	}

	public UploadedImage(Drawable portrait, Drawable gradeImg) {
		super();
		this.portrait = portrait;
		this.gradeImg = gradeImg;
	}

	public Drawable getPortrait() {
		return portrait;
	}

	public void setPortrait(Drawable portrait) {
		this.portrait = portrait;
	}

	public Drawable getGradeImg() {
		return gradeImg;
	}

	public void setGradeImg(Drawable gradeImg) {
		this.gradeImg = gradeImg;
	}

	/**
	 * With both images null the result is 31 * (31 * 1 + 0) + 0 = 961. Otherwise each Drawable's
	 * own hashCode enters the sum.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gradeImg == null) ? 0 : gradeImg.hashCode());
		result = prime * result + ((portrait == null) ? 0 : portrait.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance is never equal to an UploadedImage.
		if (getClass() != obj.getClass())
			return false;
		UploadedImage other = (UploadedImage) obj;
		if (gradeImg == null) {
			if (other.gradeImg != null)
				return false;
		} else if (!gradeImg.equals(other.gradeImg))
			return false;
		if (portrait == null) {
			if (other.portrait != null)
				return false;
		} else if (!portrait.equals(other.portrait))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "UploadedImage [portrait=" + portrait + ", gradeImg=" + gradeImg + "]";
	}
	
}
