package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

/**
 * Only id, name, the password fields, systemTags, loyaltyPoints, activePlan and the expiry dates
 * survive Java serialization. Every transient field comes back as null, false or 0.
 */
public class User implements Serializable {
	
	private Long id;
  private String name;
  private String passwordDigest;
  private String passwordDigestAlgorithm;
  // comma-separated list of system tags
  private String systemTags;
  private int loyaltyPoints;
  private int activePlan;
  private Date expiresDate;
  private Date expiresTime;
  
  
  // transients
  private transient String nickname;
  private transient boolean blocked;
  private transient String email;
  private transient boolean emailConfirmed;
  private transient Date registrationDate;
  private transient int pageViewCount;
  private transient UserStatus status;
  private transient Date lastActiveDate;
  // user's public profile
  private transient UserProfile profile;
  // are we automatically logged in with this user?
  private transient boolean autoLogin;  
  private transient Long acceptedEulaId;
  private transient Date acceptedEulaDate;
  // newsletter opt-in
  private transient boolean subscribedToNewsletter;
  private transient boolean subscribedToMarketing;
  private transient boolean registeredAsDirector;

  private transient byte[] publisherKey;
  private transient boolean confirmedOver14;
  private transient String registrationPromoCode;
  
  private transient String xml;
  private transient byte[] sig;
  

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
	 * @return Returns the name.
	 */
  public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
  public void setName(String name) {
		this.name = name;
	}

  /**
   * @return Returns the passwordDigest.
   */
  public String getPasswordDigest() {
    return passwordDigest;
  }
  /**
   * @param passwordDigest The password digest to set.
   */
  public void setPasswordDigest(String passwordDigest) {
    this.passwordDigest = passwordDigest;
  }

  /**
   * @return Returns the passwordDigestAlgorithm.
   */
  public String getPasswordDigestAlgorithm() {
    return passwordDigestAlgorithm;
  }
  /**
   * @param passwordDigestAlgorithm The passwordDigestAlgorithm to set.
   */
  public void setPasswordDigestAlgorithm(String passwordDigestAlgorithm) {
    this.passwordDigestAlgorithm = passwordDigestAlgorithm;
  }  
  
  /**
   * @return Returns the email.
   */
  public String getEmail() {
    return email;
  }
  /**
   * @param email The email to set.
   */
  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * @return Returns the registrationDate.
   */
  public Date getRegistrationDate() {
    return registrationDate;
  }
  /**
   * @param registrationDate The registrationDate to set.
   */
  public void setRegistrationDate(Date registrationDate) {
    this.registrationDate = registrationDate;
  }

  /**
   * @return Returns the systemTags.
   */
  public String getSystemTags() {
    return systemTags;
  }
  /**
   * 
   * @param systemTags The systemTags to set.
   */
  public void setSystemTags(String systemTags) {
    this.systemTags = systemTags;
  }
  
  // appends the specified tag to this user's system tags
  public void addSystemTag(String systemTag) {
  	// No duplicate or comma check is done. A tag containing a comma reads back as two tags, and
  	// adding "b" to "a" gives "a,b".
  	if (systemTags == null) {
  		systemTags = "";
  	}
    
    // no tags? just set the systemTag
    if (systemTags.length() == 0) {
      systemTags = systemTag;
    } else {
    	// else we always add a comma before we add the next tag
    	systemTags = systemTags + "," + systemTag;
    }
  }

  // removes any systemtag matching the parameter
  public void removeSystemTag(String systemTag) {
    // Removes every copy and keeps the order of the rest; for example, "a,b,a" minus "a" gives
    // "b".
    String[] array = getSystemTagArray();
    for (int i=0 ; i<array.length ; i++) {
      if (array[i].equals(systemTag)) {
        array[i] = null;
      }
    }
    // flatten it back to a string
    systemTags = "";
    for (int i=0 ; i<array.length ; i++) {
      if (array[i] != null) {
        addSystemTag(array[i]); 
      }
    }
  }
  
  // returns true if we have the specified system tag
  public boolean isSystemTagged(String systemTag) {
    // Exact, case-sensitive match against each split entry.
    String[] array = getSystemTagArray();
    for (int i=0 ; i<array.length ; i++) {
      if (array[i].equals(systemTag)) {
        return true;
      }
    }
    return false;
  }
  
  // splits the systemTags variable into an array
  public String[] getSystemTagArray() {
    // A null string gives an empty array. An empty string gives one empty entry, because split
    // never returns zero elements for "".
    String[] array = new String[0];
    if (systemTags != null) {
      array = systemTags.split(",");
    }
    return array;
  }

  public int getLoyaltyPoints() {
		return loyaltyPoints;
	}


	public int getActivePlan() {
		return activePlan;
	}

	public void setActivePlan(int activePlan) {
		this.activePlan = activePlan;
	}

	public void setExpiresTime(Date expires) {
		this.expiresTime = expires;
		
	}
	public void setExpiresDate(Date expires) {
		this.expiresDate = expires;
		
	}
	public Date getExpiresDate(){
		return this.expiresDate;
	}
	public Date getExpiresTime(){
		return this.expiresTime;
	}
	
	/**
	 * Negative values are stored as 0, so -5 becomes 0.
	 */
	public void setLoyaltyPoints(int loyaltyPoints) {
		if(loyaltyPoints>=0)this.loyaltyPoints = loyaltyPoints;
		else this.loyaltyPoints = 0;
	}
	
	public String getSignedObjectXML() {
		return xml;
	}
	public byte[] getSignedObjectSig() {
		return sig;
	}
	  /**
	   * The XML and its signature are set as a pair; both are transient and lost on serialization.
	   */
	  public void setSignedObject(String xml, byte[] sig) {
		  this.xml = xml;
		  this.sig = sig;
	  }

	  
	  /**
	   * Users are equal by name only. A user with a null name equals nothing but itself.
	   */
	  @Override
		public boolean equals(Object compare) {
			if (this == compare) {
				return true;
			} else if (compare == null) {
				return false;
			} else if (compare.getClass() != this.getClass()) {
				return false;
			} else {
				User compareUser = (User) compare;
				// users are equal when their names match
				return (this.name != null && this.name.equals(compareUser.name));
			}
		}
		@Override
		public int hashCode() {
			// Consistent with equals: the same name gives the same hash, and a null name gives 0.
			return getName() == null ? 0 : getName().hashCode();
		}	  
	  
	  
}
