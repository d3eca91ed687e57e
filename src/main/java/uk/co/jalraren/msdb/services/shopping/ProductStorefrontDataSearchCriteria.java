/*
 * Carries the filters and paging values for a storefront data search as a serializable bean with
 * plain getters and setters; ShoppingService's search and count methods both take it as their
 * argument.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.io.Serializable;
import java.util.List;

/**
 * Search criteria for ProductStorefrontData
 * 
 * 
 */
public class ProductStorefrontDataSearchCriteria implements Serializable {

	private String tags;
	/**
	 * Primitive flag, so it defaults to false; the object fields below stay null until set.
	 */
	private boolean tagsAll;
	private List categoryList;
	private Integer firstResult;
	private Integer maximumCount;

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public List getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List categoryList) {
		this.categoryList = categoryList;
	}

	public boolean isTagsAll() {
		return tagsAll;
	}

	public void setTagsAll(boolean tagsAll) {
		this.tagsAll = tagsAll;
	}

	public Integer getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(Integer firstResult) {
		this.firstResult = firstResult;
	}

	public Integer getMaximumCount() {
		return maximumCount;
	}

	public void setMaximumCount(Integer maximumCount) {
		this.maximumCount = maximumCount;
	}

}
