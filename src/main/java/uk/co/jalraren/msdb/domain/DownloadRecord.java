/*
 * Records one download: which User took which DownloadFile, and on what Date.
 */
package uk.co.jalraren.msdb.domain;

import java.io.Serializable;
import java.util.Date;

import uk.co.jalraren.msdb.domain.user.User;

public class DownloadRecord implements Serializable
{
	private Long id;
	private User user;
	private DownloadFile downloadFile;
	private Date date;

	public Long getId()
	{
		return id;
	}

	/**
	 * Private, so no caller can assign the id; it is null on a new record.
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

	public DownloadFile getDownloadFile()
	{
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile)
	{
		this.downloadFile = downloadFile;
	}

	public Date getDate()
	{
		return date;
	}

	/**
	 * DownloadRecordServiceHibernate.create fills in the current time when this is still null.
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}
}
