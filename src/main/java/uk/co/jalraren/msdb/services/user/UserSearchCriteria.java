/*
 * Mutable holder of optional filters, ordering and paging for a user search, passed to
 * UserService.search and searchCount; it performs no checks of its own, so any combination of
 * fields, including none, can be set.
 */
package uk.co.jalraren.msdb.services.user;

import java.util.Date;

public class UserSearchCriteria {

	private String name;
	private String email;
	/**
	 * Each registration date bound is nullable and independent of the other; nothing here checks
	 * that the minimum comes before the maximum.
	 */
	private Date minimumRegistrationDate;
	private Date maximumRegistrationDate;
	/**
	 * Primitive, so it is false until set.
	 */
	private boolean orderByDate;
	/**
	 * The paging values are boxed Integers, so unlike orderByDate they stay null until set.
	 */
	private Integer firstResult;
	private Integer maximumCount;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getMinimumRegistrationDate() {
		return minimumRegistrationDate;
	}

	public void setMinimumRegistrationDate(Date minimumRegistrationDate) {
		this.minimumRegistrationDate = minimumRegistrationDate;
	}

	public Date getMaximumRegistrationDate() {
		return maximumRegistrationDate;
	}

	public void setMaximumRegistrationDate(Date maximumRegistrationDate) {
		this.maximumRegistrationDate = maximumRegistrationDate;
	}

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

	
}
