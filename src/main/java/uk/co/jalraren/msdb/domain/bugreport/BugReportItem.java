/*
 * A name and value pair of strings, given at construction and changeable later through setters.
 */
package uk.co.jalraren.msdb.domain.bugreport;

import java.io.Serializable;

public class BugReportItem implements Serializable
{
	private String name;
	private String value;

	/**
	 * Private, so outside code must build an item with both name and value.
	 */
	private BugReportItem()
	{
	}

	public BugReportItem(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
