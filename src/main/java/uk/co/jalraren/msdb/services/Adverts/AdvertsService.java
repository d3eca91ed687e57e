/*
 * Contract for fetching one advert by its id and for listing active adverts; either call may raise
 * DatabaseException.
 */
package uk.co.jalraren.msdb.services.Adverts;

import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.Adverts;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface AdvertsService {
    public Adverts get(Long advertsId) throws DatabaseException;
    
    public List getAllActive() throws DatabaseException;
}
