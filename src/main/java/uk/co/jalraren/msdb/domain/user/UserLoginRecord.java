/*
 * One login by a User: the IP address it came from, held as a string, and the date.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

public class UserLoginRecord implements Serializable
{
	private Long id;
	private User user;
	private String ipAddress;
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

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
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
