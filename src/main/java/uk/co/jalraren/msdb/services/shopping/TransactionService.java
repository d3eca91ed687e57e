package uk.co.jalraren.msdb.services.shopping;

import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.Transaction;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface TransactionService {
		
	public Transaction get(Long id) throws DatabaseException;
	
	/**
	 * No ValidationException is declared, so any checks surface as DatabaseException or unchecked
	 * errors.
	 */
	public void save(Transaction transaction) throws DatabaseException;
	
	/**
	 * Gets a User's transactions
	 * @param user
	 * @return (Transactions)
	 * @throws DatabaseException
	 */
	public List getUserTransactions(User user) throws DatabaseException;
	
	/**
	 * Get a list of transactions between the given dates
	 * @param startDate
	 * @param endDate
	 * @return (Transactions)
	 * @throws DatabaseException
	 */
	public List getTransactions(Date startDate, Date endDate) throws DatabaseException;
	
}
