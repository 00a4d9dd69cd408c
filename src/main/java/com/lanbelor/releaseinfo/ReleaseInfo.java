/*
 * Defines an abstract, serializable description of a build and release: every accessor is
 * abstract, so subclasses supply all values.
 */
package com.lanbelor.releaseinfo;

import java.io.Serializable;
import java.util.Date;

public abstract class ReleaseInfo implements Serializable {
  /**
   * A fixed serial version identifier keeps previously serialized instances readable after this
   * class is recompiled.
   */
  private static final long serialVersionUID = -4349113956287036621L;
  
  public abstract Date getBuildDate();
  public abstract String getProject();
  public abstract String getBuildTimeStamp();
  public abstract String getCopyright();
  public abstract String getMail();
  public abstract String getVersion();
  public abstract String getBuildRevision();
  public abstract String getCompany();
  public abstract String getBuildHost();
  public abstract String getBuildNumber();
  public abstract String getHome();
  
}
