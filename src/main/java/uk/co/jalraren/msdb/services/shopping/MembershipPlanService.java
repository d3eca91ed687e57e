/*
 * Declares the operations on membership plans: lookup by id or by code, creation that can fail
 * validation, saving, and a raw list of the active plans.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

/**
 * MembershipPlan service interface
 * 
 * 
 */
public interface MembershipPlanService {

	public MembershipPlan get(Long id) throws DatabaseException;
	/**
	 * Overload keyed by the plan's code string instead of its id.
	 */
	public MembershipPlan get(String code) throws DatabaseException;

	public MembershipPlan create(MembershipPlan extra)
			throws ValidationException, DatabaseException;

	public void save(MembershipPlan extra) throws DatabaseException;
	
	/**
	 * returns all membership plans that are active
	 */
	public List getAllActive() throws DatabaseException;

	
}
