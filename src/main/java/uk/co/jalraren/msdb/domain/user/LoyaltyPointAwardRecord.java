/*
 * Records points awarded to a user, the reason, who awarded them and when; both users are held as
 * Long ids rather than User objects.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

public class LoyaltyPointAwardRecord implements Serializable
{
	private Long id;
	private Long userId;
	/**
	 * A plain int with no check in the setter, so zero or a negative number is stored as given.
	 */
	private int points;
	private String reason;
	private Long awardedByUserId;
	private Date date;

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

	public Long getUserId()
	{
		return userId;
	}

	public void setUserId(Long userId)
	{
		this.userId = userId;
	}

	public int getPoints()
	{
		return points;
	}

	public void setPoints(int points)
	{
		this.points = points;
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	public Long getAwardedByUserId()
	{
		return awardedByUserId;
	}

	public void setAwardedByUserId(Long awardedByUserId)
	{
		this.awardedByUserId = awardedByUserId;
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
