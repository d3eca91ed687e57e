/*
 * Holds one user's pending purchases: content pack entries, content pack bundles, loyalty point
 * bundles and at most one membership plan. The pack and bundle add methods skip an item whose id
 * matches one already held. The remove methods drop only the first entry with a matching id. Items
 * are matched by id rather than by object equality, so a caller may pass a different instance of
 * the same pack or bundle. empty() resets the whole basket, and getItemCount totals what is held.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.user.User;

public class ShoppingBasket implements Serializable {

	private Long id;
	private User user;
	private List contentPackBundles;
	/**
	 * Holds ContentPackBasket entries, each wrapping a ContentPack and its points-pay flag; every
	 * method below casts elements to that type.
	 */
	private List contentPacks;
	private List loyaltyPointBundles;
	private MembershipPlan membershipPlan;	
	
	/**
	 * Starts with three empty lists so the add methods and getItemCount can use them at once; the
	 * membership plan stays null until set.
	 */
	public ShoppingBasket() {
		setContentPacks(new ArrayList());
		setContentPackBundles(new ArrayList());
		setLoyaltyPointBundles(new ArrayList());
	}

	public List getContentPacks() {
		return contentPacks;
	}

	public void setContentPacks(List contentPacksPay) {
		this.contentPacks = contentPacksPay;
	}
	

	/**
	 * @return Returns the id.
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id The id to set.
	 */
	@SuppressWarnings("unused")
	private void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return Returns the user.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user The user to set.
	 */
	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * @return Returns the contentPackBundles.
	 */
	public List getContentPackBundles() {
		return contentPackBundles;
	}

	/**
	 * @param contentPackBundles The contentPackBundles to set.
	 */
	public void setContentPackBundles(List contentPackBundles) {
		this.contentPackBundles = contentPackBundles;
	}

  /**
   * @return Returns the loyaltyPointBundles.
   */
  public List getLoyaltyPointBundles() {
    return loyaltyPointBundles;
  }

  /**
   * @param loyaltyPointBundles The loyaltyPointBundles to set.
   */
  public void setLoyaltyPointBundles(List loyaltyPointBundles) {
    this.loyaltyPointBundles = loyaltyPointBundles;
  }


	/**
	 * Compares the wrapped pack's id with each entry's pack id and adds only when none match;
	 * adding a second entry for pack id 7 leaves the list unchanged, keeping the first entry and
	 * its payment flag.
	 */
	public void addContentPack(ContentPackBasket contentPack) {
		if (contentPacks == null) {
			contentPacks = new ArrayList();
		}
		boolean alreadyInBasket = false;
		for (int i = 0; i < contentPacks.size(); i++) {
			ContentPackBasket cpb = (ContentPackBasket)contentPacks.get(i);
			ContentPack listContentPack = cpb.getContentPack();
			if (contentPack.getContentPack().getId().equals(listContentPack.getId())) {
				alreadyInBasket = true;
				break;
			}
		}
		if (!alreadyInBasket) {
			contentPacks.add(contentPack);
		}
	}

	/**
	 * Takes the bare ContentPack rather than the basket entry, and removes only the first entry
	 * whose pack id matches; nothing changes when no id matches.
	 */
	public void removeContentPack(ContentPack contentPack) {
		if (contentPacks == null) {
			contentPacks = new ArrayList();
		}
		for (int i = 0; i < contentPacks.size(); i++) {
			ContentPackBasket cpb = (ContentPackBasket)contentPacks.get(i);
			ContentPack listContentPack = cpb.getContentPack();
			if (contentPack.getId().equals(listContentPack.getId())) {
				contentPacks.remove(i);
				break;
			}
		}
	}		

	/**
	 * Finds the entry by pack id and passes the flag to its setPointsPay; a pack not in the basket
	 * is ignored.
	 */
	public void setContentPackPaymentMethod(ContentPack contentPack, boolean pType) {
		if (contentPacks == null) {
			contentPacks = new ArrayList();
		}
		for (int i = 0; i < contentPacks.size(); i++) {
			ContentPackBasket cpb = (ContentPackBasket)contentPacks.get(i);
			ContentPack listContentPack = cpb.getContentPack();
			if (contentPack.getId().equals(listContentPack.getId())) {
				cpb.setPointsPay(pType);
				break;
			}
		}
	}	
  	
	/**
	 * Bundles are stored directly, not wrapped, and compared by their own id.
	 */
	public void addContentPackBundle(ContentPackBundle contentPackBundle) {
		if (contentPackBundles == null) {
			contentPackBundles = new ArrayList();
		}
		boolean alreadyInBasket = false;
		for (int i = 0; i < contentPackBundles.size(); i++) {
			ContentPackBundle listContentPackBundle = (ContentPackBundle)contentPackBundles.get(i);
			if (contentPackBundle.getId().equals(listContentPackBundle.getId())) {
				alreadyInBasket = true;
				break;
			}
		}
		if (!alreadyInBasket) {
			contentPackBundles.add(contentPackBundle);
		}
	}

	public void removeContentPackBundle(ContentPackBundle contentPackBundle) {
		if (contentPackBundles == null) {
			contentPackBundles = new ArrayList();
		}
		for (int i = 0; i < contentPackBundles.size(); i++) {
			ContentPackBundle listContentPackBundle = (ContentPackBundle)contentPackBundles.get(i);
			if (contentPackBundle.getId().equals(listContentPackBundle.getId())) {
				contentPackBundles.remove(i);
				break;
			}
		}
	}

  /**
   * Appends without an id check or null guard, relying on the list made by the constructor,
   * empty() or the setter.
   */
  public void addLoyaltyPointBundle(LoyaltyPointBundle loyaltyPointBundle) {
    loyaltyPointBundles.add(loyaltyPointBundle);
  }

  public void removeLoyaltyPointBundle(LoyaltyPointBundle loyaltyPointBundle) {
    if (loyaltyPointBundles == null) {
      loyaltyPointBundles = new ArrayList();
    }
    for (int i = 0; i < loyaltyPointBundles.size(); i++) {
      LoyaltyPointBundle listLoyaltyPointBundle = (LoyaltyPointBundle)loyaltyPointBundles.get(i);
      if (loyaltyPointBundle.getId().equals(listLoyaltyPointBundle.getId())) {
        loyaltyPointBundles.remove(i);
		    break;
      }
    }
  }
  
	/**
	 * Assigns new lists instead of clearing the old ones, so lists obtained earlier through the
	 * getters keep their contents.
	 */
	public void empty() {
		membershipPlan = null;
	    contentPacks = new ArrayList();
		contentPackBundles = new ArrayList();
		loyaltyPointBundles = new ArrayList();
	}


	public MembershipPlan getMembershipPlan() {
		return membershipPlan;
	}



	public void setMembershipPlan(MembershipPlan membershipPlan) {
		this.membershipPlan = membershipPlan;
	}

	/**
	 * Counts each list entry once and the plan as one item; two packs, one bundle, no loyalty
	 * bundles and a plan give 4.
	 */
	public int getItemCount() {
		int total = 0;
		total += contentPacks.size();
		total += contentPackBundles.size();
		total += loyaltyPointBundles.size();
		if (membershipPlan != null) {
			total++;
		}
		return total;
	}
}
