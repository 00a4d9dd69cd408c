/*
 * Stand-in for the JReleaseInfoViewer that the JReleaseInfo Ant task generates beside a
 * release-info class; no registry serves it. It shows the values of a ReleaseInfo as text
 * or in a window.
 */
package prineto;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class JReleaseInfoViewer
{
  private final ReleaseInfo info;

  /**
   * @param release_info_class the release-info class, of which an instance is made
   */
  public JReleaseInfoViewer(Class<? extends ReleaseInfo> release_info_class) throws ReflectiveOperationException
  {
    info=release_info_class.getDeclaredConstructor().newInstance();
  }

  /**
   * @return the values, a labelled line each
   */
  private String getText()
  {
    return "Project: " + info.getProject()
      + "\nVersion: " + info.getVersion()
      + "\nBuild number: " + info.getBuildNumber()
      + "\nBuild date: " + info.getBuildDate()
      + "\nBuild time stamp: " + info.getBuildTimeStamp()
      + "\nBuild revision: " + info.getBuildRevision()
      + "\nBuild host: " + info.getBuildHost()
      + "\nCompany: " + info.getCompany()
      + "\nCopyright: " + info.getCopyright()
      + "\nMail: " + info.getMail()
      + "\nHome: " + info.getHome();
  }

  public void showText()
  {
    System.out.println(getText());
  }

  /**
   * Opens a window that lists the values.
   */
  public void showInfo()
  {
    SwingUtilities.invokeLater(() -> {
      JTextArea text=new JTextArea(getText());
      text.setEditable(false);
      text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
      JFrame frame=new JFrame(info.getProject() + " " + info.getVersion());
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.add(text);
      frame.pack();
      frame.setVisible(true);
    });
  }
}
