/*
 * Writes device entries through OrganisationManager and checks saves of copies that were read
 * before another save. The first two tests add devices under an organisation DN and under a unit
 * DN, the second also giving each device a serial number. The other three read the same device
 * twice through separate lookups, change both copies, save the first and expect the save of the
 * second to throw ConcurrentModificationException; the save goes through the device itself, its
 * parent unit or its parent organisation.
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

import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceCreationTest extends LdapTestConnection {

	private static OrganisationManager manager = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		LdapConnection connection = getSimpleLdapTestConnection();
		manager = new OrganisationManager(connection);
	}

	/**
	 * Adds one device directly under the organisation and one under its unit JUnit2.1, so the
	 * organisation DN and the unit DN both serve as parents.
	 */
	@Test
	public void addDevice() throws NamingException, IOException, ConcurrentModificationException {
		Organization organisation = manager.getOrganisationForName("JUnit Organisation2");
		
		Device device = new Device("JUnit Device2.1");
		manager.addDevice(organisation.getDN(), device, false);
		
		OrganizationalUnit unit = manager.getOrganisationalUnitForName(organisation.getDN(), "JUnit2.1");
		
		device = new Device("JUnit Device2.1.1");
		manager.addDevice(unit.getDN(), device, false);
	}
	
	/**
	 * Same layout as addDevice but under JUnit ExtendedOrganisation2, with serial numbers 2.1 and
	 * 2.1.1 matching the OIDs that DeviceAccessTest.getDeviceForOID looks up.
	 */
	@Test
	public void addExtendedDevice() throws NamingException, IOException, ConcurrentModificationException {
		Organization organisation = manager.getOrganisationForName("JUnit ExtendedOrganisation2");
		
		Device device = new Device("JUnit Device2.1");
		device.addSerialNumber("2.1");
		manager.addDevice(organisation.getDN(), device, false);
		
		OrganizationalUnit unit = manager.getOrganisationalUnitForName(organisation.getDN(), "JUnit2.1");
		
		device = new Device("JUnit Device2.1.1");
		device.addSerialNumber("2.1.1");
		manager.addDevice(unit.getDN(), device, false);
	}
	
	/**
	 * The expected-exception rule accepts ConcurrentModificationException from any call in the
	 * body, so only the last save is meant to raise it and earlier calls must complete normally.
	 */
	@Test(expected = ConcurrentModificationException.class)
	public void addDeviceConcurrentModification() 
			throws NamingException, IOException, ConcurrentModificationException, InterruptedException
	{
		OrganizationalUnit unit = null;
		Device[] devices = null;
		Device device1 = null, device2 = null;
		
		Organization org = manager.getOrganisationForName("JUnit Organisation2");
		
		// 1. access
		unit = manager.getOrganisationalUnitForName(org.getDN(), "JUnit2.2");
		// The loop keeps the last device whose first CN matches; if none matches, device1 stays
		// null and addDescription ends in a NullPointerException, which fails the test because it
		// is not the expected type.
		devices = unit.getDevices();
		for (int i = 0; i < devices.length; i++) {
			if (devices[i].getCN()[0].equals("JUnit Device2.2.1")) {
				device1 = devices[i];
			}
		}

		device1.addDescription("description");
		
		// assure the time got a chance to differ
		Thread.sleep(1000);
		
		// 2. access
		org = manager.getOrganisationForName("JUnit Organisation2");
		unit = manager.getOrganisationalUnitForName(org.getDN(), "JUnit2.2");
		devices = unit.getDevices();
		for (int i = 0; i < devices.length; i++) {
			if (devices[i].getCN()[0].equals("JUnit Device2.2.1")) {
				device2 = devices[i];
			}
		}
		device2.addDescription("");
		
		// device2 was read before this save, so saving it afterwards is the call expected to
		// throw.
		manager.addDevice(device1, true);
		
		// assure the time got a chance to differ
		Thread.sleep(1000);
		
		// expect ConcurrentModificationException
		manager.addDevice(device2, true);
	}
	
	/**
	 * Here the device copies are reached through getOrganisationalUnits rather than a unit lookup,
	 * and the saves go through the parent unit: addOrganisationalUnit with unit1 must succeed and
	 * the same call with the second copy unit2 must throw.
	 */
	@Test(expected = ConcurrentModificationException.class)
	public void addDeviceConcurrentModificationOrganisationalUnitSaved() 
			throws NamingException, IOException, ConcurrentModificationException, InterruptedException
	{
		Organization org = null;
		OrganizationalUnit[] units = null;
		OrganizationalUnit unit1 = null, unit2 = null;
		Device[] devices = null;
		Device device1 = null, device2 = null;
		
		// 1. access and greedy access over organisational unit (parent)
		org = manager.getOrganisationForName("JUnit Organisation2");
		units = org.getOrganisationalUnits();
		for (int i = 0; i < units.length; i++) {
			if (units[i].getOU()[0].equals("JUnit2.2")) {
				unit1 = units[i];
			}
		}
				
		devices = unit1.getDevices();
		for (int i = 0; i < devices.length; i++) {
			if (devices[i].getCN()[0].equals("JUnit Device2.2.1")) {
				device1 = devices[i];
			}
		}

		device1.addDescription("description");
		
		// assure the time got a chance to differ
		Thread.sleep(1000);
		
		// 2. access
		org = manager.getOrganisationForName("JUnit Organisation2");
		units = org.getOrganisationalUnits();
		for (int i = 0; i < units.length; i++) {
			if (units[i].getOU()[0].equals("JUnit2.2")) {
				unit2 = units[i];
			}
		}
		devices = unit2.getDevices();
		for (int i = 0; i < devices.length; i++) {
			if (devices[i].getCN()[0].equals("JUnit Device2.2.1")) {
				device2 = devices[i];
			}
		}
		
		device2.addDescription("description");
		
		// save greedy accessed parent organisational unit
		manager.addOrganisationalUnit(unit1, true);
		
		// assure the time got a chance to differ
		Thread.sleep(1000);
		
		// expect ConcurrentModificationException
		manager.addOrganisationalUnit(unit2, true);
	}
	
	/**
	 * Same scheme one level higher in Organisation3: two reads of the organisation, JUnit
	 * Device3.3.1 changed in both trees, then addOrganisation with org1 and afterwards with org2,
	 * the second expected to throw.
	 */
	@Test(expected = ConcurrentModificationException.class)
	public void addDeviceConcurrentModificationOrganisationSaved() 
			throws NamingException, IOException, ConcurrentModificationException, InterruptedException
	{
		Organization org1 = null, org2 = null;
		OrganizationalUnit[] units = null;
		OrganizationalUnit unit1 = null, unit2 = null;
		Device[] devices = null;
		Device device1 = null, device2 = null;
		
		// 1. access organisation and greedy access to organizational unit and interessting device
		org1 = manager.getOrganisationForName("JUnit Organisation3");
		units = org1.getOrganisationalUnits();
		for (int i = 0; i < units.length; i++) {
			if (units[i].getOU()[0].equals("JUnit3.3")) {
				unit1 = units[i];
			}
		}
				
		devices = unit1.getDevices();
		for (int i = 0; i < devices.length; i++) {
			if (devices[i].getCN()[0].equals("JUnit Device3.3.1")) {
				device1 = devices[i];
			}
		}

		device1.addDescription("description");
		
		// assure the time got a chance to differ
		Thread.sleep(1000);
		
		// 2. access
		org2 = manager.getOrganisationForName("JUnit Organisation3");
		
		units = org2.getOrganisationalUnits();
		for (int i = 0; i < units.length; i++) {
			if (units[i].getOU()[0].equals("JUnit3.3")) {
				unit2 = units[i];
			}
		}
		
		devices = unit2.getDevices();
		for (int i = 0; i < devices.length; i++) {
			if (devices[i].getCN()[0].equals("JUnit Device3.3.1")) {
				device2 = devices[i];
			}
		}
		
		device2.addDescription("description");
		
		// save greedy accessed first parent organisation
		manager.addOrganisation(org1, true);
		
		// assure the time got a chance to differ
		Thread.sleep(1000);
		
		// expect ConcurrentModificationException
		manager.addOrganisation(org2, true);
	}
	
}
