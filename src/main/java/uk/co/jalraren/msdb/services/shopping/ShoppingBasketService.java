/*
 * Declares basket persistence: getting the basket held for a user and saving a basket, each able
 * to fail with DatabaseException.
 */
package uk.co.jalraren.msdb.services.shopping;

import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

/**
 * ShoppingBasket service interface
 * 
 * 
 */
public interface ShoppingBasketService {

	public ShoppingBasket get(User User) throws DatabaseException;

	public void save(ShoppingBasket shoppingBasket) throws DatabaseException;
}
