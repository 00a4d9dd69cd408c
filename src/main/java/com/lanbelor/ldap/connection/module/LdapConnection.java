package com.lanbelor.ldap.connection.module;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Opens contexts on the LDAP directory that its configuration names.
 */
public class LdapConnection implements Serializable
{
  private static final long serialVersionUID = -2318069545418127036L;

  private final LdapConfiguration configuration;

  public LdapConnection(LdapConfiguration configuration)
  {
    this.configuration=configuration;
  }

  public LdapConfiguration getLdapConfiguration()
  {
    return configuration;
  }

  /**
   * Opens a context bound with the configured DN and password (simple bind).
   *
   * @param controls the connection request controls, or null for none
   */
  public LdapContext connect(Control[] controls) throws NamingException
  {
    Hashtable<String, String> env=new Hashtable<String, String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, configuration.getURL());
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, configuration.getBindDN());
    env.put(Context.SECURITY_CREDENTIALS, configuration.getPassword());
    return new InitialLdapContext(env, controls);
  }
}
