/*
 * A content pack with a Long id, a name, a PriceBands price band and a featured flag, all settable
 * except the id.
 */
package uk.co.jalraren.msdb.domain.contentpack;

import java.io.Serializable;

import uk.co.jalraren.msdb.domain.shopping.PriceBands;

public class ContentPack implements Serializable
{
	private Long id;
	private String name;
	private PriceBands priceBand;
	private boolean featured;

	public Long getId()
	{
		return id;
	}

	/**
	 * Private, so callers cannot assign the id; it is null on a new instance.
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

	public PriceBands getPriceBand()
	{
		return priceBand;
	}

	public void setPriceBand(PriceBands priceBand)
	{
		this.priceBand = priceBand;
	}

	public boolean isFeatured()
	{
		return featured;
	}

	public void setFeatured(boolean featured)
	{
		this.featured = featured;
	}
}
