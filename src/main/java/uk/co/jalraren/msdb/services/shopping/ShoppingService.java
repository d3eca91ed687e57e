/*
 * Declares the storefront side of shopping: storefront data for content packs and bundles,
 * searches driven by ProductStorefrontDataSearchCriteria with a matching count, prices for a ccy
 * string, basket totals and featured content packs.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.List;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.shopping.Price;
import uk.co.jalraren.msdb.domain.shopping.ProductStorefrontData;
import uk.co.jalraren.msdb.domain.shopping.ProductType;
import uk.co.jalraren.msdb.domain.shopping.ShoppingBasket;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

/**
 * Shopping service interface
 * 
 * 
 */
public interface ShoppingService {

	public ProductStorefrontData getProductStorefrontData(ContentPack contentPack)
			throws DatabaseException;
	
	public ProductStorefrontData getProductStorefrontData(
			ContentPackBundle contentPackBundle) throws DatabaseException;

	public ProductStorefrontData createProductStorefrontData(
			ProductStorefrontData productStorefrontData)
			throws ValidationException, DatabaseException;

	public void saveProductStorefrontData(
			ProductStorefrontData productStorefrontData)
			throws DatabaseException;

	/**
	 * Takes the same criteria type as searchProductStorefrontDataCount, so one criteria object can
	 * drive both the result list and its count.
	 */
	public List searchProductStorefrontData(
			ProductStorefrontDataSearchCriteria criteria)
			throws DatabaseException;

	public Integer searchProductStorefrontDataCount(
			ProductStorefrontDataSearchCriteria criteria)
			throws DatabaseException;

	public Price getContentPackPrice(ContentPack contentPack, String ccy)
			throws DatabaseException;

	public Price getContentPackBundlePrice(ContentPackBundle contentPackBundle,
			String ccy) throws DatabaseException;

	/**
	 * General lookup keyed by product type and id, beside the pack- and bundle-specific price
	 * methods above.
	 */
	public Price getPrice(ProductType productType, Long id, String ccy)
			throws DatabaseException;

	/**
	 * Returns a CombinedPrice rather than a Price, so a basket total can hold cash and loyalty
	 * points together.
	 */
	public CombinedPrice getShoppingBasketPrice(ShoppingBasket shoppingBasket, String ccy)
			throws DatabaseException;

	public List getFeaturedContentPacks() throws DatabaseException;
	
}
