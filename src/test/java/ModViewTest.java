/*
 * Drives a CodaModView shown in a real JFrame with synthetic key and mouse events, and reads the
 * results back from its channels' note data. Each test gets a fresh view after Note.hashinit, and
 * the frame is disposed afterwards. The tests cover loading and reading back the whole song text,
 * typing notes and column values, moving between columns and across channels by arrow keys or a
 * click, deleting and inserting rows, and copying rows from one channel into another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ModViewTest {
  CodaModView view;
  JFrame frame = new JFrame();

  @Before
  public void makeView() throws Exception {
    Note.hashinit();
    view = new CodaModView();
    frame.add(view);
    frame.pack();
    frame.setVisible(true); // key events reach only a showing channel
    SwingUtilities.invokeAndWait(() -> {}); // lets the view's deferred first scroll run
  }

  @After
  public void closeView() {
    frame.dispose();
  }

  /**
   * The event goes straight to the component through dispatchEvent with no key char, so the
   * channel must act on the key code alone.
   */
  static void press(Component c, int keyCode, int modifiers) {
    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
  }

  /**
   * '>' and '<' become the right and left arrows, and every other character is used as its own key
   * code, which matches the VK_ constants for uppercase letters and digits.
   */
  static void type(CodaChannel c, String keys) {
    for (char k : keys.toCharArray())
      press(c, k == '>' ? KeyEvent.VK_RIGHT : k == '<' ? KeyEvent.VK_LEFT : k, 0);
  }

  @Test
  public void songDataSurvivesCompressionAndNeedsFourChannels() {
    String song = ccompressor.decompress(CompressorTest.SONG);
    assertTrue(view.loadAllData(song));
    assertEquals(song, view.getAllData());

    CodaModView copy = new CodaModView();
    // The same text must survive a compress and decompress pass and load into a second view.
    assertTrue(copy.loadAllData(ccompressor.decompress(ccompressor.compress(view.getAllData()))));
    assertEquals(song, copy.getAllData());

    // Text cut before its last "!///////" must be refused, and the final assert shows that refused
    // loads leave the previously loaded song untouched.
    assertFalse(copy.loadAllData(song.substring(0, song.lastIndexOf("!///////"))));
    assertFalse(copy.loadAllData(ccompressor.decompress("AAAA")));
    assertEquals(song, copy.getAllData());
  }

  @Test
  public void keysEnterNotesAndEditTheColumns() throws Exception {
    CodaChannel lead = view.lead;
    lead.setSelectedIndex(0);
    // After Z, shift-S, A and F1 from row 0, the asserts show C-1 and C#0 on rows 0 and 1, empty
    // rows 2 and 3, and the selection on row 3.
    type(lead, "Z");
    press(lead, KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK);
    type(lead, "A");
    press(lead, KeyEvent.VK_F1, 0);
    assertEquals("C-1", lead.notedata[0].getName());
    assertEquals("C#0", lead.notedata[1].getName());
    assertEquals("---", lead.notedata[2].getName());
    assertEquals("---", lead.notedata[3].getName());
    assertEquals(3, lead.getSelectedIndex());

    lead.setSelectedIndex(0);
    // Each '>' moves one column right. The asserts show which typed characters each column keeps:
    // 3 of "73", AB of "1AB", and A then 3F in the effect and parameter.
    type(lead, ">73>1AB>A>3F");
    press(lead, KeyEvent.VK_NUMPAD1, 0);
    Note n = lead.notedata[0];
    assertEquals("3", n.getInst());
    assertEquals("vAB", n.getVol());
    assertEquals("A3F", n.getExtra() + n.getParam());
    lead.requestFocusInWindow();
    // Focus changes arrive asynchronously, so each move across channels is polled for rather than
    // asserted at once.
    TrackerTest.waitFor(lead::hasFocus);
    // Right from the lead's last column moves focus to the harmony channel's note column, and left
    // from there returns to the lead's EDIT_PARAM column.
    type(lead, ">");
    TrackerTest.waitFor(view.harmony::hasFocus);
    assertEquals(CodaChannel.EDIT_NOTES, view.harmony.editstate);
    type(view.harmony, "<");
    TrackerTest.waitFor(lead::hasFocus);
    assertEquals(CodaChannel.EDIT_PARAM, lead.editstate);
    type(lead, "<<<<");
    assertEquals(CodaChannel.EDIT_NOTES, lead.editstate);

    // A single click at x=45, y=5 selects the volume column.
    lead.dispatchEvent(new MouseEvent(lead, MouseEvent.MOUSE_CLICKED, 0, 0, 45, 5, 1, false));
    assertEquals(CodaChannel.EDIT_VOL, lead.editstate);

    CodaChannel drums = view.drums;
    drums.setSelectedIndex(0);
    // In the drums channel the same letter keys give drum symbols, and the column right of the
    // notes is EDIT_FX.
    type(drums, "BZQ");
    assertEquals("+o#", drums.notedata[0].getDrumName() + drums.notedata[1].getDrumName() + drums.notedata[2].getDrumName());
    type(drums, ">");
    assertEquals(CodaChannel.EDIT_FX, drums.editstate);
    type(drums, "<");
    assertEquals(CodaChannel.EDIT_NOTES, drums.editstate);
  }

  @Test
  public void deleteBackspaceAndInsertRows() {
    CodaChannel bass = view.bass;
    bass.setSelectedIndex(0);
    type(bass, "ZXCV");
    bass.setSelectedIndex(1);
    // Starting from C-1 D-1 E-1 F-1, Delete empties row 1 in place without moving the rows below
    // it.
    press(bass, KeyEvent.VK_DELETE, 0);
    assertEquals("C-1 --- E-1 F-1", names(bass, 0, 4));
    // Backspace removes the empty row 1 itself, pulling later rows up and leaving an empty row at
    // the end.
    press(bass, KeyEvent.VK_BACK_SPACE, 0);
    assertEquals("C-1 E-1 F-1 ---", names(bass, 0, 4));
    bass.setSelectedIndex(0);
    // Insert on row 0 pushes every row down one and leaves row 0 empty.
    press(bass, KeyEvent.VK_INSERT, 0);
    assertEquals("--- C-1 E-1 F-1", names(bass, 0, 4));
    // A reversed interval still selects rows 1 and 2 (C-1 and E-1), and Backspace removes both, so
    // F-1 moves up to row 1.
    bass.setSelectionInterval(2, 1);
    press(bass, KeyEvent.VK_BACK_SPACE, 0);
    assertEquals("--- F-1 --- ---", names(bass, 0, 4));
  }

  @Test
  public void copiedRowsPasteIntoAnotherChannel() {
    view.harmony.setSelectedIndex(0);
    press(view.harmony, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK); // nothing copied yet
    view.lead.setSelectedIndex(0);
    type(view.lead, "ZX");
    // Rows 0 and 1 (C-1, D-1) are copied, then pasted from harmony row 5, so only rows 5 and 6
    // change while rows 4 and 7 stay empty.
    view.lead.setSelectionInterval(0, 1);
    press(view.lead, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
    view.harmony.setSelectedIndex(5);
    press(view.harmony, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
    assertEquals("--- C-1 D-1 ---", names(view.harmony, 4, 8));
  }

  /**
   * Joins the names of rows from through to-1 with single spaces.
   */
  static String names(CodaChannel c, int from, int to) {
    StringBuilder sb = new StringBuilder();
    for (int i = from; i < to; i++)
      sb.append(i > from ? " " : "").append(c.notedata[i].getName());
    return sb.toString();
  }
}
