/*
 * Holds an expiry date with a getter; no method here assigns it.
 */
package uk.co.jalraren.msdb.domain.user;

import java.util.Date;

public class LicenceConditions {
  
  
  private Date expiryDate;

  public Date getExpiryDate() {
    return expiryDate;
  }
}
