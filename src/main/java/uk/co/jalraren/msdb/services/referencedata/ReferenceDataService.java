/*
 * Declares lookups for country reference data: the full country list and a single Country by its
 * code.
 */
package uk.co.jalraren.msdb.services.referencedata;

import java.util.List;

import uk.co.jalraren.msdb.domain.Country;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface ReferenceDataService {
    
    public List getCountries() throws DatabaseException;
    public Country getCountryByCode(String countryCode) throws DatabaseException;

}
