/*
 * A named category with a Long id and an active flag.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class categoryTypes implements Serializable
{
	private Long id;
	private String name;
	private boolean active;

	public Long getId()
	{
		return id;
	}

	/**
	 * Private, so no caller can assign the id; it starts null.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * getAllActive in categoryListServiceHibernate selects rows where this flag is true.
	 */
	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}
}
