/*
 * Answers reference data requests by handing each call to the shared CliphouseUtils instance; the
 * class holds no state and adds no logic of its own.
 */
package uk.co.jalraren.msdb.services.referencedata.cliphouse;

import java.util.List;

import uk.co.jalraren.msdb.domain.Country;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.referencedata.ReferenceDataService;
import uk.co.jalraren.msdb.utility.CliphouseUtils;

/**
 * ReferenceDataService implementation that uses Cliphouse
 * 
 * 
 */
public class ReferenceDataServiceCliphouse implements ReferenceDataService {
	public List getCountries() throws DatabaseException {
		return CliphouseUtils.getInstance().getCountries();
	}

	/**
	 * The lookup result, including for an unknown code, is whatever CliphouseUtils returns.
	 */
	public Country getCountryByCode(String isoCountryCode) throws DatabaseException {
		return CliphouseUtils.getInstance().getCountryByCode(isoCountryCode);
	}
}
