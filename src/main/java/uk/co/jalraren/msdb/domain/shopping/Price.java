/*
 * Price is a CombinedPrice subclass that declares no members of its own.
 */
package uk.co.jalraren.msdb.domain.shopping;

import uk.co.jalraren.msdb.services.shopping.CombinedPrice;

public class Price extends CombinedPrice {
}
