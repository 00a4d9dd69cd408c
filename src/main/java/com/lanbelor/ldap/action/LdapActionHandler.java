package com.lanbelor.ldap.action;

import static com.lanbelor.ldap.objectclass.LdapBaseObject.MODIFY_TIMESTAMP;

import com.lanbelor.ldap.connection.module.LdapConfiguration;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.objectclass.LdapBaseObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

/**
 * Reads and writes the entries of an LDAP directory over JNDI. DNs are full DNs throughout.
 */
public class LdapActionHandler implements Serializable
{
  private static final long serialVersionUID = -3650772104318822291L;

  /** What a read returns: the user attributes and the time of the entry's last change. */
  private static final String[] READ_ATTRIBUTES={"*", MODIFY_TIMESTAMP};

  private final LdapConnection connection;

  /**
   * Connects with the settings in ldap.properties on the class path.
   */
  public LdapActionHandler()
  {
    Properties settings=new Properties();
    try(InputStream in=LdapActionHandler.class.getResourceAsStream("/ldap.properties")) { settings.load(in); }
    catch(IOException e) { throw new UncheckedIOException(e); }
    connection=new LdapConnection(new LdapConfiguration(settings));
  }

  public LdapActionHandler(LdapConnection connection)
  {
    this.connection=connection;
  }

  public LdapContext openConnection() throws NamingException
  {
    return connection.connect(null);
  }

  public String getBaseDN()
  {
    return connection.getLdapConfiguration().getBaseDN();
  }

  public Hashtable<String, Attributes> getLdapEntries(LdapContext ctx, String base_dn, String filter) throws NamingException
  {
    return getLdapEntries(ctx, base_dn, filter, SearchControls.SUBTREE_SCOPE, null);
  }

  public Hashtable<String, Attributes> getLdapEntries(LdapContext ctx, String base_dn, String filter, String[] return_attributes) throws NamingException
  {
    return getLdapEntries(ctx, base_dn, filter, SearchControls.SUBTREE_SCOPE, return_attributes);
  }

  public Hashtable<String, Attributes> getLdapEntries(LdapContext ctx, String base_dn, String filter, int scope) throws NamingException
  {
    return getLdapEntries(ctx, base_dn, filter, scope, null);
  }

  /**
   * @param scope a scope of SearchControls: 0 the base entry, 1 one level below it, 2 the subtree
   * @param return_attributes the attributes to return, or null for those of a read
   * @return the entries found, by their full DN
   */
  public Hashtable<String, Attributes> getLdapEntries(LdapContext ctx, String base_dn, String filter, int scope, String[] return_attributes) throws NamingException
  {
    SearchControls controls=new SearchControls();
    controls.setSearchScope(scope);
    controls.setReturningAttributes(return_attributes==null ? READ_ATTRIBUTES : return_attributes);
    Hashtable<String, Attributes> entries=new Hashtable<String, Attributes>();
    NamingEnumeration<SearchResult> results=ctx.search(new LdapName(base_dn), filter, controls);
    try
    {
      while(results.hasMore())
      {
        SearchResult result=results.next();
        entries.put(result.getNameInNamespace(), result.getAttributes());
      }
    }
    finally { results.close(); }
    return entries;
  }

  /**
   * @throws NameNotFoundException where no entry stands at the DN
   */
  public Attributes getLdapEntry(LdapContext ctx, String dn) throws NamingException
  {
    if(dn==null) throw new NamingException("DN not available");
    return ctx.getAttributes(new LdapName(dn), READ_ATTRIBUTES);
  }

  /**
   * @return the new entry's modifyTimestamp
   */
  public Attributes addLdapEntry(LdapContext ctx, String dn, Attributes attributes) throws NamingException
  {
    LdapName name=new LdapName(dn);
    ctx.createSubcontext(name, withoutOperational(attributes)).close();
    return ctx.getAttributes(name, new String[] {MODIFY_TIMESTAMP});
  }

  /**
   * Replaces the entry's attributes with the given ones.
   *
   * @param check_concurrency whether to refuse the write where the attributes carry another modifyTimestamp than the entry's
   * @return the entry's modifyTimestamp after the write
   * @throws ConcurrentModificationException with the entry's current attributes, where it was changed since the attributes were read
   */
  public Attributes modifyLdapEntry(LdapContext ctx, String dn, Attributes attributes, boolean check_concurrency) throws NamingException, ConcurrentModificationException
  {
    LdapName name=new LdapName(dn);
    Attribute read=attributes.get(MODIFY_TIMESTAMP);
    if(check_concurrency && read!=null)
    {
      Attributes current=ctx.getAttributes(name, READ_ATTRIBUTES);
      Attribute now=current.get(MODIFY_TIMESTAMP);
      if(now==null || !read.get().equals(now.get())) throw new ConcurrentModificationException(current);
    }
    ctx.modifyAttributes(name, DirContext.REPLACE_ATTRIBUTE, withoutOperational(attributes));
    return ctx.getAttributes(name, new String[] {MODIFY_TIMESTAMP});
  }

  public void modifyLdapEntry(LdapContext ctx, String dn, ModificationItem[] modifications) throws NamingException
  {
    ctx.modifyAttributes(new LdapName(dn), modifications);
  }

  public boolean isEntryExisting(LdapContext ctx, LdapBaseObject ldap_object) throws NamingException
  {
    try
    {
      ctx.getAttributes(new LdapName(ldap_object.getDN()), new String[] {MODIFY_TIMESTAMP});
      return true;
    }
    catch(NameNotFoundException e) { return false; }
  }

  /**
   * Deletes the entry and every entry below it.
   *
   * @return false where no entry stands at the DN
   */
  public boolean removeLdapEntryAndSubtree(LdapContext ctx, String dn) throws NamingException
  {
    Hashtable<String, Attributes> children;
    try { children=getLdapEntries(ctx, dn, "(objectClass=*)", SearchControls.ONELEVEL_SCOPE, new String[0]); }
    catch(NameNotFoundException e) { return false; }
    for(String child : children.keySet()) removeLdapEntryAndSubtree(ctx, child);
    ctx.destroySubcontext(new LdapName(dn));
    return true;
  }

  private static Attributes withoutOperational(Attributes attributes)
  {
    Attributes user_attributes=(Attributes)attributes.clone();
    user_attributes.remove(MODIFY_TIMESTAMP);
    return user_attributes;
  }
}
