/*
 * Starts the whole tracker applet through AppletHost with the compressed test song as its songdata
 * parameter, then checks it from outside: size, buttons, playback, stop, save, clear, note
 * preview, closing and the options dialog. Standard output is captured so that the host's "save:"
 * line and the tracker's playback message can be read. Buttons are clicked with invokeLater so a
 * modal dialog they open cannot block the test, which then polls with waitFor for the dialog or
 * the effect. After each test the output is restored, the two Options fields the tests change are
 * reset, and the window is closed if still open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The tracker as the stand-in host starts it. */
public class TrackerTest {
  /**
   * Kept so close can put the console back after the capture started in start.
   */
  final PrintStream stdout = System.out;
  final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  JFrame frame;
  tracker t;

  @Before
  public void start() throws Exception {
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    AppletHost.main(new String[] {"songdata=" + CompressorTest.SONG});
    // Frames from earlier tests are disposed and not showing, so the showing one is the window
    // this test's AppletHost opened; the tracker is its content pane's first child.
    for (Frame f : Frame.getFrames())
      if (f.isShowing())
        frame = (JFrame) f;
    t = (tracker) frame.getContentPane().getComponent(0);
    // Lets the event queue run what startup posted before any test looks at the components.
    sync();
  }

  @After
  public void close() throws Exception {
    System.setOut(stdout);
    // Options fields are static and outlive this test, so values set through the options dialog
    // would change row names and the play start for later tests.
    Options.rowstyle = Options.ROWSTYLE_DEC;
    Options.alwaysFromTop = true;
    // closingEndsTimerAndLine has already closed the window by this point.
    if (frame.isDisplayable())
      closeWindow();
  }

  void closeWindow() throws Exception {
    // WINDOW_CLOSING reaches the host's listener, which stops and destroys the applet and disposes
    // the frame.
    SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
  }

  static void sync() throws Exception {
    SwingUtilities.invokeAndWait(() -> {});
  }

  /**
   * Polls every 20 ms for up to 250 tries, about five seconds, then asserts the condition once
   * more so a timeout fails the test.
   */
  static void waitFor(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
      Thread.sleep(20);
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Depth-first search for the first component of the given type; with null text any match is
   * returned, otherwise the match is read as an AbstractButton and its text must equal text.
   */
  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
        return type.cast(child);
      T found = child instanceof Container ? find((Container) child, type, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  void click(String button) throws Exception {
    AbstractButton b = find(t, AbstractButton.class, button);
    // invokeLater rather than invokeAndWait, because a click that opens a modal dialog would not
    // return until the dialog closed.
    SwingUtilities.invokeLater(() -> b.doClick());
  }

  /** The modal dialog that the last click opened. */
  static JDialog dialog() throws Exception {
    // A one-element array lets the polling lambda store the dialog it finds.
    JDialog[] dialog = {null};
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          dialog[0] = (JDialog) w;
      return dialog[0] != null;
    });
    return dialog[0];
  }

