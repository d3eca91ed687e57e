package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A licence held by a user under a publisher name, with its own password digest kept apart from
 * the user's.
 */
public class PublisherLicence implements Serializable {
  private Long id;
  private User user;
  private String publisherName;
  /**
   * The array is stored and returned by reference, so changing it in the caller changes the
   * licence.
   */
  private byte[] secureLicenceObject;
  /**
   * Only meaningful together with passwordDigestAlgorithm; update both together or the digest
   * cannot be recomputed for comparison.
   */
  private String passwordDigest;
  private String passwordDigestAlgorithm;
  private Date creationDate;
  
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
  
  public String getPublisherName() {
    return publisherName;
  }
  
  public void setPublisherName(String publisherName) {
    this.publisherName = publisherName;
  }
  
  public byte[] getSecureLicenceObject() {
    return secureLicenceObject;
  }

  public void setSecureLicenceObject(byte[] secureLicenceObject) {
    this.secureLicenceObject = secureLicenceObject;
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
   * @return Returns the creationDate.
   */
  public Date getCreationDate() {
    return creationDate;
  }
  /**
   * @param creationDate The creation date to set.
   */
  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }  
}
