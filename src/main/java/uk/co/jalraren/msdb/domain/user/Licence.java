/*
 * Ties a User to a ContentPack, with the date the licence was created and a Long id.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;

public class Licence implements Serializable
{
	private Long id;
	private User user;
	private ContentPack contentPack;
	/**
	 * Nothing here fills this date; it stays null until setCreationDate is called.
	 */
	private Date creationDate;

	public Long getId()
	{
		return id;
	}

	/**
	 * Private, so callers cannot assign the id; it is null on a new licence.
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

	public ContentPack getContentPack()
	{
		return contentPack;
	}

	public void setContentPack(ContentPack contentPack)
	{
		this.contentPack = contentPack;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}
}
