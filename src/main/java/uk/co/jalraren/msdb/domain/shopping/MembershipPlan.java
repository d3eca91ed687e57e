/*
 * Describes a membership plan: a name, an active flag, initial and monthly loyalty point awards,
 * initial, renewal and trial terms, and fixed prices in three currencies. getPrice (for display)
 * and getPriceForCalculation (for arithmetic) choose the price by currency code using the same
 * rules. Unlike LoyaltyPointBundle, both accept a null currency.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class MembershipPlan implements Serializable
{
	private Long id;

	private String name;

	/**
	 * Kept separate from initialLoyaltyPointAward; nothing in this class adds the two together.
	 */
	private int monthlyLoyaltyPointAward;
	
	private int initialLoyaltyPointAward;
	
	/**
	 * The three terms are plain ints, and this class fixes no unit for them.
	 */
	private int initialTerm; 
	
	private int renewalTerm;
	
	private int trialTerm;

	private boolean active;
	
	private float priceUSD;
	private float priceGBP;
	private float priceEUR;
	
	/**
	 * Transient: Java serialization skips it, so it is null after deserialization.
	 */
	private transient String zRef;

	public String getzRef() {
		return zRef;
	}

	public void setzRef(String zRef) {
		this.zRef = zRef;
	}

	public float getPriceUSD() {
		return priceUSD;
	}

	public float getPriceGBP() {
		return priceGBP;
	}
	
	public float getPriceEUR() {
		return priceEUR;
	}

	public void setPriceEUR(float priceEUR) {
		this.priceEUR = priceEUR;
	}
	
	public void setPriceUSD(float priceUSD) {
		this.priceUSD = priceUSD;
	}

	public void setPriceGBP(float priceGBP) {
		this.priceGBP = priceGBP;
	}
	
	public String getPrice(String currency)
	{
		// A null currency skips both checks and gives the dollar price, as does any code other
		// than gbp or eur in any letter case.
		if(currency != null) {
			if (currency.equalsIgnoreCase("gbp"))
			{
				// Appends the raw float, so a GBP price of 9.99f shows as the code-163 character
				// followed by "9.99", and 10f shows as "10.0".
				return "" + (char)163 + "" + this.getPriceGBP();
			}
			
			else if (currency.equalsIgnoreCase("eur"))
			{
				return "" + (char)8364 + "" + this.getPriceEUR();
			}
		}
			return "$" + this.getPriceUSD();		
	}
	
	/**
	 * Example: "Gbp" returns priceGBP, while null or "usd" returns priceUSD.
	 */
	public float getPriceForCalculation(String currency)
	{
		if(currency != null) {
			if (currency.equalsIgnoreCase("gbp"))
			{
				return this.getPriceGBP();
			}
			
			else if (currency.equalsIgnoreCase("eur"))
			{
				return this.getPriceEUR();
			}
			
		}
		
		return this.getPriceUSD();
	}
	
	public int getInitialLoyaltyPointAward()
	{
		return initialLoyaltyPointAward;
	}

	public void setInitialLoyaltyPointAward(int initialLoyaltyPointAward)
	{
		this.initialLoyaltyPointAward = initialLoyaltyPointAward;
	}

	public Long getId()
	{
		return id;
	}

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
	
	public int getMonthlyLoyaltyPointAward()
	{
		return monthlyLoyaltyPointAward;
	}

	public void setMonthlyLoyaltyPointAward(int monthlyLoyaltyPointAward)
	{
		this.monthlyLoyaltyPointAward = monthlyLoyaltyPointAward;
	}

	public int getInitialTerm()
	{
		return initialTerm;
	}
	
	public void setInitialTerm(int initialTerm)
	{
		this.initialTerm = initialTerm;
	}

	
	public int getRenewalTerm()
	{
		return renewalTerm;
	}
	
	public void setRenewalTerm(int renewalTerm)
	{
		this.renewalTerm = renewalTerm;
	}

	public int getTrialTerm()
	{
		return trialTerm;
	}

	public void setTrialTerm(int trialTerm)
	{
		this.trialTerm = trialTerm;
	}
	
	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}
}
