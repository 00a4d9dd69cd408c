/*
 * Bundles the three device test classes into one JUnit 4 suite, which AllOrganisationTests runs
 * last.
 */
package com.lanbelor.organisation.junit.suites;

import com.lanbelor.organisation.junit.DeviceAccessTest;
import com.lanbelor.organisation.junit.DeviceCreationTest;
import com.lanbelor.organisation.junit.DeviceRemoveTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Defines the junit test suite for devices.
 */
@RunWith( Suite.class )
@Suite.SuiteClasses(
{
  // Suite runs classes in the listed order, so creation precedes access and removal.
  DeviceCreationTest.class,
  DeviceAccessTest.class,
  DeviceRemoveTest.class
} )
public class DeviceTests
{

}
