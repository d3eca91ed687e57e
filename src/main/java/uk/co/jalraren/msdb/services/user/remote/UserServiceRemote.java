/*
 * Implements UserService by sending each call to a remote servlet over HTTP and turning the reply
 * back into a Java value. Every public method packs a method name string and its arguments into an
 * Object array and hands it to doRemoteCall. It then sorts the reply: a returned DatabaseException
 * (or, for register, a NameAlreadyRegisteredException) is thrown, an object of the expected type
 * is cast and returned, and anything else becomes a new DatabaseException. doRemoteCall marshals
 * the array to XML with XStream, posts it and unmarshals the answer. Transport failures come back
 * as DatabaseException objects rather than being thrown, so the same instanceof checks cover both
 * server-side and communication errors. The class keeps no instance state, and connection settings
 * are read from ApplicationProperties on each call.
 */
package uk.co.jalraren.msdb.services.user.remote;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.LoyaltyPointAwardRecord;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.user.NameAlreadyRegisteredException;
import uk.co.jalraren.msdb.services.user.UserSearchCriteria;
import uk.co.jalraren.msdb.services.user.UserService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * A UserService implementation that operates on a remote MSDB
 * via UserServiceRemoteServlet. Objects that are sent over the wire are
 * marshalled and unmarshalled using the Xstream library in XML form.
 */
public class UserServiceRemote implements UserService {

  /**
   * The default URL of the remote servlet. Note that it uses HTTPS.
   */
  private static final String DEFAULT_REMOTE_SERVLET_URL = "https://www.filmstudio.example/MSDB/UserServiceRemoteServlet";
  
  /**
   * The default connect timeout, in milliseconds.
   */
  private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
  
  /**
   * The default read timeout, in milliseconds.
   */
  private static final int DEFAULT_READ_TIMEOUT = 5000;
  
  /**
   * Unlike the other methods, this one does not accept a null response. Null fails the Integer
   * check and raises a DatabaseException with the message "Invalid return value null", so a
   * successful call needs an Integer back, which is unboxed to the int the interface returns.
   */
  public int setActivePlan(Long userId, MembershipPlan membershipPlan) throws DatabaseException {
    Object[] args = new Object[3];
    args[0] = "setActivePlan";
    args[1] = userId;
    args[2] = membershipPlan;
    
    Object response = doRemoteCall(args);
    if (response instanceof DatabaseException)
      throw (DatabaseException)response;
    if (!(response instanceof Integer))
      throw new DatabaseException("Invalid return value " + response);
    return ((Integer)response).intValue();
  }

/**
 * Void-style call, where a null response means success. Any other reply is either a
 * DatabaseException, rethrown as it is, or an unexpected object reported by class name; for
 * example, a returned Integer gives "Invalid return value, type java.lang.Integer". The save,
 * delete, add, create and submit methods below follow the same pattern.
 */
public void setPlanExpires(Long userId, Date expires) throws DatabaseException {
    Object[] args = new Object[3];
    args[0] = "setPlanExpires";
    args[1] = userId;
    args[2] = expires;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
}

