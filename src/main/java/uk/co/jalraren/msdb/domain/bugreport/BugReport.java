/*
 * Holds a bug report's id, creation date and a set of name/value items. Items can be replaced
 * wholesale with setItems or added one at a time with addItem, which creates the set on first use.
 */
package uk.co.jalraren.msdb.domain.bugreport;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class BugReport implements Serializable
{
	private Long id;

	private Date creationDate; 

	private Set items;

	public Long getId()
	{
		return id;
	}

	private void setId(Long id)
	{
		this.id = id;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}
	
	/**
	 * Builds a new SimpleDateFormat from the pattern on every call. If the creation date is null
	 * or the pattern is invalid, formatting throws, and the result is an empty string.
	 */
	public String getFormattedCreationDate(String format)
	{
		String formatted = "";
		
		try 
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			formatted = sdf.format(creationDate);
		} 
		catch (Exception e) 
		{
			formatted = "";
		}
		
		return formatted;
	}	

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}
	
	public Set getItems() 
	{
		return items;
	}

	public void setItems(Set items) 
	{
		this.items = items;
	}
	
	public void addItem(String name, String value)
	{
		// items stays null until the first add, so getItems can return null.
		if(this.items == null)
		{
			this.items = new HashSet();
		}
		
		this.items.add(new BugReportItem(name, value));
	}
}
