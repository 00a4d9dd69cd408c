/*
 * Read-only JUnit checks of OrganisationManager's device lookups by DN, by name under a parent DN
 * and by OID, and of the displayable-name lookup for an OID, run against fixture entries named
 * JUnit Organisation1 to 3. One manager, built once from the shared test connection, is used by
 * every test. Missing entries are handled differently per lookup style: a DN lookup must throw
 * NamingException, a name search must return an empty array and an OID lookup must return null.
 */
package com.lanbelor.organisation.junit;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.objectclass.core.Device;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.manager.OrganisationManager;

import java.io.IOException;

import javax.naming.NamingException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceAccessTest extends LdapTestConnection {
	
	private static OrganisationManager manager = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		LdapConnection connection = getSimpleLdapTestConnection();
		manager = new OrganisationManager(connection);
	}
	
	/**
	 * Devices are first reached through the organisation tree, then each is reloaded by its DN and
	 * its common name is checked, covering the path from a DN handed out by getDevices back to the
	 * same entry.
	 */
	@Test
	public void getDeviceForDN() throws NamingException, IOException, ConcurrentModificationException {
		Organization organisation = null;
		OrganizationalUnit[] units = null;
		Device[] devices = null;
		String[] one_of = null;
		
		// JUnit1.1
		organisation = manager.getOrganisationForName("JUnit Organisation1");
		units = organisation.getOrganisationalUnits();
		// Takes the first unit and its first device, so Organisation1 must have at least one unit
		// holding at least one device, or the indexing throws before any assertion runs.
		devices = units[0].getDevices();
		
		one_of = new String[] { "JUnit Device1.1.1"};
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getDeviceForDN(devices[0].getDN()).getCN()[0]));
		
		// JUnit2.2
		organisation = manager.getOrganisationForName("JUnit Organisation2");
		devices = manager.getOrganisationalUnitForName(organisation.getDN(), "JUnit2.2").getDevices();
		
		// Each index is checked against the whole list of acceptable names, so no order from
		// getDevices is assumed, only that the unit holds at least as many devices as names
		// listed.
		one_of = new String[] { "JUnit Device2.2.1", "JUnit Device2.2.2" };
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getDeviceForDN(devices[0].getDN()).getCN()[0]));
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getDeviceForDN(devices[1].getDN()).getCN()[0]));
		
		// JUnit3.3
		organisation = manager.getOrganisationForName("JUnit Organisation3");
		devices = manager.getOrganisationalUnitForName(organisation.getDN(), "JUnit3.3").getDevices();
		
		one_of = new String[] { "JUnit Device3.3.1", "JUnit Device3.3.2", "JUnit Device3.3.3" };
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getDeviceForDN(devices[0].getDN()).getCN()[0]));
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getDeviceForDN(devices[1].getDN()).getCN()[0]));
		Assert.assertTrue(assertObjectAtLeastOneOfEquals(one_of, manager.getDeviceForDN(devices[2].getDN()).getCN()[0]));
	}
	
	/**
	 * Resolves devices by common name within a unit DN, so both the unit name and the device name
	 * must match fixture entries.
	 */
	@Test
	public void getDeviceForName() throws NamingException, IOException, ConcurrentModificationException {
		Organization org1 = null;
		OrganizationalUnit unit = null;
		
		org1 = manager.getOrganisationForName("JUnit Organisation1");
		unit = manager.getOrganisationalUnitForName(org1.getDN(), "JUnit1.1");
		Assert.assertNotNull(manager.getDeviceForName(unit.getDN(), "JUnit Device1.1.1"));
		
		org1 = manager.getOrganisationForName("JUnit Organisation2");
		unit = manager.getOrganisationalUnitForName(org1.getDN(), "JUnit2.1");
		Assert.assertNotNull(manager.getDeviceForName(unit.getDN(), "JUnit Device2.1.1"));
		
		org1 = manager.getOrganisationForName("JUnit Organisation3");
		unit = manager.getOrganisationalUnitForName(org1.getDN(), "JUnit3.3");
		Assert.assertNotNull(manager.getDeviceForName(unit.getDN(), "JUnit Device3.3.1"));
		
		unit = manager.getOrganisationalUnitForName(org1.getDN(), "JUnit3.4");
		Assert.assertNotNull(manager.getDeviceForName(unit.getDN(), "JUnit Device3.4.1"));
	}
	
	/**
	 * The strings 2.1 and 2.1.1 are the same values that DeviceCreationTest.addExtendedDevice
	 * gives as serial numbers to JUnit Device2.1 and JUnit Device2.1.1.
	 */
	@Test
	public void getDeviceForOID() throws NamingException, IOException, ConcurrentModificationException {
		Assert.assertEquals(manager.getDeviceForOID("2.1.1").getCN()[0], "JUnit Device2.1.1");
		Assert.assertEquals(manager.getDeviceForOID("2.2.2").getCN()[0], "JUnit Device2.2.2");
		Assert.assertEquals(manager.getDeviceForOID("2.1").getCN()[0], "JUnit Device2.1");
		Assert.assertEquals(manager.getDeviceForOID("3.3.3").getCN()[0], "JUnit Device3.3.3");
	}
	
	@Test(expected = NamingException.class)
	public void getDeviceForDNNotExisting() throws NamingException, IOException, ConcurrentModificationException {
		manager.getDeviceForDN("cn=NotExisting,dc=junit,dc=net");
	}
	
	@Test
	public void getDeviceForNameNotExisting() throws NamingException, IOException, ConcurrentModificationException {
		// The plural search returns an array instead of throwing; 0L widens the int length so
		// assertEquals(long, long) is used.
		Assert.assertEquals(0L, manager.getDevicesForName("JUnit NotExistingDevice").length);
	}
	
	@Test
	public void getDeviceForOIDNotExisting() throws NamingException, IOException, ConcurrentModificationException {
		// An unknown OID gives null, whereas an unknown DN above throws NamingException.
		Assert.assertNull(manager.getDeviceForOID("007"));
	}
	
	// This test involves other methods in the manager
	@Test
	public void getFirstDisplayableNameForOID() throws NamingException, IOException, ConcurrentModificationException {
		// Expected names are those of organisations or units, not devices: 2.2 and 2.2.2 both give
		// the unit JUnit2.2, while 2.1.1, 2.1 and 3 all give JUnit ExtendedOrganisation.
		Assert.assertEquals(manager.getFirstDisplayableNameForOID("2.1.1"), "JUnit ExtendedOrganisation");
		Assert.assertEquals(manager.getFirstDisplayableNameForOID("2.2"), "JUnit2.2");
		Assert.assertEquals(manager.getFirstDisplayableNameForOID("2.2.2"), "JUnit2.2");
		Assert.assertEquals(manager.getFirstDisplayableNameForOID("2.1"), "JUnit ExtendedOrganisation");
		Assert.assertEquals(manager.getFirstDisplayableNameForOID("3"), "JUnit ExtendedOrganisation");
	}
	
	@Test
	public void getFirstDisplayableNameForOIDNotExisting() throws NamingException, IOException, ConcurrentModificationException {
		Assert.assertNull(manager.getFirstDisplayableNameForOID("007"));
	}
}