  /**
   * The name and plain password travel as args[1] and args[2], and a null response is passed
   * through as a null User.
   */
  public User register(String name, String passwordPlain) throws NameAlreadyRegisteredException, DatabaseException {
    
    User user = null;
    
    Object[] args = new Object[3];
    args[0] = "register";
    args[1] = name;
    args[2] = passwordPlain;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      // This is tested before the DatabaseException check, so a duplicate-name reply reaches the
      // caller as the specific type named in the throws clause.
      if (response instanceof NameAlreadyRegisteredException)
        throw (NameAlreadyRegisteredException)response;
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof User))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      user = (User)response;
    }
    
    return user;  
  }

  /**
   * Sent as "getByName" so the request differs from the Long overload, which is sent as "getById".
   * A null reply is returned as null rather than treated as an error.
   */
  public User get(String name) throws DatabaseException {
    User user = null;
    
    Object[] args = new Object[2];
    args[0] = "getByName";
    args[1] = name;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof User))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      user = (User)response;
    }
    
    return user;  
  }

  /**
   * The id travels as a Long in args[1]; null passes through as a null result, and any non-User
   * reply becomes a DatabaseException.
   */
  public User get(Long id) throws DatabaseException {
    User user = null;
    
    Object[] args = new Object[2];
    args[0] = "getById";
    args[1] = id;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof User))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      user = (User)response;
    }
    
    return user;  
  }
  
  /**
   * Same pattern as the name and id lookups, keyed by email address under the method name
   * "getByEmail".
   */
  public User getByEmail(String email) throws DatabaseException {
    User user = null;
    
    Object[] args = new Object[2];
    args[0] = "getByEmail";
    args[1] = email;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof User))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      user = (User)response;
    }
    
    return user;  
  }

  
  /**
   * The only method that asks for a signed reply. The servlet must answer with a length-prefixed
   * signature followed by the XML, and a User result comes back with that XML text and the
   * signature bytes attached through setSignedObject. A null reply is returned as null.
   */
  public User checkLoginCredentials(String name, String passwordPlain) throws DatabaseException {
    User user = null;
    
    Object[] args = new Object[3];
    args[0] = "checkLoginCredentials";
    args[1] = name;
    args[2] = passwordPlain;
    
    // The first flag selects the signed reading path in doRemoteCall.
    Object response = doRemoteCall(args, true, true);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof User))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      user = (User)response;
    }
    
    return user;  
  }

  /**
   * The whole User object is marshalled into the request. Success is signalled only by a null
   * reply.
   */
  public void save(User user) throws DatabaseException {
   
    Object[] args = new Object[2];
    args[0] = "save";
    args[1] = user;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
    
  }

  
  public void delete(User user) throws DatabaseException {
    
    Object[] args = new Object[2];
    args[0] = "delete";
    args[1] = user;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
    
  }

  /**
   * The new password is sent in plain form as args[2], alongside the User it applies to; only a
   * null reply counts as success.
   */
  public void changePassword(User user, String newPassword) throws DatabaseException {
    Object[] args = new Object[3];
    args[0] = "changePassword";
    args[1] = user;
    args[2] = newPassword;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
    
  }

  /**
   * The criteria object is marshalled whole. The result is an untyped List holding whatever the
   * server put in it, and a null reply is returned as null, not as an empty list.
   */
  public List search(UserSearchCriteria userSearchCriteria) throws DatabaseException {
    List results = null;
    
    Object[] args = new Object[2];
    args[0] = "search";
    args[1] = userSearchCriteria;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof List))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      results = (List)response;
    }
    
    return results;    
  }

  /**
   * Returns the boxed Integer from the server, or null when the reply is null, so callers must
   * check for null before unboxing.
   */
  public Integer searchCount(UserSearchCriteria userSearchCriteria) throws DatabaseException {
    Integer count = null;
    
    Object[] args = new Object[2];
    args[0] = "searchCount";
    args[1] = userSearchCriteria;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof Integer))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      count = (Integer)response;
    }
    
    return count;        
  }

  /**
   * The search text and both paging values are forwarded unchanged, with no range checks on this
   * side, so null or negative values reach the server exactly as given.
   */
  public List simpleSearch(String searchCriteria, Integer firstResult, Integer maximumCount) throws DatabaseException {
    List searchResultsList = null;
    
    Object[] args = new Object[4];
    args[0] = "simpleSearch";
    args[1] = searchCriteria;
    args[2] = firstResult;
    args[3] = maximumCount;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof List))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      searchResultsList = (List)response;
    }
    
    return searchResultsList;            
  }

  /**
   * Counterpart of simpleSearch that sends only the search text and expects a boxed Integer or
   * null.
   */
  public Integer simpleSearchCount(String searchCriteria) throws DatabaseException {
    Integer count = null;
    
    Object[] args = new Object[2];
    args[0] = "simpleSearchCount";
    args[1] = searchCriteria;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof Integer))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      count = (Integer)response;
    }
    
    return count;              
  }

  /**
   * Shares its Java name with the date-range overload, but it is sent as "getLicences", while that
   * overload uses "getLicencesByDateRange".
   */
  public List getLicences(User user) throws DatabaseException {
    List licenceList = null;
    
    Object[] args = new Object[2];
    args[0] = "getLicences";
    args[1] = user;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof List))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      licenceList = (List)response;
    }
    
    return licenceList;    
  }

  public void addLicence(Licence licence) throws DatabaseException {
   
    Object[] args = new Object[2];
    args[0] = "addLicence";
    args[1] = licence;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
    
  }

  /**
   * The whole list goes in one request as a single marshalled element in args[1], so one round
   * trip covers every licence in it.
   */
  public void addLicences(List licenceList) throws DatabaseException {
    
    Object[] args = new Object[2];
    args[0] = "addLicences";
    args[1] = licenceList;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
    
  }
  
  /**
   * Both dates are forwarded as given, and either may be null; how the range is applied is left to
   * the server.
   */
  public List getLicences(Date fromDate, Date toDate) throws DatabaseException {
    List licenceList = null;
    
    Object[] args = new Object[3];
    args[0] = "getLicencesByDateRange";
    args[1] = fromDate;
    args[2] = toDate;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof List))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      licenceList = (List)response;
    }
    
    return licenceList;        
  }

  public void deleteLicence(Licence licence) throws DatabaseException {
    List licenceList = null;
    
    Object[] args = new Object[2];
    args[0] = "deleteLicence";
    args[1] = licence;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
    
  }

  public LoyaltyPointAwardRecord awardLoyaltyPoints(Long userId, int points, String reason, 
      Long awardedByUserId) throws DatabaseException {
    LoyaltyPointAwardRecord loyaltyPointAwardRecord = null;
    
    Object[] args = new Object[5];
    args[0] = "awardLoyaltyPoints";
    args[1] = userId;
    // The primitive points value is boxed so it can sit in the Object array and be marshalled as
    // an Integer.
    args[2] = new Integer(points);
    args[3] = reason;
    args[4] = awardedByUserId;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof LoyaltyPointAwardRecord))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      loyaltyPointAwardRecord = (LoyaltyPointAwardRecord)response;
    }
    
    return loyaltyPointAwardRecord;          
  }

  /**
   * Returns the server's List unchanged, or null when the reply is null.
   */
  public List getLoyaltyPointAwardHistory(Long userId) throws DatabaseException {
    List loyaltyPointAwardRecordList = null;
    
    Object[] args = new Object[2];
    args[0] = "getLoyaltyPointAwardHistory";
    args[1] = userId;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof List))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      loyaltyPointAwardRecordList = (List)response;
    }
    
    return loyaltyPointAwardRecordList;              
  }
  
  /**
   * A null reply means no publisher licence was returned and is passed through as null.
   */
  public PublisherLicence getPublisherLicence(User user) throws DatabaseException {
    PublisherLicence publisherLicence = null;
    
    Object[] args = new Object[2];
    args[0] = "getPublisherLicence";
    args[1] = user;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof PublisherLicence))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      publisherLicence = (PublisherLicence)response;
    }
    
    return publisherLicence;      
  }

  public void addPublisherLicence(PublisherLicence publisherLicence) throws DatabaseException {
    Object[] args = new Object[2];
    args[0] = "addPublisherLicence";
    args[1] = publisherLicence;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
    
  }

  /**
   * The byte array is marshalled by XStream together with the other four arguments, so its
   * contents travel inside the XML request body.
   */
  public void createPublisherLicence(User user, String publisherName, String passwordPlain, byte[] secureLicenceObject) throws DatabaseException {
    Object[] args = new Object[5];
    args[0] = "createPublisherLicence";
    args[1] = user;
    args[2] = publisherName;
    args[3] = passwordPlain;
    args[4] = secureLicenceObject;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }
    
  }

  public void deletePublisherLicence(User user) throws DatabaseException {
    Object[] args = new Object[2];
    args[0] = "deletePublisherLicence";
    args[1] = user;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }    
  }

  public void addFriendReferral(FriendReferral friendReferral) throws DatabaseException {
    Object[] args = new Object[2];
    args[0] = "addFriendReferral";
    args[1] = friendReferral;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }    
  }

  /**
   * This overload and the User one below both send "getFriendReferral". The two requests differ
   * only in the type of args[1], a String here, so the server must tell them apart by that type.
   */
  public FriendReferral getFriendReferral(String token) throws DatabaseException {
    FriendReferral friendReferral = null;
    
    Object[] args = new Object[2];
    args[0] = "getFriendReferral";
    args[1] = token;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof FriendReferral))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      friendReferral = (FriendReferral)response;
    }
    
    return friendReferral;      
  }

  /**
   * Same method name as the token lookup; here args[1] is a User.
   */
  public FriendReferral getFriendReferral(User referee) throws DatabaseException {
    FriendReferral friendReferral = null;
    
    Object[] args = new Object[2];
    args[0] = "getFriendReferral";
    args[1] = referee;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof FriendReferral))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      friendReferral = (FriendReferral)response;
    }
    
    return friendReferral;      
  }

  public void saveFriendReferral(FriendReferral friendReferral) throws DatabaseException {
    Object[] args = new Object[2];
    args[0] = "saveFriendReferral";
    args[1] = friendReferral;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }    
  }

  public void addUserLoginRecord(UserLoginRecord userIPRecord) throws DatabaseException {
    Object[] args = new Object[2];
    args[0] = "addUserLoginRecord";
    args[1] = userIPRecord;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }    
  }

  /**
   * Six-element array: the method name, the User and the four free-text strings in the order os,
   * cpu, gpu, other. The server must read them in these positions.
   */
  public void submitHardwareReport(User user, String os, String cpu, String gpu, String other) throws DatabaseException {
    Object[] args = new Object[6];
    args[0] = "submitHardwareReport";
    args[1] = user;
    args[2] = os;
    args[3] = cpu;
    args[4] = gpu;
    args[5] = other;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }     
  }

  /**
   * Same date-range pattern as getLicences, returning the server's List or null.
   */
  public List getHardwareReports(Date fromDate, Date toDate) throws DatabaseException {
    List hardwareReportList = null;
    
    Object[] args = new Object[3];
    args[0] = "getHardwareReports";
    args[1] = fromDate;
    args[2] = toDate;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return null;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      if (!(response instanceof List))
        throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
      hardwareReportList = (List)response;
    }
    
    return hardwareReportList;        
  }

  public void addLicenceGrantRevokeRecord(LicenceGrantRevokeRecord licenceGrantRevokeRecord) throws DatabaseException {
    Object[] args = new Object[2];
    args[0] = "addLicenceGrantRevokeRecord";
    args[1] = licenceGrantRevokeRecord;
    
    Object response = doRemoteCall(args);
    if (response == null)
      return;
    else {
      if (response instanceof DatabaseException)
        throw (DatabaseException)response;
      throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
    }      
  }

  /**
   * Perform a remote method call.
   * @param args   The method name and the arguments to be passed to it.
   * @return The result of the call, null if there is none (if the call returns void),
   *         or a DatabaseException if the communication failed.
   */
  protected Object doRemoteCall(Object[] args) {
    // Ordinary calls use the unsigned path, which reads the whole reply as UTF-8 text.
    return doRemoteCall(args, false, false);
  }
  
  /**
   * Perform a remote method call.
   * @param args              The method name and the arguments to be passed to it.
   * @param signed            True if the response is read in signed form (signature followed by the XML).
   * @param returnSigned      Not used.
   * @return The result of the call, null if there is none (if the call returns void),
   *         or a DatabaseException if the communication failed.
   */
  protected Object doRemoteCall(Object[] args, boolean signed, boolean returnSigned) {
    // Stays null when the server sends a null result, which the void-style methods read as
    // success.
    Object response = null;
    // A fresh XStream instance is built for every call, so no marshaller state is shared between
    // calls or threads.
    XStream xstream = new XStream();
    XStream.setupDefaultSecurity(xstream);
    // After the default security setup, unmarshalling accepts only XStream's default permitted
    // types plus classes in the uk.co.jalraren.msdb package tree. A reply naming any other class
    // makes fromXML throw an XStream runtime exception, which is not caught below and reaches the
    // caller of the public method.
    xstream.allowTypesByWildcard(new String[] {"uk.co.jalraren.msdb.**"});
    
    // The entire argument array, including the method name in element 0, becomes one XML document.
    String xml = xstream.toXML(args);
    
    // The URL and both timeouts are looked up on every call, falling back to the HTTPS default and
    // 5000 ms each.
    String urlString = ApplicationProperties.getProperty("user.service.remote.servletUrl", DEFAULT_REMOTE_SERVLET_URL);
    int connectTimeout = ApplicationProperties.getIntProperty("user.service.remote.connectTimeout", DEFAULT_CONNECT_TIMEOUT);
    int readTimeout = ApplicationProperties.getIntProperty("user.service.remote.readTimeout", DEFAULT_READ_TIMEOUT);
    try {
      URL url = new URL(urlString);
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      // A timeout surfaces as an IOException subclass and ends in the DatabaseException below. For
      // example, with the defaults, a server that accepts the connection but sends nothing for
      // five seconds ends the call with a communication error.
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setRequestMethod("POST");
      // The connection must allow output before getOutputStream can send the POST body.
      connection.setDoOutput(true);
      // The body is written as UTF-8 and the writer is closed before the response is requested, so
      // the full request has been sent by the time the reply is read.
      OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
      out.write(xml);
      out.flush();
      out.close();
      
      if (signed) {
        byte[] sig;
        String xmlResponse;
        try (DataInputStream responseIn = new DataInputStream(connection.getInputStream())) {
          // The signed reply starts with a four-byte big-endian length followed by that many
          // signature bytes; for example, a leading 00 00 00 80 means a 128-byte signature.
          int sigLength = responseIn.readInt();
          sig = new byte[sigLength];
          // readFully blocks until the whole signature has arrived and throws EOFException, an
          // IOException, if the stream ends early.
          responseIn.readFully(sig);
          // readUTF expects a two-byte length prefix and modified UTF-8, so the XML part is
          // limited to 65535 encoded bytes.
          xmlResponse = responseIn.readUTF();
        }
        response = xstream.fromXML(xmlResponse);
        
        // Null and exception replies are returned as they are. Only a real result gets the
        // signature attached, and only when it is a User.
        if (response != null && !(response instanceof Exception)) {
          response = xstream.fromXML(xmlResponse);
          if (response instanceof User)
            ((User)response).setSignedObject(xmlResponse, sig);
        }
        
      } else {
        StringBuffer xmlResponseBuffer = new StringBuffer();

        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
          String line = null;
          while ((line = in.readLine()) != null) {
            // Each line is rejoined with a single newline, so line endings are normalised and a
            // trailing newline is added, which the XML parser ignores.
            xmlResponseBuffer.append(line).append('\n');
          }
        }
        String xmlResponse = xmlResponseBuffer.toString();
        response = xstream.fromXML(xmlResponse);
      }
    } catch (MalformedURLException mue) {
      // MalformedURLException is a subclass of IOException and has to be caught first. A badly
      // configured URL becomes a DatabaseException naming that URL.
      response = new DatabaseException("Unable to connect to remote servlet " + urlString, mue);
    } catch (IOException ioe) {
      // Any other I/O failure, including timeouts and the IOException HttpURLConnection throws
      // from getInputStream on an HTTP error status, is returned rather than thrown. Each public
      // method then throws it through its usual DatabaseException check.
      response = new DatabaseException("Communication error with remote servlet " + urlString, ioe);
    }
    
    // The result is one of three things: the unmarshalled result, null, or a DatabaseException,
    // which may have been built here or sent by the server.
    return response;
  }
  
}
