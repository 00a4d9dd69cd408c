package com.lanbelor.ldap.connection.module;

import java.io.Serializable;
import java.util.Properties;

/**
 * The settings of a connection to an LDAP directory: its URL, the DN and password to bind with,
 * and the base DN below which the entries are kept.
 */
public class LdapConfiguration implements Serializable
{
  private static final long serialVersionUID = 6201846377193275523L;

  private final String url;
  private final String bindDN;
  private final String password;
  private final String baseDN;

  public LdapConfiguration(String url, String bindDN, String password, String baseDN)
  {
    this.url=url;
    this.bindDN=bindDN;
    this.password=password;
    this.baseDN=baseDN;
  }

  /**
   * @param settings the settings ldap.url, ldap.bindDN, ldap.password and ldap.baseDN
   */
  public LdapConfiguration(Properties settings)
  {
    this(settings.getProperty("ldap.url"), settings.getProperty("ldap.bindDN"), settings.getProperty("ldap.password"), settings.getProperty("ldap.baseDN"));
  }

  public String getURL() { return url; }

  public String getBindDN() { return bindDN; }

  public String getPassword() { return password; }

  public String getBaseDN() { return baseDN; }
}
