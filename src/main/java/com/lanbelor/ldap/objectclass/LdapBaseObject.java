package com.lanbelor.ldap.objectclass;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Rdn;

/**
 * An entry of the directory: its DN and its attributes, as read or as to be written.
 * An entry that was read or written keeps its modifyTimestamp for the concurrency check.
 */
public abstract class LdapBaseObject implements Serializable
{
  private static final long serialVersionUID = -1893346400917227418L;

  /** The operational attribute that holds the time of an entry's last change. */
  public static final String MODIFY_TIMESTAMP="modifyTimestamp";

  private final String naming_attribute;
  private final BasicAttributes attributes=new BasicAttributes(true);
  private String dn;

  /**
   * A new entry of the given object class.
   *
   * @param naming_attribute the attribute that names the entry in its DN
   * @param dn the entry's DN, or null where createDN makes it
   * @param name the value of the naming attribute
   */
  protected LdapBaseObject(String naming_attribute, String dn, String name, String object_class)
  {
    this.naming_attribute=naming_attribute;
    this.dn=dn;
    setValues("objectClass", new String[] {"top", object_class});
    setValues(naming_attribute, new String[] {name});
  }

  /**
   * An entry as read from the directory.
   */
  protected LdapBaseObject(String naming_attribute, String dn, Attributes attributes)
  {
    this.naming_attribute=naming_attribute;
    this.dn=dn;
    Enumeration<? extends Attribute> e=attributes.getAll();
    while(e.hasMoreElements()) this.attributes.put((Attribute)e.nextElement().clone());
  }

  public String getDN()
  {
    return dn;
  }

  /**
   * Makes the DN of the entry below its parent: the naming attribute with the escaped name, then parent_dn.
   */
  public void createDN(String parent_dn)
  {
    dn=naming_attribute + "=" + Rdn.escapeValue(getValues(naming_attribute)[0]) + "," + parent_dn;
  }

  /**
   * @return a copy of the attributes to write, with the modifyTimestamp of the last read or write
   */
  public BasicAttributes getLdapAttributes()
  {
    return (BasicAttributes)attributes.clone();
  }

  /**
   * @param modification the entry's modifyTimestamp after a write
   */
  public void setModification(Attributes modification)
  {
    Attribute timestamp=modification.get(MODIFY_TIMESTAMP);
    if(timestamp!=null) attributes.put(timestamp);
  }

  /**
   * @return the attribute's values, an empty array where the entry has none
   */
  protected String[] getValues(String id)
  {
    Attribute attribute=attributes.get(id);
    List<String> values=new ArrayList<String>();
    try
    {
      for(int i=0; attribute!=null && i<attribute.size(); i++)
      {
        Object value=attribute.get(i);
        values.add(value instanceof byte[] ? new String((byte[])value, StandardCharsets.UTF_8) : value.toString());
      }
    }
    catch(NamingException e) { throw new IllegalStateException(e); }
    return values.toArray(new String[0]);
  }

  /**
   * @return the attribute's first value, or null
   */
  protected String getValue(String id)
  {
    String[] values=getValues(id);
    return values.length==0 ? null : values[0];
  }

  protected void setValues(String id, String[] values)
  {
    setAttribute(new BasicAttribute(id));
    for(String value : values) addValue(id, value);
  }

  /**
   * Adds a value to the attribute; a null value is left out.
   */
  protected void addValue(String id, String value)
  {
    if(value==null) return;
    if(attributes.get(id)==null) attributes.put(id, value);
    else attributes.get(id).add(value);
  }

  protected void setAttribute(Attribute attribute)
  {
    attributes.put(attribute);
  }

  /**
   * @return the DN and the attributes, a value a line
   */
  @Override
  public String toString()
  {
    StringBuilder sb=new StringBuilder("dn: ").append(dn);
    Enumeration<String> ids=attributes.getIDs();
    while(ids.hasMoreElements())
    {
      String id=ids.nextElement();
      for(String value : getValues(id)) sb.append("\n").append(id).append(": ").append(value);
    }
    return sb.toString();
  }
}
