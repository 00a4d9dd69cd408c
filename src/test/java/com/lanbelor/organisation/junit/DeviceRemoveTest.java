/*
 * Removes device entries through OrganisationManager, by object and by DN string, and checks
 * devices that are missing or already removed. removeDevice builds its own organisations Dummy1
 * and Dummy2 with a unit and devices under each, removes only those devices, and keeps one removed
 * device's DN in a static field that accessRemovedDevice reuses.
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

public class DeviceRemoveTest extends LdapTestConnection {

	private static OrganisationManager manager = null;
	
	/**
	 * Null until removeDevice runs; afterwards the DN of the removed Dummy2.1.1 device.
	 */
	private static String junit3_dn = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
		LdapConnection connection = getSimpleLdapTestConnection();
		manager = new OrganisationManager(connection);
	}
	
	@Test
	public void removeDevice() throws NamingException, IOException, ConcurrentModificationException {
		Organization dummy1 = manager.addOrganisation(null, new Organization("Dummy1"), false);
		
		OrganizationalUnit unit1 = manager.addOrganisationalUnit(
				dummy1.getDN(), new OrganizationalUnit("Dummy1.1"), false);

		Device device1 = manager.addDevice(dummy1.getDN(), new Device("Dummy1.1"), false);
		Device device2 = manager.addDevice(unit1.getDN(), new Device("Dummy1.1.1"), false);
		
		Organization dummy2 = manager.addOrganisation(null, new Organization("Dummy2"), false);
		OrganizationalUnit unit2 = manager.addOrganisationalUnit(
				dummy2.getDN(), new OrganizationalUnit("Dummy2.1"), false);
		junit3_dn = manager.addDevice(unit2.getDN(), new Device("Dummy2.1.1"), false).getDN();
		
		// All three removals, two by Device object and one by DN string, are expected to return
		// true.
		Assert.assertTrue(manager.removeDevice(device1));
		Assert.assertTrue(manager.removeDevice(device2));
		Assert.assertTrue(manager.removeDevice(junit3_dn));
	}
	
	@Test(expected = NamingException.class)
	public void removeDeviceDNNotExisting() throws NamingException, IOException, ConcurrentModificationException {
		// This Device is never given a DN with createDN, and removing it must throw
		// NamingException, while the next test sets an unknown DN and expects false instead.
		manager.removeDevice(new Device("NotExisting"));
	}
	
	@Test
	public void removeDeviceNotExisting() throws NamingException, IOException, ConcurrentModificationException {
		Device device = new Device("NotExisting");
		device.createDN("cn=NotExisting,dc=junit,dc=net");
		Assert.assertFalse(manager.removeDevice(device));
	}
	
	@Test(expected = NamingException.class)
	public void accessRemovedDevice() throws NamingException, IOException, ConcurrentModificationException {
		// JUnit does not keep the methods' order: the removal runs here where it has not run yet
		if (junit3_dn == null) removeDevice();
		// The DN now points to a removed entry, so the lookup is expected to throw NamingException
		// like any unknown DN.
		manager.getDeviceForDN(junit3_dn);
	}
	
}
