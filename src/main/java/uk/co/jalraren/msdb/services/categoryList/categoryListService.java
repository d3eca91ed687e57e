/*
 * Contract for category lookups: one categoryTypes record by id, plus lists of all active entries,
 * of the entries in a category id, or of the entries for a product id.
 */
package uk.co.jalraren.msdb.services.categoryList;

import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.categoryTypes;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface categoryListService {
    public categoryTypes get(Long categoryListId) throws DatabaseException;
    
    public List getAllActive() throws DatabaseException;
    public List getAllInCategory( int catId ) throws DatabaseException;
    public List getAllForProduct( int productId ) throws DatabaseException;
}
