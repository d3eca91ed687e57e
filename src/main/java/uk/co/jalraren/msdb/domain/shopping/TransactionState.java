/*
 * A closed set of three transaction states, PENDING, COMPLETE and FAILED, each a constant
 * identified by its name; getFromString maps a name back to its constant.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class TransactionState implements Serializable
{
	public static final TransactionState PENDING = new TransactionState("PENDING");
	public static final TransactionState COMPLETE = new TransactionState("COMPLETE");
	public static final TransactionState FAILED = new TransactionState("FAILED");
	
	private String name;
	
	/**
	 * This constructor and setName are private, so outside code cannot build or rename a state.
	 */
	private TransactionState()
	{
	}
	
	private TransactionState(String name)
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
	 * Equal only to an object of exactly this class with the same name, and hashCode uses that
	 * same name, so the two agree.
	 */
	public boolean equals(Object compare)
	{
		if(this == compare)
			return true;
		
		if ((compare == null) || compare.getClass() != this.getClass())
			return false;

		TransactionState compareTransactionState = (TransactionState)compare;
		return compareTransactionState.name.equals(this.name);
	}

	public String toString()
	{
		return name;
	}
	
	/**
	 * Exact, case-sensitive match on name: "FAILED" gives FAILED, while "failed" or null gives
	 * null.
	 */
	public static TransactionState getFromString(String name)
	{
		TransactionState[] all = 
			{PENDING,COMPLETE,FAILED}
		;
		
		TransactionState transactionState = null;
		
		for(int i = 0; i < all.length; i++)
		{
			if(all[i].getName().equals(name))
			{
				transactionState = all[i];
				break;
			}
		}
		return transactionState;
	}
}
