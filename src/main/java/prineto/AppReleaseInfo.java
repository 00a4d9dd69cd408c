/*
 * Supplies fixed release metadata by overriding each base-class accessor to return a private
 * static constant, and offers a command-line entry point that passes this class to a viewer for
 * display.
 */
package prineto;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
  
  /**
   * Built once at class initialisation from a fixed millisecond count, so every call to
   * getBuildDate returns this same Date object.
   */
  private static Date buildDate = new Date(1603192405075L);

  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }
  
  private static String project = "PrineTo";

  @Override
  public String getProject()
  {
    return project;
  }

  private static String buildTimeStamp = "20201020-1313";

  @Override
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }
  
  private static String copyright = "Example Vendor Ltd.";

  @Override
  public String getCopyright()
  {
    return copyright;
  }

  private static String mail = "office@vendor.example";

  @Override
  public String getMail()
  {
    return mail;
  }

  private static String version = "TS-3.2.0";

  @Override
  public String getVersion()
  {
    return version;
  }

  private static String buildRevision = "0";

  @Override
  public String getBuildRevision()
  {
    return buildRevision;
  }

  private static String company = "Example Vendor Ltd.";

  @Override
  public String getCompany()
  {
    return company;
  }

  private static String buildHost = "jenkins 10.10.8.68";

  @Override
  public String getBuildHost()
  {
    return buildHost;
  }

  private static String buildNumber = "1141";

  @Override
  public String getBuildNumber()
  {
    return buildNumber;
  }


  private static String home = "http://www.vendor.example";
  

  @Override
  public String getHome()
  {
    return home;
  }

  public static void main( String[] args ) throws Exception
  {
  
    // The length check runs first, so an empty argument array never reaches args[0]; only an
    // exact, case-sensitive "-t" selects the text output.
    if ( args.length != 0 && args[0].equals( "-t" ) ) {
      JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
      view.showText();
    
    } else {
      // No arguments, or any other first argument, lead here to showInfo.
      JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
      view.showInfo();
    }
  }
  
}
