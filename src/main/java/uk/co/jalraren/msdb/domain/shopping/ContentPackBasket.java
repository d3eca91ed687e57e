/*
 * Pairs a content pack with a flag saying whether it is paid for with points; unlike the other
 * shopping types it does not implement Serializable.
 */
package uk.co.jalraren.msdb.domain.shopping;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;

public class ContentPackBasket
{
	private ContentPack contentPack;

	/**
	 * Stays false until setPointsPay is called.
	 */
	private boolean pointsPay;
	
	public ContentPack getContentPack() 
	{
		return contentPack;
	}

	public void setContentPack(ContentPack contentPack)
	{
		this.contentPack = contentPack;
	}

	public boolean isPointsPay() 
	{
		return pointsPay;
	}

	public void setPointsPay(boolean pointsPay) 
	{
		this.pointsPay = pointsPay;
	}
}
