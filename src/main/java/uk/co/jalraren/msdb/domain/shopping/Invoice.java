/*
 * Records an invoice: the buying user, date, currency, cash and points totals, VAT rate, item
 * count and a list of invoice items. The date is set to the current time on construction and can
 * be overwritten. The totals and the count are plain fields that are not computed from the item
 * list, so callers must keep them consistent.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.user.User;

public class Invoice implements Serializable
{

	private int id;
	private User user;
	private Date invoiceDate;
	private String invoiceCurrency;
	private float cashTotal;
	private int pointsTotal;
	private float invoiceVATrate;
	private int itemCount;
	/**
	 * Starts as an empty list so add works at once; setInvoiceItems replaces it, and later add
	 * calls append to the replacement list.
	 */
	private List invoiceItems = new ArrayList();
	


	public Invoice()
	{
		
		// Captures the time at which the object is built.
		invoiceDate = new Date();
	}

	public void add(InvoiceItem invoiceItem)
	{
		invoiceItems.add(invoiceItem);
	}

	
	/**
	 * Returns the held list itself, so changes made through it show in this invoice.
	 */
	public List getInvoiceItems()
	{
		return invoiceItems;
	}

	public void setInvoiceItems(List invoiceItems)
	{
		this.invoiceItems = invoiceItems;
	}

	public float getCashTotal() {
		return cashTotal;
	}

	public void setCashTotal(float cashTotal) {
		this.cashTotal = cashTotal;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getInvoiceCurrency() {
		return invoiceCurrency;
	}

	public void setInvoiceCurrency(String invoiceCurrency) {
		this.invoiceCurrency = invoiceCurrency;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}


	public float getInvoiceVATrate() {
		return invoiceVATrate;
	}

	public void setInvoiceVATrate(float invoiceVATrate) {
		this.invoiceVATrate = invoiceVATrate;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getPointsTotal() {
		return pointsTotal;
	}

	public void setPointsTotal(int pointsTotal) {
		this.pointsTotal = pointsTotal;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User invoiceUser) {
		this.user = invoiceUser;
	}

}
