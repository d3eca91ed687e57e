/*
 * A fixed set of payment method constants, each identified by its name string. getFromString maps
 * a stored name back to one of the four constants, and equality and hashing go through the name.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class PaymentMethod implements Serializable
{
	public static final PaymentMethod NONE = new PaymentMethod("NONE");
	public static final PaymentMethod HSBC_CPI = new PaymentMethod("HSBC_CPI");
	public static final PaymentMethod PAYPAL = new PaymentMethod("PAYPAL");
	public static final PaymentMethod MS_POINTS = new PaymentMethod("MS_POINTS");
	
	private String name;
	
	private PaymentMethod()
	{
	}
	
	private PaymentMethod(String name)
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
	
	/**
	 * Compares by exact class and name, so a deserialized copy, which is a new object and not the
	 * constant itself, still equals its constant; compare with equals rather than ==.
	 */
	public boolean equals(Object compare)
	{
		if(this == compare)
			return true;
		
		if ((compare == null) || compare.getClass() != this.getClass())
			return false;

		PaymentMethod comparePaymentMethod = (PaymentMethod)compare;
		return comparePaymentMethod.name.equals(this.name);
	}

	public String toString()
	{
		return name;
	}
	
	/**
	 * Exact, case-sensitive match against the four names: "PAYPAL" returns PAYPAL, while "paypal",
	 * an unknown name or null returns null.
	 */
	public static PaymentMethod getFromString(String name)
	{
		PaymentMethod[] all = 
			{NONE,HSBC_CPI,PAYPAL, MS_POINTS}
		;
		
		PaymentMethod paymentMethod = null;
		
		for(int i = 0; i < all.length; i++)
		{
			if(all[i].getName().equals(name))
			{
				paymentMethod = all[i];
				break;
			}
		}
		return paymentMethod;
	}
}
