/*
 * Holds one advert's name, image source, link target, alternative text and active flag; the id has
 * only a private setter, so other classes can read it but not assign it.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class Adverts implements Serializable
{
	private Long id;
	private String name;
	private String imageFrom ;
	private String linkTo ;
	private String altText ;
	/**
	 * A primitive, so a new Adverts starts inactive (false).
	 */
	private boolean active;

	
	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getimageFrom() {
		return imageFrom;
	}

	public void setimageFrom(String imageFrom) {
		this.imageFrom = imageFrom;
	}
	
	public String getlinkTo() {
		return linkTo;
	}

	public void setlinkTo(String linkTo) {
		this.linkTo = linkTo;
	}
	
	public String getaltText() {
		return altText;
	}

	public void setaltText(String altText) {
		this.altText = altText;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}



}
