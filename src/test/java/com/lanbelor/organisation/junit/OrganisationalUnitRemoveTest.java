/*
 * Removes organisational units through OrganisationManager and checks behaviour around removal.
 * removeOrganisationalUnit creates two throwaway organisations with one unit each, then removes
 * one unit by object and the other by DN. That DN is kept in a static field so
 * accessRemovedOrganisationalUnit can check that a removed entry can no longer be fetched.
 */
package com.lanbelor.organisation.junit;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.manager.OrganisationManager;

import java.io.IOException;

import javax.naming.NamingException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrganisationalUnitRemoveTest extends LdapTestConnection {
 
    private static OrganisationManager  manager = null;
    /**
     * Set by removeOrganisationalUnit and null until that test has run.
     */
    private static String junit3_dn = null;
    
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        LdapConnection connection = getSimpleLdapTestConnection();
        manager = new OrganisationManager(connection);
    }
   
    @Test
    public void removeOrganisationalUnit() throws NamingException, IOException, ConcurrentModificationException  {
        // addOrganisation and addOrganisationalUnit return objects whose getDN gives the DN used
        // as parent and for removal.
        Organization dummy1 = manager.addOrganisation(null, new Organization("Dummy1"), false);
        OrganizationalUnit unit1 = manager.addOrganisationalUnit(dummy1.getDN(), new OrganizationalUnit("Dummy1.1"), false);
        
        Organization dummy2 = manager.addOrganisation(null, new Organization("Dummy2"), false);
        junit3_dn = manager.addOrganisationalUnit(dummy2.getDN(), new OrganizationalUnit("Dummy2.1"), false).getDN();
        
        Assert.assertTrue(manager.removeOrganisationalUnit(unit1));
        Assert.assertTrue(manager.removeOrganisationalUnit(junit3_dn));
    }
    
    @Test(expected = NamingException.class)
    public void removeOrganisationalUnitDNNotExisting() throws NamingException, IOException, ConcurrentModificationException {
        // createDN was never called on this unit, and removing it must throw NamingException.
        manager.removeOrganisationalUnit(new OrganizationalUnit("NotExisting"));
    }
    @Test
    public void removeOrganisationalUnitNotExisting() throws NamingException, IOException, ConcurrentModificationException {
        OrganizationalUnit ou = new OrganizationalUnit("NotExisting");
        ou.createDN("cn=NotExisting,dc=junit,dc=net");
        // With a DN set but no entry behind it, removal returns false instead of throwing.
        Assert.assertFalse(manager.removeOrganisationalUnit(ou));
    }
    
    @Test(expected = NamingException.class)
    public void accessRemovedOrganisationalUnit() throws NamingException, IOException, ConcurrentModificationException {
        // JUnit does not keep the methods' order: the removal runs here where it has not run yet
        if (junit3_dn == null) removeOrganisationalUnit();
        // That DN was removed, so fetching it must throw NamingException.
        manager.getOrganisationalUnitForDN(junit3_dn);
    }
}
