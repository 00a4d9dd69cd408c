/*
 * Reads organisational units back from the LDAP directory through one OrganisationManager and
 * checks them against fixed data: unit names per organisation, device counts, and OID and
 * displayable flag for the extended organisations. Each test looks an organisation up by name,
 * then fetches units by DN, by name under the organisation's DN, or by OID. The assertions hold
 * only while the directory holds exactly these organisations and units. The last three tests look
 * up entries that do not exist: the DN lookup throws, while the name and OID lookups return an
 * empty array or null.
 */
package com.lanbelor.organisation.junit;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.dataobject.ExtendedOrganisationalUnit;
import com.lanbelor.organisation.manager.OrganisationManager;

import java.io.IOException;

import javax.naming.NamingException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrganisationalUnitAccessTest extends LdapTestConnection {
 
    /**
     * Created once in setUpBeforeClass and shared by every test in the class, none of which writes
     * through it.
     */
    private static OrganisationManager manager = null;
    
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        // Runs under @BeforeClass, so the manager exists before any test method uses it.
        LdapConnection connection = getSimpleLdapTestConnection();
        manager = new OrganisationManager(connection);
    }
  
    @Test
    public void getOrganisationalUnitForDN() throws NamingException, IOException, ConcurrentModificationException {
        Organization organisation = manager.getOrganisationForName("JUnit Organisation1");
        // Organisation1 must hold at least one unit, or units[0] throws
        // ArrayIndexOutOfBoundsException.
        OrganizationalUnit[] units = organisation.getOrganisationalUnits();
        // Any name in the list is accepted, so the check does not depend on which unit
        // getOrganisationalUnits puts first; with a single unit the only accepted value is
        // JUnit1.1.
        String[] one_of = { "JUnit1.1"};
        // Round trip: the DN of a unit taken from the organisation goes to
        // getOrganisationalUnitForDN, and the first ou value of the fetched unit must be one of
        // the accepted names.
        Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationalUnitForDN(units[0].getDN()).getOU()[0]));
        
        organisation = manager.getOrganisationForName("JUnit Organisation2");
        units = organisation.getOrganisationalUnits();
        one_of = new String[]{ "JUnit2.1", "JUnit2.2", "JUnit2.3"};
        // Indexes 0 and 2 are looked up and index 1 is not, so Organisation2 needs at least three
        // units.
        Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationalUnitForDN(units[0].getDN()).getOU()[0]));
        Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationalUnitForDN(units[2].getDN()).getOU()[0]));
        
        organisation = manager.getOrganisationForName("JUnit Organisation3");
        units = organisation.getOrganisationalUnits();
        one_of = new String[]{ "JUnit3.1", "JUnit3.2", "JUnit3.3", "JUnit3.4"};
        // Organisation3 needs at least four units, indexes 0 to 3.
        Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationalUnitForDN(units[0].getDN()).getOU()[0]));
        Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationalUnitForDN(units[1].getDN()).getOU()[0]));
        Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationalUnitForDN(units[2].getDN()).getOU()[0]));
        Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getOrganisationalUnitForDN(units[3].getDN()).getOU()[0]));
    }
    
    @Test
    public void getOrganisationalUnitForName() throws NamingException, IOException, ConcurrentModificationException {
        Organization org = manager.getOrganisationForName("JUnit Organisation1");
        // The lookup takes the parent organisation's DN together with the unit name; each call
        // reuses the DN of the organisation fetched just before it.
        OrganizationalUnit ou = manager.getOrganisationalUnitForName(org.getDN(), "JUnit1.1");
        Assert.assertEquals(1, ou.getDevices().length);
        
        org = manager.getOrganisationForName("JUnit Organisation2");
        ou = manager.getOrganisationalUnitForName(org.getDN(), "JUnit2.1");
        Assert.assertEquals(0, ou.getDevices().length);
        ou = manager.getOrganisationalUnitForName(org.getDN(), "JUnit2.2");
        Assert.assertEquals(2, ou.getDevices().length);
        ou = manager.getOrganisationalUnitForName(org.getDN(), "JUnit2.3");
        Assert.assertEquals(1, ou.getDevices().length);
        
        org = manager.getOrganisationForName("JUnit Organisation3");
        ou = manager.getOrganisationalUnitForName(org.getDN(), "JUnit3.1");
        Assert.assertEquals(0, ou.getDevices().length);
        ou = manager.getOrganisationalUnitForName(org.getDN(), "JUnit3.2");
        Assert.assertEquals(0, ou.getDevices().length);
        ou = manager.getOrganisationalUnitForName(org.getDN(), "JUnit3.3");
        Assert.assertEquals(3, ou.getDevices().length);
        ou = manager.getOrganisationalUnitForName(org.getDN(), "JUnit3.4");
        Assert.assertEquals(1, ou.getDevices().length);
    }
    
    @Test
    public void getExtendedOrganisationalUnitForName() throws NamingException, IOException, ConcurrentModificationException {
        Organization org = manager.getOrganisationForName("JUnit ExtendedOrganisation1");
        // The unit fetched by name is wrapped in ExtendedOrganisationalUnit, and OID, displayable
        // flag and devices are all read through that wrapper.
        ExtendedOrganisationalUnit ext_ou = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(org.getDN(), "JUnit1.1"));
        Assert.assertEquals(ext_ou.getOID(), "1.1");
        Assert.assertFalse(ext_ou.isDisplayable());
        Assert.assertEquals(1, ext_ou.getDevices().length);
        
        org = manager.getOrganisationForName("JUnit ExtendedOrganisation2");
        ext_ou = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(org.getDN(), "JUnit2.1"));
        // A unit without an OID reports null.
        Assert.assertNull(ext_ou.getOID());
        Assert.assertFalse(ext_ou.isDisplayable());
        Assert.assertEquals(0, ext_ou.getDevices().length);
        ext_ou = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(org.getDN(), "JUnit2.2"));
        Assert.assertEquals(ext_ou.getOID(), "2.2");
        // JUnit2.2 is the only unit in these three organisations expected to be displayable.
        Assert.assertTrue(ext_ou.isDisplayable());
        Assert.assertEquals(2, ext_ou.getDevices().length);
        ext_ou = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(org.getDN(), "JUnit2.3"));
        Assert.assertEquals(ext_ou.getOID(), "2.3");
        Assert.assertFalse(ext_ou.isDisplayable());
        Assert.assertEquals(1, ext_ou.getDevices().length);
        
        org = manager.getOrganisationForName("JUnit ExtendedOrganisation3");
        ext_ou = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(org.getDN(), "JUnit3.1"));
        Assert.assertNull(ext_ou.getOID());
        Assert.assertFalse(ext_ou.isDisplayable());
        Assert.assertEquals(0, ext_ou.getDevices().length);
        ext_ou = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(org.getDN(), "JUnit3.2"));
        Assert.assertNull(ext_ou.getOID());
        Assert.assertFalse(ext_ou.isDisplayable());
        Assert.assertEquals(0, ext_ou.getDevices().length);
        ext_ou = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(org.getDN(), "JUnit3.3"));
        Assert.assertEquals(ext_ou.getOID(), "3.3");
        Assert.assertFalse(ext_ou.isDisplayable());
        Assert.assertEquals(3, ext_ou.getDevices().length);
        ext_ou = new ExtendedOrganisationalUnit(manager.getOrganisationalUnitForName(org.getDN(), "JUnit3.4"));
        Assert.assertEquals(ext_ou.getOID(), "3.4");
        Assert.assertFalse(ext_ou.isDisplayable());
        Assert.assertEquals(1, ext_ou.getDevices().length);
    }
    
    @Test
    public void getOrganisationalUnitForOID() throws NamingException, IOException, ConcurrentModificationException {
        // Only the OIDs that the extended test expects to be non-null are looked up; the units
        // with a null OID have none to search by.
        Assert.assertEquals(manager.getOrganisationalUnitForOID("1.1").getOU()[0], "JUnit1.1");
        Assert.assertEquals(manager.getOrganisationalUnitForOID("2.2").getOU()[0], "JUnit2.2");
        Assert.assertEquals(manager.getOrganisationalUnitForOID("2.3").getOU()[0], "JUnit2.3");
        Assert.assertEquals(manager.getOrganisationalUnitForOID("3.3").getOU()[0], "JUnit3.3");    
        Assert.assertEquals(manager.getOrganisationalUnitForOID("3.4").getOU()[0], "JUnit3.4");
    }

    @Test(expected = NamingException.class)
    public void getOrganisationalUnitForDNNotExisting() throws NamingException, IOException, ConcurrentModificationException {
        // Passes only if getOrganisationalUnitForDN throws NamingException for a DN with no entry;
        // when it throws, the assertNull is never reached.
        Assert.assertNull(manager.getOrganisationalUnitForDN("cn=NotExisting,dc=junit,dc=net"));
    }
    
    @Test
    public void getOrganisationalUnitForNameNotExisting() throws NamingException, IOException, ConcurrentModificationException {
        // An unknown name yields an empty array, not an exception.
        Assert.assertEquals(0, manager.getOrganisationalUnitsForName("JUnit NotExistingDevice").length);
    }

    @Test
    public void getOrganisationalUnitForOIDNotExisting() throws NamingException, IOException, ConcurrentModificationException {
        // Unlike the DN lookup, an unknown OID gives null instead of throwing.
        Assert.assertNull(manager.getOrganisationalUnitForOID("007"));
    }
}
