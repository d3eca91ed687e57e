/*
 * Holds storefront content for one product, keyed by a ProductType and a product id: images,
 * descriptions, video ids, asset list text, tags and categories. Video ids, asset image references
 * and tags are each stored as one comma-separated string, and the three list getters split them on
 * demand. Each getter returns an empty list when its string is null or empty.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductStorefrontData implements Serializable{
	
	private Long id;
	
	private ProductType productType;
	
	private Long productId;
	
	private String mainImageFileReference;
	
	private String description;
	
	private String shortDescription;
	
	/**
	 * Comma-separated numbers, read back by getVideoIdList.
	 */
	private String videoIds;
	
	private String assetListText;
	
	private String assetImageFileReferences;
	
	private String tags;
	
	/**
	 * A raw List, so this class fixes no element type.
	 */
	private List categories;

	public List getCategories() {
		return categories;
	}

	public void setCategories(List categories) {
		this.categories = categories;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public Long getId()
	{
		return this.id;
	}

	private void setId(Long id)
	{
		this.id = id;
	}

	public ProductType getProductType() {
		return productType;
	}

	public void setProductType(ProductType productType) {
		this.productType = productType;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public String getMainImageFileReference() {
		return mainImageFileReference;
	}

	public void setMainImageFileReference(String mainImageFileReference) {
		this.mainImageFileReference = mainImageFileReference;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideoIds() 
	{
		return videoIds;
	}

	public void setVideoIds(String videoIds) 
	{
		this.videoIds = videoIds;
	}
	
	public String getAssetImageFileReferences() {
		return assetImageFileReferences;
	}

	public void setAssetImageFileReferences(String assetImageFileReferences) {
		this.assetImageFileReferences = assetImageFileReferences;
	}

	public String getAssetListText() 
	{
		return assetListText;
	}

	public void setAssetListText(String assetListText) 
	{
		this.assetListText = assetListText;
	}

	public String getTags() 
	{
		return tags;
	}

	public void setTags(String tags) 
	{
		this.tags = tags;
	}

	/**
	 * Builds a new mutable list on each call; "12,34" gives [12, 34]. Every part must parse as a
	 * long: "12, 34" throws NumberFormatException on " 34", and "12,,34" throws on its empty
	 * middle part. split drops trailing empty parts, so "12,34," still gives two ids.
	 */
	public List getVideoIdList() 
	{		
		List videoIdList = new ArrayList();
		
		if(this.videoIds != null &&
			this.videoIds.length() > 0)
		{
			String[] videoIdStrings = this.videoIds.split(",");
			
			for(int i = 0; i < videoIdStrings.length; i++)
			{
				Long id = new Long(videoIdStrings[i]);
				videoIdList.add(id);
			}
		}
		
		return videoIdList;
	}

	/**
	 * Parts keep any surrounding spaces: "a.png, b.png" gives "a.png" and " b.png". A non-empty
	 * result comes from Arrays.asList, which is fixed-size, so add and remove throw on it; the
	 * empty result is a mutable ArrayList.
	 */
	public List getAssetImageFileReferenceList() 
	{	
		List assetImageFileReferenceList = new ArrayList();
		
		if(this.assetImageFileReferences != null &&
			this.assetImageFileReferences.length() > 0)
		{
			String[] assetImageFileReferenceStrings = this.assetImageFileReferences.split(",");
			assetImageFileReferenceList = Arrays.asList (assetImageFileReferenceStrings);
		}
		
		return assetImageFileReferenceList;
	}
	
	/**
	 * Splits tags the same way as the asset references, with the same fixed-size result and the
	 * same kept spaces.
	 */
	public List getTagList()
	{
		List tagList = new ArrayList();
		
		if(this.tags != null &&
			this.tags.length() > 0)
		{
			String[] tagStrings = this.tags.split(",");
			tagList = Arrays.asList (tagStrings);
		}
		
		return tagList;
	}
}
