/*
 * One user's hardware snapshot at a given date: processor, operating system, memory and graphics,
 * each held as free text, under a Long id.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

public class HardwareReport implements Serializable
{
	private Long id;
	private User user;
	private String processor;
	private String operatingSystem;
	/**
	 * Memory is a String rather than a number, so no unit or range is checked here; any text, or
	 * null, is accepted.
	 */
	private String memory;
	private String graphics;
	private Date date;

	public Long getId()
	{
		return id;
	}

	/**
	 * Private, so callers cannot assign the id; it starts null.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}

	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public String getProcessor()
	{
		return processor;
	}

	public void setProcessor(String processor)
	{
		this.processor = processor;
	}

	public String getOperatingSystem()
	{
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem)
	{
		this.operatingSystem = operatingSystem;
	}

	public String getMemory()
	{
		return memory;
	}

	public void setMemory(String memory)
	{
		this.memory = memory;
	}

	public String getGraphics()
	{
		return graphics;
	}

	public void setGraphics(String graphics)
	{
		this.graphics = graphics;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}
}
