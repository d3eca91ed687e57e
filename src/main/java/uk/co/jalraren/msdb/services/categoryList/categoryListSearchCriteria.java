/*
 * Serializable holder of category list search options: active-only and order-by-date flags that
 * start false, and firstResult and maximumCount paging values held as Integer objects, so they
 * stay null until a caller sets them.
 */
package uk.co.jalraren.msdb.services.categoryList;

import java.io.Serializable;

public class categoryListSearchCriteria implements Serializable {

	private boolean activeOnly;


	private boolean orderByDate;
	private Integer firstResult;
	private Integer maximumCount;

	public boolean isOrderByDate() {
		return orderByDate;
	}

	public void setOrderByDate(boolean orderByDate) {
		this.orderByDate = orderByDate;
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

	public boolean isActiveOnly() {
		return activeOnly;
	}

	public void setActiveOnly(boolean activeOnly) {
		this.activeOnly = activeOnly;
	}

}
