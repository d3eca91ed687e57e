/*
 * A fixed set of product type constants, each identified by its name string; equality and hashing
 * use the name, and getFromString maps a stored name back to one of the four constants.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class ProductType implements Serializable
{
	public static final ProductType CONTENT_PACK = new ProductType("ContentPack");
	public static final ProductType CONTENT_PACK_BUNDLE = new ProductType("ContentPackBundle");
	public static final ProductType LOYALTY_POINT_BUNDLE = new ProductType("LoyaltyPointBundle");
	/**
	 * Its name is "MembershipPlan2", so getFromString("MembershipPlan") returns null and only
	 * "MembershipPlan2" finds this constant.
	 */
	public static final ProductType MEMBERSHIP_PLAN = new ProductType("MembershipPlan2");
		
	private String name;
	
	private ProductType()
	{
	}
	
	private ProductType(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	private void setName(String n)
	{
		name = n;
	}
	
	public int hashCode()
	{
		return name.hashCode();
	}
	
	public boolean equals(Object compare)
	{
		if(this == compare)
			return true;
		
		if ((compare == null) || compare.getClass() != this.getClass())
			return false;

		ProductType compareProductType = (ProductType)compare;
		return compareProductType.name.equals(this.name);
	}

	public String toString()
	{
		return name;
	}
	
	/**
	 * Exact, case-sensitive match; an unknown name or null returns null.
	 */
	public static ProductType getFromString(String name)
	{
		ProductType[] all = 
			{CONTENT_PACK,CONTENT_PACK_BUNDLE,LOYALTY_POINT_BUNDLE,MEMBERSHIP_PLAN}
		;
		
		ProductType type = null;
		
		for(int i = 0; i < all.length; i++)
		{
			if(all[i].getName().equals(name))
			{
				type = all[i];
				break;
			}
		}
		return type;
	}
}
