/*
 * Loads the profont.ttf resource on the first call, derives a 9-point font from it and returns
 * that cached font afterwards; the synchronized method keeps the loading to one time.
 */
import java.awt.Font;

public class ProFont {
  private static Font theFont=null;

  public static synchronized Font getFont(int swingFontSize) {
    if (theFont == null) {
      try (java.io.InputStream in = ProFont.class.getResourceAsStream("profont.ttf")) {
        theFont = Font.createFont(Font.TRUETYPE_FONT, in);
      } catch (Exception e) {
    		e.printStackTrace(System.out);
      }
      theFont = theFont.deriveFont(9.0f);
    }
    return theFont;
  }
}
