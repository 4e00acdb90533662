/*
 * Checks the song compressor in three ways. It checks that main prints the compressed song as its
 * last output line and writes the matching decompressed text to songdata-bb. It checks that
 * compress and decompress round-trip short and long text, and that BWT gives the known result for
 * one word.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class CompressorTest {
  static final String SONG = "eNrFj0EOwiAQRYcYuzBtvYAs5AKSuOi6bUITFiaYpliO0tPLSInQijG6kMDw_meYAWq4JCXjkn4CA-8Qut9BI-gQ1jkTwvQOpE_-DhpeIVRJENnx5AbtW0boaEPesgNy75he591r5fby3LLgOCFVfHmR5WbUOuy07KzjImgjL4uPsdRhr9l00_-9UPUW8nkRDURBMTiZ1_sENrELCDcPZuXINFzqHTzKgatrlbbh-TqxgcKIDIMlJTKiXpjwL-8O4R-E7g**";

  @Test
  public void mainPrintsAndWritesTheSongAndCompressesItBack() throws Exception {
    // System.out is swapped for a UTF-8 buffer only around main, and restored in finally so that a
    // failing main still leaves later tests printing normally.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      ccompressor.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String[] lines = printed.toString("UTF-8").split("\n");
    String data = ccompressor.decompress(SONG);
    assertEquals(data, new String(Files.readAllBytes(Paths.get("songdata-bb")), "UTF-8"));
    // Only the last printed line is compared, so main may print other lines before the song
    // string.
    assertEquals(SONG, lines[lines.length - 1]);
  }

  @Test
  public void shortAndLongTextComeBackWhole() {
    // The long case is 12000 characters of a repeating four-character pattern that includes a
    // double quote.
    for (String text : new String[] {"abc", "Z0J\"".repeat(3000)})
      assertEquals(text, ccompressor.decompress(ccompressor.compress(text)));
  }

  @Test
  public void burrowsWheelerTransform() {
    // Sorting the six rotations of banana gives abanan, anaban, ananab, banana, nabana, nanaba,
    // and their last letters read nnbaaa; no end marker is added.
    assertEquals("nnbaaa", ccompressor.BWT("banana"));
  }
}
