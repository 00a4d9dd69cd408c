/*
 * Writes organisational units to the LDAP directory through OrganisationManager and checks that
 * saving a stale copy is rejected. The first two tests add one unit with one device under each of
 * three organisations found by name. Plain units go under the JUnit Organisations and units with
 * an OID under the JUnit ExtendedOrganisations, matching the names, OIDs and single devices that
 * OrganisationalUnitAccessTest asserts for JUnit1.1, JUnit2.3 and JUnit3.4. The last two tests
 * read the same unit twice, change both copies and save them one after the other, expecting
 * ConcurrentModificationException.
 */
package com.lanbelor.organisation.junit;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.objectclass.core.Device;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.dataobject.ExtendedOrganisationalUnit;
import com.lanbelor.organisation.manager.OrganisationManager;

import java.io.IOException;

import javax.naming.NamingException;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrganisationalUnitCreationTest extends LdapTestConnection {
 
    private static OrganisationManager  manager = null;
    
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        LdapConnection connection = getSimpleLdapTestConnection();
        manager = new OrganisationManager(connection);
    }
    
    @Test
    public void addOrganisationalUnit() throws NamingException, IOException, ConcurrentModificationException  {
        Organization organisation = manager.getOrganisationForName("JUnit Organisation1");
        OrganizationalUnit unit;
        
        unit = new OrganizationalUnit("JUnit1.1");
        unit.addDevice(new Device("JUnit Device1.1.1"));
        // The organisation's DN names the parent entry; the third argument is false in every add
        // of the first two tests, while the concurrency tests use the two-argument forms with
        // true.
        manager.addOrganisationalUnit(organisation.getDN(), unit, false);
        
        organisation = manager.getOrganisationForName("JUnit Organisation2");
        
        unit = new OrganizationalUnit("JUnit2.3");
        unit.addDevice(new Device("JUnit Device2.3.1"));
        manager.addOrganisationalUnit(organisation.getDN(), unit, false);
        
        organisation = manager.getOrganisationForName("JUnit Organisation3");
        
        unit = new OrganizationalUnit("JUnit3.4");
        unit.addDevice(new Device("JUnit Device3.4.1"));
        manager.addOrganisationalUnit(organisation.getDN(), unit, false);
    }
    
    @Test
    public void addExtendedOrganisationalUnit() throws NamingException, IOException, ConcurrentModificationException  {
        Organization organisation = manager.getOrganisationForName("JUnit ExtendedOrganisation1");
        ExtendedOrganisationalUnit unit;
        
        unit = new ExtendedOrganisationalUnit("JUnit1.1");
        // The OID is set on the unit before it is passed to addOrganisationalUnit; the access
        // tests later look this unit up by 1.1.
        unit.setOID("1.1");
        unit.addDevice(new Device("JUnit Device1.1.1"));
        manager.addOrganisationalUnit(organisation.getDN(), unit, false);
        
        organisation = manager.getOrganisationForName("JUnit ExtendedOrganisation2");
        
        unit = new ExtendedOrganisationalUnit("JUnit2.3");
        unit.setOID("2.3");
        unit.addDevice(new Device("JUnit Device2.3.1"));
        manager.addOrganisationalUnit(organisation.getDN(), unit, false);
        
        organisation = manager.getOrganisationForName("JUnit ExtendedOrganisation3");
        
        unit = new ExtendedOrganisationalUnit("JUnit3.4");
        unit.setOID("3.4");
        unit.addDevice(new Device("JUnit Device3.4.1"));
        manager.addOrganisationalUnit(organisation.getDN(), unit, false);
    }
    
    @Test(expected = ConcurrentModificationException.class)
    public void addOrganisationUnitConcurrentModification() throws NamingException, IOException, ConcurrentModificationException, InterruptedException {
        Organization org = manager.getOrganisationForName("JUnit Organisation1");
        // Both copies come from separate reads of the same entry, made before either is saved.
        OrganizationalUnit unit1 = manager.getOrganisationalUnitForName(org.getDN(), "JUnit1.1");

        unit1.addDescription("description");
        // One-second pauses keep the reads and the two saves apart in time.
        Thread.sleep(1000);
        
        OrganizationalUnit unit2 = manager.getOrganisationalUnitForName(org.getDN(), "JUnit1.1");
        // The second copy is changed too before either copy is saved.
        unit2.addDescription(null);
        
        manager.addOrganisationalUnit(unit1, true);
        Thread.sleep(1000);
        // Writes the second copy, which was read before the first copy was saved; the test passes
        // only if ConcurrentModificationException is thrown.
        manager.addOrganisationalUnit(unit2, true);
    }
    
    @Test(expected = ConcurrentModificationException.class)
    public void addOrganisationUnitConcurrentModificationOrganisationSaved() throws NamingException, IOException, ConcurrentModificationException, InterruptedException {
        Organization org1 = manager.getOrganisationForName("JUnit Organisation2");
        OrganizationalUnit[] units = org1.getOrganisationalUnits();
        
        OrganizationalUnit unit1 = null;
        // Scans the organisation's units for JUnit2.1. With duplicates the last match wins; with
        // none, unit1 stays null and the next line throws NullPointerException, failing the test.
        for (int i = 0; i < units.length; i++) {
            if (units[i].getOU()[0].equals("JUnit2.1")) unit1 = units[i];
        }
        
        unit1.addDescription("description");
        Thread.sleep(1000);
        
        Organization org2 = manager.getOrganisationForName("JUnit Organisation2");
                
        units = org2.getOrganisationalUnits();
        OrganizationalUnit unit2 = null;
        for (int i = 0; i < units.length; i++) {
            if (units[i].getOU()[0].equals("JUnit2.1")) unit2 = units[i];
        }
        unit2.addDescription(null);
        
        // Saves the unit changes through the whole organisation with addOrganisation, not
        // addOrganisationalUnit.
        manager.addOrganisation(org1, true);
        Thread.sleep(1000);
        manager.addOrganisation(org2, true);
    }
    
}
