/*
 * Carries one invoice line: a product type code and a product id as ints, a points price, a cash
 * price and a string reference held in zInvoice. Every field is a plain value with a matching
 * getter and setter and defaults to 0 or null.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class InvoiceItem implements Serializable
{

	private int productType;
	private int productID;
	private int pointsPrice;
	private float cashPrice;
	private String zInvoice;

	public String getzInvoice() {
		return zInvoice;
	}

	public void setzInvoice(String zInvoice) {
		this.zInvoice = zInvoice;
	}

	public float getCashPrice() {
		return cashPrice;
	}

	public void setCashPrice(float cashPrice) {
		this.cashPrice = cashPrice;
	}

	public int getPointsPrice() {
		return pointsPrice;
	}

	public void setPointsPrice(int pointsPrice) {
		this.pointsPrice = pointsPrice;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

}
