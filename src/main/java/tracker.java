/*
 * Synthesizes a four-column tracker song as 8-bit mono audio and plays it inside a Swing applet.
 * init opens a sound line, starts a 30 ms timer that feeds the line from the current Wave, and
 * builds the buttons and the CodaModView grid on the Swing thread. play renders rows through
 * playrow, which sets the tempo and mixes each column's playnote output from the same start
 * position; synth produces tones and drum produces percussion. A Wave must be compiled with
 * compileBytes before its playing flag is set, because the timer reads only the compiled array. A
 * key press in a column renders and plays one note the same way.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class tracker extends JApplet {

 final int SAMPLE_RATE = 22050;
 final int BITS = 8;
 /**
  * Seconds per row: 0.14 gives (int)(22050*0.14)=3087 samples. play resets it, and SPEED effects
  * change it during rendering.
  */
 double TEMPO = 0.14;
 
 Hashtable<String, Byte[]> drumtable = new Hashtable<String, Byte[]>();
 
 Wave wave;
 /**
  * Signed 8-bit mono PCM at 22050 Hz, the same form that synth and the drum generators produce.
  */
 AudioFormat format = new AudioFormat(SAMPLE_RATE, BITS, 1, true, false);
 SourceDataLine line;
 
 Timer timer = new Timer();
 
 Image bg;
 
 CodaModView cmv;
 
 void drumtable_load() {}
 
 String okksample = "eNqtUMENwjAMtJU36gywAPlU_SeK-iqvRqQZILMwC2MwGVenaaUS4AGWzuezY8cyj6RGzxOpybOnHBCPxC1LCThRsZx3pJyHaKHhVIsGR3xdCsptDbDjOdvB6L4xj_vsk-4rUhCQCJIOqSoFVneNRRo-6a4iC768mmdFDI_yRUxVKfjTXq_ytl92m11Ox4YHnHdYud-xlYp5y1Eiu3JA5wUo_Kk_cCh70I_2BIwBcrw*";
 String cavestoryremix = "eNpjdGFg9GBghJARSGQwEhkFI4MZIxiJ0eDLwOgFYjAwKOpDAK-HgTsIM8AZDCCmGwgjGGAxVxBGYrgbvN_fAGQCSX6PNDAHIhQIFgpMw5Dn9zAGUQwDYinMx6BwMGZAkOFIpBESGYhEEq0eEbCMUYxOQBjFGAimnfDyo8A8CImQh6hAVY8uj6wfwgoEOgIAK1JvYQ**";
 String freeworld = "eNpjYGBg4A1xfL-vgTGEOSSU0ZTZNJTXFMSHkwIQGVdm18NzgbiH2fXQKmbXUAZSgKI-BPA6GbjzO6UZuONjRAAZEQQYUUBGFAFGIBD7GkTw-6YZRPA6G5jzO6cZmGMyiHa6WxqvEzhMiCEjSCSjKCadsZOszi7Exg5jFANJiBAAABWZkhg*";
 String nobu = "eNqlj7EKgDAMRA33D-6Cu5Clu5N0KNSh2vz_h1hTix3ECuYg3L0chVJEZPLwTCvWy0UypFyRg-Mc1SnbsD3WDMx1vGupVCWt2SQ1AYFJIAnlKAy7wI2JQ_phytP9nPIOhYb2hmxD8q76PzSfS4r7hqroSzwA3h04Aw**";
 
 /**
  * Returns one single-character string per character, in order; an empty string gives an empty
  * array.
  */
 String[] stringsplit(String s) {
  String[] s2 = new String[s.length()];
  for (int i = 0; i < s.length(); i++) {
   s2[i] = ""+s.charAt(i);
  }
  return s2;
 }

 public void init() {

  Note.hashinit();
  drumtable_load();
        
  System.out.println("getSourceDataline...");
  try {
    // Requests a line for the format and opens it with Options.bufsize bytes of buffer; a failure
    // is only printed.
    line = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
    System.out.println("got " + line.getLineInfo());
    System.out.println("open...");
    line.open(format, Options.bufsize);
    line.start();
  }
  catch (LineUnavailableException ex) {System.out.println(ex);}
  
  System.out.println("mixing...");
  wave = new Wave();

  // The task starts at once and repeats every 30 ms. Each tick writes exactly the number of bytes
  // the line can accept, so write never waits for space.
  timer.schedule(
   new TimerTask() {
    public void run() { 

     int bytesavailable = line.available();
     // The wave is read once per tick, so a play or key press that replaces it meanwhile cannot
     // hand this tick a wave whose bytes are not compiled yet.
     Wave wave = tracker.this.wave;

     // available reaching the buffer size means every queued byte has drained, so the line stops
     // only after the last sound has played out.
     if (!wave.playing && line.isRunning() && line.available()>=line.getBufferSize()) {
      line.stop();
      System.out.println("line stopped");
     }
     if (wave.playing && !line.isRunning()) {
      line.start();
     }

     if (wave!=null) {

      if (bytesavailable>0) {

       // Only play sets loop, so key-preview waves never move the highlight. For a looping wave,
       // playpos is scaled to a row: 64 rows over 197568 samples at sample 98784 selects row 32.
       if (wave.playing) {
        /////MIXER//////////////////////////////////////
        line.write(wave.bytes(bytesavailable), 0, bytesavailable);
        /////////////////////////////////////////////////

        if (wave.loop && wave.size()>0) cmv.selectRow(totalrows*wave.playpos/wave.size());
       }
      }
     }
    }
   }, 0, 30);

  try {
   // invokeAndWait builds the interface on the Swing thread and holds init until that is done.
   SwingUtilities.invokeAndWait(
    new Runnable() { 
     public void run() { 
      bg = getImage(getCodeBase(), "bg.png");
      setRootPane(new ImgRootPane());    
      ((JComponent)getContentPane()).setOpaque(false);
      // With a null layout, each child is placed by the setBounds calls that follow.
      getContentPane().setLayout(null);

      JPanel p1 = new JPanel(new FlowLayout());
      getContentPane().add(p1);
      p1.setOpaque(false);
      
      p1.setBounds(9,45,380,30);

      JButton playbutton  = new CTButton("play");
      JButton stopbutton  = new CTButton("stop");
      JButton savebutton  = new CTButton("save");
      JButton optionsbutton  = new CTButton("options");
      JButton clearbutton = new CTButton("clear");

      p1.add(playbutton);
      p1.add(stopbutton); 
      p1.add(savebutton); 
      p1.add(optionsbutton); 
      p1.add(clearbutton);

      playbutton .addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {play();}});
      // flush drops the queued audio; the timer then sees the drained buffer and stops the line.
      stopbutton .addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {wave.playing=false; line.flush(); System.gc();}});
      savebutton .addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
       // The grid data is compressed and passed to the page's save function through a javascript:
       // URL; any exception is ignored.
       String s = ccompressor.compress(cmv.getAllData());
       try {
        getAppletContext().showDocument(new URL("javascript:save('"+s+"')"),"_self");
       } catch (Exception k) {}
      }});
      clearbutton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
       if (JOptionPane.showConfirmDialog(null, "Clear all data?", "Clear", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {cmv.lead.initList(); cmv.harmony.initList(); cmv.bass.initList(); cmv.drums.initList();} }});
      optionsbutton .addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
       // The row style's index in the list is its Options value: ROWSTYLE_DEC 0, ROWSTYLE_HEX 1.
       JComboBox rowstyle = new JComboBox(new String[] {"decimal row numbers", "hex row numbers"});
       rowstyle.setSelectedIndex(Options.rowstyle);
       JCheckBox fromTop = new JCheckBox("always play from top", Options.alwaysFromTop);
       if (JOptionPane.showConfirmDialog(null, new Object[] {rowstyle, fromTop}, "Options", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION) {
        Options.rowstyle = rowstyle.getSelectedIndex();
        Options.alwaysFromTop = fromTop.isSelected();
        // A new row header is built so the chosen row-number style shows at once.
        cmv.setRowHeaderView(cmv.new CountList());
       } }});

      cmv = new CodaModView();
      
      getContentPane().add(cmv);
      cmv.setBounds(14,90,375,205);
      // Each column's listener gets its synth type: saw for lead and harmony, sine for bass, drums
      // for drums.
      cmv.lead.addKeyListener(new RTListener(CodaChannel.SAW));
      cmv.harmony.addKeyListener(new RTListener(CodaChannel.SAW));
      cmv.bass.addKeyListener(new RTListener(CodaChannel.SINE));
      cmv.drums.addKeyListener(new RTListener(CodaChannel.DRUMS));

      String songdata = getParameter("songdata");
      if (songdata!=null) {
       cmv.loadAllData(ccompressor.decompress(songdata));  
      }
      

     }
    });
  } catch (Exception e) {e.printStackTrace(System.out);}
        
 }

 public void destroy() {
  // The timer is cancelled before the line closes, so no further ticks are scheduled against it.
  timer.cancel();
  System.out.println("closing...");
  line.flush();
  line.close();
  System.out.println("closed!");
 }


 void play() {
  // This is read before the wave is replaced, because a new Wave starts out not playing.
  boolean isAlreadyPlaying = wave.playing;
  wave = new Wave();
  wave.loop = true;
  foundLoop=false;
  totalrows=0;
  wave.setPos(0);
  TEMPO = 0.14;
  cmv.lead.initParams();
  cmv.harmony.initParams();
  cmv.bass.initParams();
  cmv.drums.initParams();
  int row=0;
  // Rows are rendered in order until 64 are done or a row with LOOP has been rendered; that row is
  // still included. totalrows counts the rendered rows.
  while (row<64 && !foundLoop) {
   playrow(row);
   row++; totalrows++;
  }
  // Only a fresh start begins at the selected lead row: with 3087-sample rows, row 10 starts at
  // sample 30870. The row length comes from the TEMPO left by the last rendered row.
  if (!isAlreadyPlaying && !Options.alwaysFromTop && cmv.lead.getSelectedIndex()>=0) wave.playpos = cmv.lead.getSelectedIndex()*(int)(SAMPLE_RATE*TEMPO);

  // Compiling before playing is set keeps the timer from reading a wave that has no byte array.
  wave.compileBytes();
  wave.playing = true;
  System.out.println("playing starting at sample"+wave.playpos);
 }
 
 boolean foundLoop = false;
 int totalrows;
 
 void playrow(int row) {
  
  int originalpos = wave.pos;
  
  // A SPEED effect sets seconds per row from the low nibble, checking drums first, then bass,
  // harmony and lead. A nibble of 7 gives 0.14 s, and 0 gives rows of zero length.
  if (cmv.drums.notedata[row].extra==Note.SPEED) TEMPO = 0.02*(cmv.drums.notedata[row].param&15);
  else if (cmv.bass.notedata[row].extra==Note.SPEED) TEMPO = 0.02*(cmv.bass.notedata[row].param&15);
  else if (cmv.harmony.notedata[row].extra==Note.SPEED) TEMPO = 0.02*(cmv.harmony.notedata[row].param&15);
  else if (cmv.lead.notedata[row].extra==Note.SPEED) TEMPO = 0.02*(cmv.lead.notedata[row].param&15);
  
  // Every column is mixed from the row's start. After the drums call, pos sits one row length past
  // originalpos, which is where the next row begins.
  playnote(cmv.lead.notedata[row], CodaChannel.SAW, cmv.lead);
  wave.setPos(originalpos);
  playnote(cmv.harmony.notedata[row], CodaChannel.SAW, cmv.harmony);
  wave.setPos(originalpos);
  playnote(cmv.bass.notedata[row], CodaChannel.SINE, cmv.bass);
  wave.setPos(originalpos);
  playnote(cmv.drums.notedata[row], CodaChannel.DRUMS, cmv.drums);
 }

 void playnote(Note n, int type, CodaChannel c) {  
 
  // A blank note keeps the channel's current pitch sounding.
  if (n.value!=' ') {

   c.freq_1 = n.getFreq();
   // With PORTTO on a sounding channel, freq keeps the current pitch and freq_1 becomes the glide
   // target; otherwise the pitch jumps straight to the note.
   if ((n.extra==Note.PORTTO)&&(c.freq!=0)) {System.out.println("PortTo: "+c.freq_1+" from "+c.freq_0);} else { c.freq = n.getFreq(); }  //and c.freq_0 falls to c.freq
     
   // The low byte of vol divided by 8, so 64 gives 8.0.
   c.vol = (n.vol&255)/8.0;
   c.inst = n.inst;

   if (type==CodaChannel.SINE) {
    // The sine column plays two octaves down: 440 Hz becomes 110 Hz.
    double octave = 4;
    c.freq_1 /= octave;
    if ((n.extra==Note.PORTTO)&&(c.freq!=0)) {} else { c.freq /= octave; }
   
    // bass swaps saw (0) and triangle (5)
    if (n.inst==0) c.inst=5; else if (n.inst==5) c.inst=0;
   }
  }

  c.freq_0 = c.freq;
  
  // An instrument above zero overrides the channel's instrument even when no note is given.
  if (n.inst>0) {
   c.inst=n.inst;
   if (type==CodaChannel.SINE) {
    if (n.inst==0) c.inst=5; else if (n.inst==5) c.inst=0;
   }
  }
  
  // A volume byte of 255 leaves the running volume unchanged.
  if ((n.vol&255)!=255) c.vol = (n.vol&255)/8.0;

  // Every column in a row uses this same length, so their samples line up in the mix.
  int length = (int)(TEMPO*SAMPLE_RATE);

  if (type==CodaChannel.SAW) wave.add(synth(n, length, CodaChannel.SAW, c));
  if (type==CodaChannel.SINE) wave.add(synth(n, length, CodaChannel.SINE, c));
  if (type==CodaChannel.DRUMS) wave.add(drum(n, length));

  if (n.extra==Note.LOOP) foundLoop=true;
 }

 /**
  * Z gives a kick, B a hat and Q a snare; any other value gives silence of the same length.
  */
 byte[] drum(Note n, int length) {
  
  if (n.value=='Z') return kick(length);
  if (n.value=='B') return hat(length);
  if (n.value=='Q') return snare(length);
  
  return silence(length);
 }
  
 /**
  * Builds the kick from sample ranges: square tones at falling pitch and level, starting at 240 Hz
  * with amplitude 32*0.7, with a noise burst at 450..899. Each loop also stops at length, so short
  * rows cut the sound off.
  */
 byte[] kick(int length) {
  
  byte[] result = new byte[length];

  for (int i=0; i<450  &i<result.length; i++)  result[i] = (byte)(32*squ(i*240.0/SAMPLE_RATE));
  for (int i=450; i<900  &i<result.length; i++)  result[i] = (byte)(64*(Math.random()-(1.0/2.0)));
  for (int i=900; i<1500  &i<result.length; i++)  result[i] = (byte)(24*squ(i*220.0/SAMPLE_RATE));
  for (int i=1500; i<2000  &i<result.length; i++)  result[i] = (byte)(16*squ(i*170.0/SAMPLE_RATE));
  for (int i=2000; i<2500  &i<result.length; i++)  result[i] = (byte)(10*squ(i*100.0/SAMPLE_RATE));

  return result;
 }
 
 byte[] snare(int length) {

  byte[] result = new byte[length];
 
  for (int i=0; i<450 &i<result.length; i++)  result[i] = (byte)(64*(Math.random()-(1.0/2.0)));
  for (int i=450; i<900 &i<result.length; i++)  result[i] = (byte)(25*squ(i*300.0/SAMPLE_RATE));
  for (int i=900; i<1500 &i<result.length; i++)  result[i] = (byte)(50*(Math.random()-(1.0/2.0)));
  for (int i=1500; i<1900 &i<result.length; i++)  result[i] = (byte)(15*squ(i*250.0/SAMPLE_RATE));
  for (int i=2400; i<2250 &i<result.length; i++)  result[i] = (byte)(20*(Math.random()-(1.0/2.0)));
  
  return result;
 }

 /**
  * Fills the first eighth and the second quarter of the row with filtered noise that fades as
  * 1/(1+i/1000). At 3087 samples these are samples 0..384 and 771..1542.
  */
 byte[] hat(int length) {

  byte[] result = new byte[length];
  
  for (int i=0; i<length/8; i++)  result[i] = (byte)(64*hipass(Math.random()-(1.0/2.0)) / (1+i/1000.0));
  for (int i=length/4; i<length/2; i++)  result[i] = (byte)(50*hipass(Math.random()-(1.0/2.0)) / (1+i/1000.0));
  
  return result;
 }

 byte[] silence(int length) {

  byte[] result = new byte[length];
  
  for (int i=0; i<result.length; i++)  result[i] = 0;
  
  return result;
 }
 
 /**
  * Renders one row of tone and updates the channel's frequency, phase, volume and last parameter,
  * so the next row continues from where this one ended.
  */
 byte[] synth(Note n, int length, int type, CodaChannel c) {

  byte[] result = new byte[length];  
  
  if ((n.vol&255)!=255) c.vol = (n.vol&255)/8.0;

  double dvol = 0.0;

  int param = n.param&255;
  // A parameter of 0 reuses the channel's previous parameter.
  if (param==0) param=c.lastparam; else c.lastparam=n.param;
  double f1=0.0, f2=0.0;
  
  // Volume slide: the high nibble raises and the low nibble lowers the volume, in thousandths per
  // sample. 0x30 adds about 9.3 over 3087 samples, clamped to 0..32 below.
  if (n.extra==Note.VOLSLIDE) { f2 = param&15; f1 = (param&240)>>4; dvol += f1/1000.0; dvol -= f2/1000.0; System.out.println("volslide, u"+f1+",d"+f2); }

  double modamt = 0.0;
  double modspeed = 0.0;
  // Vibrato uses the low nibble as depth and the high nibble as speed; a speed of 0 leaves vibrato
  // off.
  if (n.extra==Note.VIBRATO) { f1 = param&15; f2 = (param&240)>>4; modspeed=f2; if (modspeed>0) modamt=f1/modspeed;  }

  double freq_dt = 0.0;
  // A slide changes frequency linearly at freq_dt Hz per second, so the phase adds freq_dt*t*t/2.
  // At 440 Hz with parameter 16, the pitch rises about 61.6 Hz over a 0.14 s row.
  if (n.extra==Note.PORTUP) { freq_dt += c.freq_0*(param&255)/16.0; }
  if (n.extra==Note.PORTDN) { freq_dt -= c.freq_0*(param&255)/16.0; }
  if (n.extra==Note.PORTTO) { freq_dt += (c.freq_1-c.freq_0)*(param&255)/2.0; }
  double f01=0.0, f10=0.0;
  // 441 samples is 20 ms at 22050 Hz, the step length for the ARP and SHAPEMOD cycles.
  int arplen = 441;
  // The nibbles are semitone offsets: 0x47 adds notes 4 and 7 semitones above.
  if (n.extra==Note.ARP) { f2=param&15; f1=(param&240)>>4; f10 = c.freq*Math.pow(2, f1/12.0); f01 = c.freq*Math.pow(2, f2/12.0); }

  int inst_0 = c.inst;

  for (int i=0; i<result.length; i++) {
   // Each 441-sample step cycles through the base note, the high-nibble note and the low-nibble
   // note.
   if (n.extra==Note.ARP) {
    c.freq_0=c.freq_1;
    if (i/arplen%3==1) c.freq_0=f10;
    if (i/arplen%3==2) c.freq_0=f01;
   }
   // The instrument cycles in the same three steps: the row's instrument, then the high nibble,
   // then the low nibble.
   if (n.extra==Note.SHAPEMOD) {
    c.inst = inst_0;
    if (i/arplen%3 == 1) c.inst = (param&240)>>4;
    if (i/arplen%3 == 2) c.inst = (param&15);
   }
   
   // t restarts each row for the slide term, while fi comes from the channel's running phase, so
   // the waveform stays continuous across rows.
   double t = i/(double)SAMPLE_RATE;
   double fi = c.phase/(double)SAMPLE_RATE;

   // 0 is saw, 1 to 4 are pulses with duty 0.5, 0.33, 0.15 and 0.0625, and 5 is triangle; any
   // other value leaves the sample at 0. A vol of 32 gives a saw of about ±32.
   switch (c.inst) {
    case 0: result[i] = (byte)(c.vol*saw( freq_dt*.5*t*t + modamt*sine(modspeed*fi-0.5) + c.freq_0*fi )); break;
    case 1: result[i] = (byte)(c.vol*squ( freq_dt*.5*t*t + modamt*sine(modspeed*fi-0.5) + c.freq_0*fi, 0.5 )); break;
    case 2: result[i] = (byte)(c.vol*squ( freq_dt*.5*t*t + modamt*sine(modspeed*fi-0.5) + c.freq_0*fi, 0.33 )); break;
    case 3: result[i] = (byte)(c.vol*squ( freq_dt*.5*t*t + modamt*sine(modspeed*fi-0.5) + c.freq_0*fi, 0.15 )); break;
    case 4: result[i] = (byte)(c.vol*squ( freq_dt*.5*t*t + modamt*sine(modspeed*fi-0.5) + c.freq_0*fi, 0.0625 )); break;
    case 5: result[i] = (byte)(c.vol*tri( freq_dt*.5*t*t + modamt*sine(modspeed*fi-0.5) + c.freq_0*fi )); break;
   }
   
   c.phase++;

   // freq tracks the current pitch, so a later PORTTO or blank note continues from it.
   c.freq = freq_dt*t + c.freq_0 + modamt*modspeed*sine(modspeed*fi); 
   // The glide ends once the pitch passes the target in either direction: freq_0 is pinned to the
   // target and the slide stops.
   if (n.extra==Note.PORTTO) {if ((c.freq_0<c.freq_1)&&(c.freq>c.freq_1)) {c.freq_0=c.freq_1; freq_dt=0;} else {if((c.freq_0>c.freq_1)&&(c.freq<c.freq_1)) {c.freq_0=c.freq_1; freq_dt=0;}}}
   // A pitch pushed below zero silences the channel by setting freq_0 to 0.
   if (c.freq<0) { c.freq_0=0; freq_dt=0; }

   c.vol += dvol;
   if (c.vol<0) c.vol=0;
   if (c.vol>32) c.vol=32;
  }

  // A steady tone's phase is wrapped to one period, about 50.1 samples at 440 Hz. When freq_0 is
  // 0, the period is infinite and the phase stays as it is.
  if (modamt==0 && freq_dt==0) c.phase = (long)(c.phase % (SAMPLE_RATE/c.freq_0) );
  // After an arpeggio, the channel returns to its base note.
  if (n.extra==Note.ARP) { c.freq_0=c.freq_1; c.freq=c.freq_0; }
   
  c.inst = inst_0;

  return result;
 }

 /**
  * Each waveform takes its phase in cycles: one unit of d is one period.
  */
 double sine(double d) {return Math.sin (2*Math.PI*d);}
 double tri(double d) {return 2*Math.asin(Math.sin(2*Math.PI*d))/Math.PI;}
 double saw(double d) {return (2*(d-Math.floor(d)))-1;}
 /**
  * Returns -0.7 for the first d1 fraction of each cycle and 0.7 for the rest.
  */
 double squ(double d, double d1) {if ((d%1>d1)) {return 0.7;} else return -0.7;}
 double squ(double d) {return squ(d, 0.5);}
        
 /**
  * A 16-tap FIR filter: the newest input enters at the end of the shared history, and the result
  * is the weighted sum of all 16 values. Each call therefore depends on earlier calls, including
  * those from earlier hats.
  */
 double hipass(double d1) {
  double acoeffs[] = {0.01347785148274318,0.012989950967706424,-0.02735229827296757,-0.023907388944492066,0.06580264983370719,0.05067078617653783,-0.2991347197372603,0.43352579506734784,-0.2991347197372603,0.05067078617653783,0.06580264983370719,-0.023907388944492066,-0.02735229827296757,0.012989950967706424,0.01347785148274318,-0.007445524854407327};

  for (int i=0; i<15; i++) hipassbuffer[i]=hipassbuffer[i+1];
  hipassbuffer[15]=d1;

  double result=0.0;
  for (int i=0; i<16; i++) {
   result+=hipassbuffer[i]*acoeffs[i];
  }
  return result;
 }

 double hipassbuffer[] = new double[16];

 class RTListener extends KeyAdapter {
  
  int type;
  
  RTListener(int t) {type = t;}
  
  public void keyPressed(KeyEvent e) {
   // Only key codes that fit in a char pass, then only letters and digits with Ctrl not held.
   if ((char)e.getKeyCode()==e.getKeyCode()) {
    char c = (char)e.getKeyCode();
    c = Character.toUpperCase(c);
    if ((Character.isUpperCase((char)e.getKeyCode())||Character.isDigit(c)) && (!e.isControlDown())) {       //filter modifier keys

     // Shift picks the key 12 places earlier in Note.keys.
     if ((e.isShiftDown())&&(Note.keys.indexOf(c)>=0)) { c = Note.keys.charAt( Note.keys.indexOf(c) - 12 ); }
     
     // Each press replaces the wave with a non-looping one-note wave, which stops after one pass.
     // The note borrows cmv.lead's channel state, with its volume set to 32.
     wave = new Wave();
     Note n = new Note(c);
     cmv.lead.vol=32;
     playnote(n, type, cmv.lead);
     wave.compileBytes();
     wave.playing=true;
    }
   }
  }
 }
 
 class CTButton extends JButton {
  CTButton(String s) {
   super(s);
   setBackground(new Color(213,255,139));
   setFont(ProFont.getFont(12));
  }
 }

 /**
  * A sample buffer: rows are mixed into it at pos, and playback reads the compiled copy from
  * playpos.
  */
 class Wave extends Vector<Byte> {
  
  boolean playing = false;
  boolean loop = false;
  byte[] myBytes;
  int pos;
  int playpos = 0;

  Wave() {setPos(0);}
  
  void setPos(int i) {pos=i;}

  /**
   * Bytes past the end are appended; bytes over existing samples are summed with them. The sum is
   * cast to byte, so 100+100 becomes -56.
   */
  void add(byte[] readbytes) {
   for (byte bytevalue: readbytes) {
    if (pos>=size()) {add(new Byte(bytevalue));}
    else {
     int clip = get(pos).byteValue() + bytevalue;
     setElementAt(new Byte((byte)clip), pos);
    }
    pos++;
   }
  }

  /**
   * bytes() reads only this copy, so samples added afterwards are not heard until this runs again.
   */
  void compileBytes() { //Vector<Byte> -> byte[]
   myBytes = new byte[elementCount];
   for (int i=0; i<myBytes.length; i++)
    myBytes[i] = ((Byte)elementData[i]).byteValue();
  }

  /**
   * Returns the next bytesread samples and advances playpos. With 3087 samples, playpos at 3000
   * and 200 requested, a looping wave returns 3000..3086 then 0..112, and playpos becomes 113.
   */
  byte[] bytes(int bytesread) {
   byte[] returnbytes = new byte[bytesread];
   for (int i=0; i<returnbytes.length; i++) {
    // Past the end, a looping wave wraps to the start and a one-shot wave leaves zeros, as does
    // an empty wave.
    if ((i+playpos<elementCount | loop) && elementCount>0)
     returnbytes[i] = myBytes[(i+playpos)%elementCount];
   }
   playpos+=bytesread;
   // Once playpos passes the end it wraps, and a one-shot wave stops playing.
   if (playpos>size()) {
    if (elementCount>0)
     playpos %= elementCount;
    else playpos = 0;
    if (!loop){ playing=false; System.out.println("playing=false");}
   }
   return returnbytes;
  }
  
  public String toString() {
   String result = "pos    :"+pos+"\n"+
          "playpos:"+playpos+"\n"+
          "playing:"+playing+"\n"+
          "loop   :"+loop+"\n"+
          "length :"+elementCount+"\n";
   return result;
  }
 }

 /**
  * Paints the background image behind everything, filling transparent pixels with red; the content
  * pane is non-opaque, so the image shows through.
  */
 class ImgRootPane extends JRootPane {
  public void paintComponent (Graphics g) {
   g.drawImage(bg, 0, 0, new Color(255,0,0), this);
   super.paintComponent(g);
  }
 }

}
