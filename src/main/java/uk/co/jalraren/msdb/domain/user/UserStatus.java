/*
 * A serializable class that declares no fields or methods.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;

public class UserStatus implements Serializable {
}
