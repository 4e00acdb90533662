/*
 * Stand-in for the applet's host, a browser's Java plug-in and the page around it: it starts the
 * tracker in a 400x310 window with the parameters given as name=value arguments, and does the
 * page's save() by printing the song on a line "save: <string>".
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost implements AppletStub, AppletContext {

  static {
    // The plug-in forms javascript: URLs; a plain JVM has no handler for them.
    URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
      protected URLConnection openConnection(URL u) {
        throw new UnsupportedOperationException(u.toString());
      }
    });
  }

  final Map<String, String> parameters = new HashMap<String, String>();
  final URL codeBase = tracker.class.getProtectionDomain().getCodeSource().getLocation();

  public static void main(String[] args) throws Exception {
    AppletHost host = new AppletHost();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      host.parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
    }
    final tracker applet = new tracker();
    applet.setStub(host);
    applet.setPreferredSize(new Dimension(400, 310));
    applet.init();
    SwingUtilities.invokeAndWait(() -> {
      final JFrame frame = new JFrame("tracker");
      frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          applet.stop();
          applet.destroy();
          frame.dispose();
        }
      });
      frame.add(applet);
      frame.pack();
      frame.setVisible(true);
    });
    applet.start();
  }

  public boolean isActive() { return true; }
  /**
   * A browser gives the page's URL as the document base; here it is the tracker's code location.
   */
  public URL getDocumentBase() { return codeBase; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return parameters.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  /**
   * Gives null here, where a browser's context would load the clip.
   */
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void showDocument(URL url) { showDocument(url, "_self"); }
  /**
   * Only javascript:save('...') URLs are acted on, by printing; other URLs and the target are
   * ignored, where a browser would open the document.
   */
  public void showDocument(URL url, String target) {
    String call = url.toString();
    if (call.startsWith("javascript:save('") && call.endsWith("')"))
      System.out.println("save: " + call.substring("javascript:save('".length(), call.length() - 2));
  }
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