  static void answer(JDialog dialog, String button) throws Exception {
    SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, button).doClick());
    waitFor(() -> !dialog.isShowing());
    // After the dialog hides, the queue is flushed so work posted by the answer has run before the
    // test checks its effect.
    sync();
  }

  String playStart() throws Exception {
    printed.reset();
    click("play");
    waitFor(() -> printed.toString().contains("playing starting at sample"));
    // (?s) lets .* span lines, so the digits after the last "playing starting at sample" in the
    // captured output are returned.
    return printed.toString().replaceAll("(?s).*playing starting at sample(\\d+).*", "$1");
  }

  @Test
  public void startsWithTheSongGiven() {
    assertEquals(400, t.getWidth());
    assertEquals(310, t.getHeight());
    for (String button : new String[] {"play", "stop", "save", "options", "clear"})
      assertNotNull(find(t, AbstractButton.class, button));
    assertEquals("63", rowName(63));
    assertEquals(ccompressor.decompress(CompressorTest.SONG), t.cmv.getAllData());
  }

  @Test
  public void playRendersUpToTheLoopRowAndFollowsIt() throws Exception {
    // The song's drums set the row length with F03 on row 0 and F06 on row 2.
    t.cmv.lead.notedata[3].extra = 'D';
    // Effect D on lead row 3 ends the rendered part, so only rows 0 to 3 are rendered even though
    // row 20 is selected.
    t.cmv.selectRow(20);
    long written = new File("target/sound.raw").length();
    playStart();
    assertEquals(4, t.totalrows);
    // Each row lasts 0.02 * speed * 22050 samples: 1323 at speed 3 and 2646 at speed 6, so the two
    // rows of each give 2646 + 5292 = 7938 samples.
    assertEquals(2 * (int) (0.02 * 3 * 22050) + 2 * (int) (0.02 * 6 * 22050), t.wave.size());
    // The tracker's output file must grow by more than 22050 bytes while playing.
    waitFor(() -> new File("target/sound.raw").length() > written + 22050);
    // The selection follows playback back into the four rendered rows.
    waitFor(() -> t.cmv.lead.getSelectedIndex() < 4);
  }

  @Test
  public void stopEndsPlaybackAndTheLine() throws Exception {
    playStart();
    waitFor(() -> t.line.isRunning());
    click("stop");
    sync();
    // playing is false right after the stop click has run, but the line may still be draining, so
    // its stop is polled.
    assertFalse(t.wave.playing);
    waitFor(() -> !t.line.isRunning());
  }

  @Test
  public void saveHandsTheSongToThePage() throws Exception {
    click("save");
    waitFor(() -> printed.toString().contains("save: "));
    // The saved string is the non-space text after "save: " and must decompress to the song now in
    // the view.
    String saved = printed.toString().replaceAll("(?s).*save: (\\S+).*", "$1");
    assertEquals(t.cmv.getAllData(), ccompressor.decompress(saved));
  }

  @Test
  public void clearEmptiesTheChannelsOnlyOnYes() throws Exception {
    String song = t.cmv.getAllData();
    click("clear");
    // No leaves the song untouched; Yes makes the data equal that of a freshly built view.
    answer(dialog(), "No");
    assertEquals(song, t.cmv.getAllData());
    click("clear");
    answer(dialog(), "Yes");
    assertEquals(new CodaModView().getAllData(), t.cmv.getAllData());
  }

  @Test
  public void aNoteKeyPlaysOnce() throws Exception {
    tracker.Wave song = t.wave;
    // F1 enters no note, so the wave is not replaced.
    SwingUtilities.invokeAndWait(() -> ModViewTest.press(t.cmv.lead, KeyEvent.VK_F1, 0));
    assertSame(song, t.wave);
    // Q enters C-2 in row 0 and previews it as a new non-looping wave one row long, 22050 * TEMPO
    // samples.
    SwingUtilities.invokeAndWait(() -> ModViewTest.press(t.cmv.lead, KeyEvent.VK_Q, 0));
    assertEquals("C-2", t.cmv.lead.notedata[0].getName());
    assertFalse(t.wave.loop);
    assertEquals((int) (22050 * t.TEMPO), t.wave.size());
    // Waiting for the preview to end keeps it from overlapping whatever runs next.
    waitFor(() -> !t.wave.playing);
  }

  @Test
  public void closingEndsTimerAndLine() throws Exception {
    closeWindow();
    assertFalse(frame.isDisplayable());
    assertFalse(t.line.isOpen());
    try {
      // A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching the next
      // line means close left the timer running.
      t.timer.schedule(new TimerTask() { public void run() {} }, 0);
      throw new AssertionError("timer still running");
    } catch (IllegalStateException cancelled) {}
  }

  void options(boolean hex, boolean fromTop, String answer) throws Exception {
    click("options");
    JDialog options = dialog();
    SwingUtilities.invokeAndWait(() -> {
      // The Options row-style constants serve directly as the combo box indices.
      find(options, JComboBox.class, null).setSelectedIndex(hex ? Options.ROWSTYLE_HEX : Options.ROWSTYLE_DEC);
      find(options, JCheckBox.class, null).setSelected(fromTop);
    });
    answer(options, answer);
  }

  String rowName(int row) {
    // Row names come from the JList that the view uses as its row header.
    return (String) ((JList) t.cmv.getRowHeader().getView()).getModel().getElementAt(row);
  }

  @Test
  public void optionsSetRowStyleAndWherePlayStarts() throws Exception {
    // Cancel keeps decimal names and a start from sample 0, even with row 5 selected.
    options(true, false, "Cancel");
    assertEquals("63", rowName(63));
    t.cmv.selectRow(5);
    assertEquals("0", playStart());
    click("stop");

    options(true, false, "OK");
    // Hex names are two digits, zero-padded: row 63 is 3F and row 10 is 0A.
    assertEquals("3F", rowName(63));
    assertEquals("0A", rowName(10));
    t.cmv.selectRow(5);
    // With from-top unchecked, play starts at the selected row: 5 rows times 22050 * TEMPO samples
    // per row.
    assertEquals(String.valueOf(5 * (int) (22050 * t.TEMPO)), playStart());
    click("stop");

    options(false, true, "OK");
    assertEquals("63", rowName(63));
    t.cmv.selectRow(5);
    assertEquals("0", playStart());
  }
}
