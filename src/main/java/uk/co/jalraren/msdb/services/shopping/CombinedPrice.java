/*
 * Holds a price with a cash part and a loyalty points part, both starting at zero, which callers
 * either set outright or build up step by step with addCash and addPoints.
 */
package uk.co.jalraren.msdb.services.shopping;

/**
 * Class representering a combined cash and loyalty points price.
 * 
 * 
 */
public class CombinedPrice {
	private double cashPrice = 0;
	private int pointsPrice = 0; // loyalty points

	public double getCashPrice() {
		return cashPrice;
	}

	public void setCashPrice(double cashPrice) {
		this.cashPrice = cashPrice;
	}

	public int getPointsPrice() {
		return pointsPrice;
	}

	public void setPointsPrice(int pointsPrice) {
		this.pointsPrice = pointsPrice;
	}

	public void addCash(double x) {
		cashPrice += x;
	}

	public void addPoints(int x) {
		pointsPrice += x;
	}
}
