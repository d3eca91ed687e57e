/*
 * Declares the operations on loyalty point bundles: lookup by id, creation, saving, and listing
 * the active bundles as a raw list, each able to fail with DatabaseException.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.LoyaltyPointBundle;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

/**
 * LoyaltyPointBundle service interface
 * 
 *
 */
public interface LoyaltyPointBundleService {

	public LoyaltyPointBundle get(Long id) throws DatabaseException;

	/**
	 * Unlike save, create may also reject its argument with ValidationException.
	 */
	public LoyaltyPointBundle create(LoyaltyPointBundle extra)
			throws ValidationException, DatabaseException;

	public void save(LoyaltyPointBundle extra) throws DatabaseException;
	
	/**
	 * returns all loyalty point bundles that are active
	 */
	public List getAllActive() throws DatabaseException;

	
}
