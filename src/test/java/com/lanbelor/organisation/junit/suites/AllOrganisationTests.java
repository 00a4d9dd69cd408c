package com.lanbelor.organisation.junit.suites;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Defines the junit test suite for organisational units, organisations and devices.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
  // The three sub-suites run in the order listed. Each can also run on its own.
  OrganisationTests.class,
  OrganisationalUnitTests.class,
  DeviceTests.class
})
public class AllOrganisationTests {

}
