/*
 * Declares invoice persistence: fetching a user's invoices as a raw list and saving one invoice,
 * either of which may throw DatabaseException.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.Invoice;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface InvoiceService {
	
	public List get(User User) throws DatabaseException;
	
	public void save(Invoice invoice) throws DatabaseException;
	
}
