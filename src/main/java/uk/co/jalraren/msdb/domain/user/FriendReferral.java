/*
 * Links a referrer User to a referee User through a code string, under a Long id.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;

public class FriendReferral implements Serializable
{
	private Long id;
	private String code;
	private User referrer;
	private User referee;

	public Long getId()
	{
		return id;
	}

	/**
	 * Private, so callers cannot assign the id; it is null on a new referral.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public User getReferrer()
	{
		return referrer;
	}

	public void setReferrer(User referrer)
	{
		this.referrer = referrer;
	}

	public User getReferee()
	{
		return referee;
	}

	public void setReferee(User referee)
	{
		this.referee = referee;
	}
}
