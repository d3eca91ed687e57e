/*
 * Holds one price band: cash prices in three currencies, a points price (priceMSP) and free-text
 * notes. isPointsOnly checks the cash prices, getPrice formats one to two decimals for display,
 * and getPriceForCalculation returns the raw float; both price methods select by currency code.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.text.DecimalFormat;

public class PriceBands implements Serializable
{
	private Long id;
	private float priceGBP;
	private float priceUSD;
	private float priceEUR;
	private int priceMSP;
	private String notes;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public float getPriceEUR() {
		return priceEUR;
	}
	public void setPriceEUR(float priceEUR) {
		this.priceEUR = priceEUR;
	}
	public float getPriceGBP() {
		return priceGBP;
	}
	public void setPriceGBP(float priceGBP) {
		this.priceGBP = priceGBP;
	}
	public int getPriceMSP() {
		return priceMSP;
	}
	public void setPriceMSP(int priceMSP) {
		this.priceMSP = priceMSP;
	}
	public float getPriceUSD() {
		return priceUSD;
	}
	public void setPriceUSD(float priceUSD) {
		this.priceUSD = priceUSD;
	}
	
	/**
	 * Lower-case codes that both price methods compare against case-insensitively.
	 */
	private String gbp = "gbp";
	private String eur = "eur";
	
	/**
	 * True when no cash price is above zero, so zero and negative values both count as no price;
	 * priceMSP plays no part. All three at 0 gives true, and a priceEUR of 0.5 alone gives false.
	 */
	public boolean isPointsOnly() 
	{
		if((this.priceUSD > 0) || (this.priceGBP > 0) || (this.priceEUR > 0))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public String getPrice(String currency)
	{
		// The "0.00" pattern always shows two decimals: 5f becomes "5.00" and 4.999f rounds to
		// "5.00".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		
		// A null code, or any code other than gbp or eur, falls through to the dollar price.
		if(currency != null)
		{
			if (currency.equalsIgnoreCase(gbp))
			{
				return "" + (char)163 + "" + decimalFormat.format(this.getPriceGBP()) + "";
			}
			
			else if (currency.equalsIgnoreCase(eur))
			{
				return "" + (char)8364 + "" + decimalFormat.format(this.getPriceEUR()) + "";
			}
		}
		
		return "$" + decimalFormat.format(this.getPriceUSD());	
	}
	
	public float getPriceForCalculation(String currency)
	{
		if(currency != null)
		{
			if (currency.equalsIgnoreCase(gbp))
			{
				return this.getPriceGBP();
			}
			
			else if (currency.equalsIgnoreCase(eur))
			{
				return this.getPriceEUR();
			}
			
		}
		
		return this.getPriceUSD();
	}
}
