package com.lanbelor.ldap.junit.base;

import com.lanbelor.ldap.connection.module.LdapConfiguration;
import com.lanbelor.ldap.connection.module.LdapConnection;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * The base of the suites: an UnboundID in-memory directory server, started once per JVM
 * on a free loopback port, with the standard schema and the base entry dc=junit,dc=net.
 * The schema gains the object class tianiAuthorization of the organisations' roles.
 */
public abstract class LdapTestConnection
{
  private static final String BASE_DN="dc=junit,dc=net";
  private static final String BIND_DN="cn=Directory Manager";
  private static final String PASSWORD="secret";

  private static LdapConnection connection=null;

  public static synchronized LdapConnection getSimpleLdapTestConnection() throws IOException
  {
    // Every suite in the JVM shares this one server and connection, so entries that one suite adds
    // or leaves behind are seen by all the others.
    if(connection!=null) return connection;
    try
    {
      InMemoryDirectoryServerConfig config=new InMemoryDirectoryServerConfig(BASE_DN);
      config.addAdditionalBindCredentials(BIND_DN, PASSWORD);
      // The schema entry is duplicated so the extra object class goes into a copy, not into the
      // entry the default standard schema holds.
      Entry schema=Schema.getDefaultStandardSchema().getSchemaEntry().duplicate();
      schema.addAttribute("objectClasses", "( tianiAuthorization-oid NAME 'tianiAuthorization' SUP top STRUCTURAL MUST cn )");
      config.setSchema(new Schema(schema));
      // Port 0 lets the system pick a free port; the URL below reads the real one back through
      // getListenPort.
      config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("junit", InetAddress.getLoopbackAddress(), 0, null));
      InMemoryDirectoryServer server=new InMemoryDirectoryServer(config);
      // The base entry must exist before the suites can add organisations below it.
      server.add("dn: " + BASE_DN, "objectClass: top", "objectClass: domain", "dc: junit");
      server.startListening();
      connection=new LdapConnection(new LdapConfiguration("ldap://localhost:" + server.getListenPort(), BIND_DN, PASSWORD, BASE_DN));
      return connection;
    }
    catch(LDAPException | LDIFException e) { throw new IOException(e); }
  }

  /**
   * @return whether value is one of one_of
   */
  public static boolean assertObjectAtLeastOneOfEquals(Object[] one_of, Object value)
  {
    // Matching uses equals, so a null value matches only a null element; a null one_of array
    // throws.
    return Arrays.asList(one_of).contains(value);
  }
}
