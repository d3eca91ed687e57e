package uk.co.jalraren.msdb.domain.shopping;

import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.user.User;

/**
 * Record of one purchase. The amount fields are separate ints and no setter recomputes another, so
 * callers must set amount, paymentAmount, netPaymentAmount and vatPaymentAmount consistently.
 */
public class Transaction {

	private Long id;
	private int amount;
	private Date date;
	private User user;
	private List contentPacks;
	private List contentPackBundles;
	private TransactionState state;
	private PaymentMethod paymentMethod;
	/**
	 * Reads 0 until set, so a stored 0 cannot be told apart from an unset code.
	 */
	private int ecommerceReturnCode;
	private int loyaltyPointsRedeemed;
  private int paymentAmount;

  private String countryCode;
  /**
   * The rate is kept as a double next to int amounts; nothing here derives vatPaymentAmount from
   * it.
   */
  private double vatRate;
  private int netPaymentAmount;
  private int vatPaymentAmount;
  

	/**
	 * @return Returns the amount.
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * @param amount The amount to set.
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * @return Returns the id.
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id The id to set.
	 */
	@SuppressWarnings("unused")
	private void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return Returns the date.
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date The date to set.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return Returns the user.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user The user to set.
	 */
	public void setUser(User user) {
		this.user = user;
	}

  /**
   * @return Returns the contentPacks.
   */
  public List getContentPacks() {
    return contentPacks;
  }

  /**
   * @param contentPacks The contentPacks to set.
   */
  public void setContentPacks(List contentPacks) {
    this.contentPacks = contentPacks;
  }
	
	/**
	 * @return Returns the contentPackBundles.
	 */
	public List getContentPackBundles() {
		return contentPackBundles;
	}

	/**
	 * @param contentPackBundles The contentPackBundles to set.
	 */
	public void setContentPackBundles(List contentPackBundles) {
		this.contentPackBundles = contentPackBundles;
	}

	/**
	 * @return Returns the state.
	 */
	public TransactionState getState() {
		return state;
	}

	/**
	 * @param state The state to set.
	 */
	public void setState(TransactionState state) {
		this.state = state;
	}

	/**
	 * @return Returns the paymentMethod.
	 */
	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * @param paymentMethod The paymentMethod to set.
	 */
	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

  public int getEcommerceReturnCode() {
    return ecommerceReturnCode;
  }

  public void setEcommerceReturnCode(int ecommerceReturnCode) {
    this.ecommerceReturnCode = ecommerceReturnCode;
  }

  public int getLoyaltyPointsRedeemed() {
    return loyaltyPointsRedeemed;
  }

  public void setLoyaltyPointsRedeemed(int loyaltyPointsRedeemed) {
    this.loyaltyPointsRedeemed = loyaltyPointsRedeemed;
  }

  public int getPaymentAmount() {
    return paymentAmount;
  }

  public void setPaymentAmount(int paymentAmount) {
    this.paymentAmount = paymentAmount;
  }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getVatRate() {
        return vatRate;
    }

    public void setVatRate(double vatRate) {
        this.vatRate = vatRate;
    }

    public int getNetPaymentAmount() {
        return netPaymentAmount;
    }

    public void setNetPaymentAmount(int netPaymentAmount) {
        this.netPaymentAmount = netPaymentAmount;
    }

    public int getVatPaymentAmount() {
        return vatPaymentAmount;
    }

    public void setVatPaymentAmount(int vatPaymentAmount) {
        this.vatPaymentAmount = vatPaymentAmount;
    }



}
