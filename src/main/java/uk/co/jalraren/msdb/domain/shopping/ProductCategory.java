/*
 * A fixed set of product category constants, each identified by a human-readable display name that
 * contains spaces. Instances come only from the private constructors, equality and hashing use the
 * name, and getFromString maps a name back to its constant.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class ProductCategory implements Serializable
{
	public static final ProductCategory THEMED_PACK = new ProductCategory("Themed Pack");
	public static final ProductCategory CHARACTER_MODELS = new ProductCategory("Character Models");
	public static final ProductCategory ANIMATIONS_AND_GESTURES = new ProductCategory("Animations and Gestures");
	public static final ProductCategory BUILDINGS_AND_EXTERIORS = new ProductCategory("Buildings and Exteriors");
	public static final ProductCategory FOLIAGE_AND_BACKGROUNDS = new ProductCategory("Foliage and Backgrounds");
	public static final ProductCategory PROPS_AND_SETS = new ProductCategory("Props and Sets");
	public static final ProductCategory COSTUMES_AND_HAIRSTYLES = new ProductCategory("Costumes and Hairstyles");

	
	/**
	 * Set only by the constructor or the private setName; hashCode and equals assume it is
	 * non-null.
	 */
	private String name;
	
	private ProductCategory()
	{
	}
	
	private ProductCategory(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	private void setName(String n)
	{
		name = n;
	}
	
	public int hashCode()
	{
		return name.hashCode();
	}
	
	/**
	 * Requires the same class and an equal name, so a deserialized copy, which is a new object,
	 * still equals the matching constant.
	 */
	public boolean equals(Object compare)
	{
		if(this == compare)
			return true;
		
		if ((compare == null) || compare.getClass() != this.getClass())
			return false;

		ProductCategory compareProductCategory = (ProductCategory)compare;
		return compareProductCategory.name.equals(this.name);
	}

	public String toString()
	{
		return name;
	}
	
	/**
	 * Exact, case-sensitive match on the display name: "Props and Sets" returns PROPS_AND_SETS,
	 * while "props and sets", "Props & Sets" or null return null. The array lists all seven
	 * constants, so a new constant must also be added here to be found.
	 */
	public static ProductCategory getFromString(String name)
	{
		ProductCategory[] all = 
			{THEMED_PACK,
			CHARACTER_MODELS,
			ANIMATIONS_AND_GESTURES,
			BUILDINGS_AND_EXTERIORS,
			FOLIAGE_AND_BACKGROUNDS,
			PROPS_AND_SETS,
			COSTUMES_AND_HAIRSTYLES}
		;
		
		ProductCategory type = null;
		
		for(int i = 0; i < all.length; i++)
		{
			if(all[i].getName().equals(name))
			{
				type = all[i];
				break;
			}
		}
		return type;
	}
}
