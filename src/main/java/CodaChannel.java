/*
 * Edits one 64-row channel of a pattern as a Swing list of Note rows, each showing a note or drum
 * name, instrument, volume, effect char and effect parameter. Mouse clicks and the arrow keys set
 * editstate to a column, and the key handler writes typed keys into the selected Note. The inner
 * renderer draws the columns and highlights the one in editstate. Copy and paste go through the
 * parent's shared clipboard, and toString, exex_toString and load turn the rows into strings and
 * back.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CodaChannel extends JList {
static final int SAW = 1;
static final int SINE = 2;
static final int DRUMS = 3;

//for editstate
static final int EDIT_NOTES = 0;
static final int EDIT_INST = 1;
static final int EDIT_VOL = 2;
static final int EDIT_FX = 3;
static final int EDIT_PARAM = 4;

/**
 * Always 64 rows; delete, backspace and insert put fresh Notes into the slots they clear, so no
 * slot is left null.
 */
Note[] notedata = new Note[64];
byte lastparam = 0x00;
final int type;
/**
 * One of the EDIT_ constants; the renderer reads it to place the blue highlight.
 */
int editstate = EDIT_NOTES;

long phase = 0;
double freq = 0;
double vol = 32.0;
double freq_0 = 0;
double freq_1 = 0;

int inst;
String hexdigits = "0123456789ABCDEF";

CodaModView parent;



CodaChannel(int type, CodaModView parent) {
   this.type = type;
   this.parent = parent;

   initList();

   setFixedCellHeight(11);
   setBorder(new EmptyBorder(0, 1, 0, 0));

   setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

   setOpaque(true);

   setDragEnabled(false);

   addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         int i = getSelectedIndex();
         parent.syncRows(i);

      }
   });

   addMouseListener(new MouseAdapter() {
   
     // Later tests override earlier ones: x up to 22 is the note column, 23–40 instrument, 41–62
     // volume, 63–71 effect, above 71 parameter. Drum channels skip instrument and volume, so a
     // click at x 50 on drums stays on the note column.
     public void mouseClicked(MouseEvent me) {
       editstate = EDIT_NOTES;
       if(me.getX()>22 && type!=DRUMS)
         editstate = EDIT_INST;
       if(me.getX()>40 && type!=DRUMS)
          editstate = EDIT_VOL;
       if(me.getX()>62)
           editstate = EDIT_FX;
       if(me.getX()>71)
           editstate = EDIT_PARAM;
       
       repaint();
     }
   });



   // Removes every key listener already on the list, so keystrokes reach only the editing handler
   // added below.
   KeyListener[] kla = getKeyListeners();
   for (int i = 0; i < kla.length; i++) {
      removeKeyListener(kla[i]);
   }


   addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
int sel = getSelectedIndex();

  char keyinput = (char)ke.getKeyCode();
  
  int keycode = ke.getKeyCode();
  
// Moving right past the parameter column hands focus to the next channel. On drums, the note
// column jumps to EDIT_VOL and the increment lands on EDIT_FX, skipping instrument and volume.
if(keycode == KeyEvent.VK_RIGHT)
{
  if(editstate==EDIT_NOTES && type == DRUMS) editstate = EDIT_VOL;
  
  if(editstate < EDIT_PARAM) editstate++;
  else parent.selectNextChannel(); 
}
if(keycode == KeyEvent.VK_LEFT)
{
  // On drums, the effect column drops to EDIT_INST and the decrement lands on the note column;
  // moving left of the note column hands focus to the previous channel.
  if(editstate==EDIT_FX && type == DRUMS) editstate = EDIT_INST;
  
  if(editstate > EDIT_NOTES) editstate--;
  else parent.selectPrevChannel(); 
}

  else if(keycode == KeyEvent.VK_DELETE)
  {
    int[] selections = getSelectedIndices();
    for(int ii=0; ii<selections.length; ii++)
      notedata[selections[ii]] = new Note();
  }
  else if (keycode == KeyEvent.VK_BACK_SPACE)
  {
    // Removes the selected interval, pulls later rows up and pads the end with blanks; with rows
    // 3–5 selected, rows 6–63 move to 3–60 and rows 61–63 are blanked.
    int afterSelection = Math.max(getLeadSelectionIndex(),getAnchorSelectionIndex())+1;
    int firstSelected = Math.min(getLeadSelectionIndex(),getAnchorSelectionIndex());
    int length = notedata.length-afterSelection;
    if(afterSelection<=notedata.length)
    {
      System.arraycopy(notedata,afterSelection,notedata,firstSelected,length);
      
      for(int ii=firstSelected+length;ii<notedata.length;ii++)
        notedata[ii] = new Note();
    }
  }
  else if (keycode == KeyEvent.VK_INSERT)
  {
    // Pushes rows down one from the selected row, dropping row 63; for row 10, rows 10–62 move to
    // 11–63 and row 10 is blanked.
    int slot = getSelectedIndex();
    int length = notedata.length-slot;
    System.arraycopy(notedata,slot,notedata,slot+1,length-1);
    
    notedata[slot] = new Note();
  }
  
  

// Letter and digit keys have key codes equal to their upper-case chars and digits; the numpad and
// function keys code as lower-case letters, so they are not taken as typed.
else  if (((Character.isUpperCase(keyinput)||Character.isDigit(keyinput))&&!ke.isControlDown()) || Character.isSpaceChar(keyinput))
{

 
  char upperkeyinput = Character.toUpperCase(keyinput);
    
  // Note.keys holds two piano-style keyboard rows; each group of 12 chars is one octave, so an
  // index minus 12 is the same key an octave lower. This lets shift map to the higher octave.
  if(ke.isShiftDown() && Note.keys.indexOf(upperkeyinput)>=0)
    upperkeyinput = Note.keys.charAt(Note.keys.indexOf(upperkeyinput)-12);
  
  // Only hex digits 0 to 5 are taken as instrument numbers; other keys leave it unchanged.
  if(editstate == EDIT_INST)
  {
    int index = hexdigits.indexOf(upperkeyinput);
    
    if(index>=0 && index<6)
      notedata[sel].inst = (byte)index;
  }
    

   else if(editstate == EDIT_FX)
    {
      // A new effect char reuses the most recent parameter, so it need not be typed again.
      notedata[sel].extra = upperkeyinput;
      notedata[sel].param = lastparam;
      
    }
    else if(editstate == EDIT_PARAM)
    {
      int index = hexdigits.indexOf(upperkeyinput);
      
      if(index>=0)
      {
        // Each hex digit shifts in from the right and the byte keeps the last two, so 0x1A
        // followed by F gives 0xAF.
        notedata[sel].param <<= 4;
        notedata[sel].param |=  index;
        
        lastparam = notedata[sel].param;
      }
    }
  else if(editstate == EDIT_VOL)
    {
      int index = hexdigits.indexOf(upperkeyinput);
      
      if(index>=0)
      {
        // A volume of 255 is cleared before shifting; the mask keeps two hex digits, so 0x0A
        // followed by 3 gives 0xA3.
        if(notedata[sel].vol == 255)
          notedata[sel].vol = 0;

        notedata[sel].vol <<= 4;
        notedata[sel].vol |=  index;
        
        notedata[sel].vol &= 0x00FF;
      }
    }
    

   else
   {
    // The selection then moves down a row, so a run of notes can be typed without arrow keys.
    notedata[sel].setValue(upperkeyinput);

    setSelectedIndex(sel+1);
   }
}


  

          
         repaint();
      }
   });
   
   
        
  setTransferHandler(new MyTransferHandler());
  
  setCellRenderer(new CodaCellRenderer());

}


void initList() {
   for (int i = 0; i < notedata.length; i++) {
      notedata[i] = new Note(' ');
   }
  updateList();
}

/**
 * setListData replaces the model and drops the selection, so the index is saved first and restored
 * after.
 */
void updateList() {
  int selected = getSelectedIndex();
  setListData(notedata);
  setSelectedIndex(selected);
}

void initParams() {
  freq = 0;
  vol = 32.0;
  freq_0 = 0;
  freq_1 = 0;
  
  phase = 0;
}
 

 /**
  * One component serves every cell: getListCellRendererComponent copies the row's strings and
  * selection flags into fields and returns itself, and paint draws from those fields.
  */
 class CodaCellRenderer extends Component implements ListCellRenderer {

  public CodaCellRenderer() {
  }

  public Component getListCellRendererComponent(
         JList list,
         Object value,            // value to display
         int index,               // cell index
         boolean isSelected,      // is the cell selected
         boolean cellHasFocus)    // the list and the cell have the focus
  {
    this.isSelected = isSelected;
    this.cellHasFocus = cellHasFocus;
    
    if(type == DRUMS)
      note = ((Note)value).getDrumName();
    else
      note = ((Note)value).getName();
      
    extra = ((Note)value).getExtra();
    param = ((Note)value).getParam();
    
    inst = ((Note)value).getInst();
    vol = ((Note)value).getVol();
    
    

    return this;
  }
  

  public void paint(Graphics g) {
    g.setFont(myFont);
    
    g.setColor(isSelected?Color.gray:bgCol);
    g.fillRect(0, 0, 93, 11);
    
    // The highlight appears only on the focused channel's selected row; its x ranges sit over the
    // text positions drawn below.
    if(isSelected && cellHasFocus)
    {
        g.setColor(Color.blue);
        
        switch(editstate)
        {
          case EDIT_NOTES: g.fillRect(0, 0, 21, 11); break;
          case EDIT_INST: g.fillRect(28, 0, 8, 11); break;
          case EDIT_VOL: g.fillRect(40, 0, 21, 11); break;
          case EDIT_FX: g.fillRect(64, 0, 8, 11); break;
          case EDIT_PARAM: g.fillRect(72, 0, 16, 11); break;
        }

        

        g.setColor(Color.white);
        g.drawRect(0, 0, 93, 10);
    }

    g.setColor(isSelected?Color.white:Color.green);
    g.drawString(note, 1, 9);
    
    g.setColor(isSelected?Color.white:instCol);
    g.drawString(inst, 29, 9);

    g.setColor(isSelected?Color.white:volCol);
    g.drawString(vol, 41, 9);
    
    g.setColor(isSelected?Color.white:fxCol);
    g.drawString(extra+param, 65, 9);

  }
 
    final Color bgCol = new Color(0, 20, 0);
    final Color instCol = new Color(122, 140, 60);
    final Color volCol = new Color(122, 180, 60);
    final Color fxCol = new Color(213, 255, 139);
 

  String note;
  String inst;
  String vol;
  String extra;
  String param;
  
  boolean isSelected;
  boolean cellHasFocus;

  final Dimension MySize = new Dimension(84, 11);
  public Dimension getPreferredSize() {
    
     return MySize;
  }

  
  final Font myFont = ProFont.getFont(10);

}

   class MyTransferHandler extends TransferHandler {
     

      /**
       * Clones the selected Notes into the clipboard all four channels share, so rows copied in
       * one channel can be pasted into another, and later edits leave the copy unchanged.
       */
      public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
         JList list = (JList)comp;

         System.out.println("copied");
         Object[] values = list.getSelectedValues();

         Note[] valuesCopy = new Note[values.length];

         for (int i = 0; i < values.length; i++) {
            Note value = (Note)values[i];
            valuesCopy[i] = value.clone();
         }

         parent.clipboard = valuesCopy;
      }

      /**
       * Overwrites rows from the selected one with clones, dropping any past row 63; pasting 5
       * rows at row 61 writes only rows 61–63. The Transferable is not read.
       */
      public boolean importData(JComponent comp, Transferable t) {
         CodaChannel list = (CodaChannel)comp;

         System.out.println("pasted");
         int index = list.getSelectedIndex();

         for (int i = 0; i < parent.clipboard.length; i++) {
            if (i + index < list.notedata.length)
               list.notedata[i + index] = parent.clipboard[i].clone();
         }
         list.updateList();

         return true;

      }

   }


public String toString() {
	StringBuffer sb = new StringBuffer(notedata.length*3);

	for (int i = 0; i < notedata.length; i++) {
      sb.append(notedata[i]);
   }

   return sb.toString();
}

/**
 * Writes column by column: all 64 note values, then instruments, volumes, effect chars and
 * parameters, one char each; a run such as AAAA then becomes AA+.
 */
public String exex_toString() {
     
   StringBuffer sb = new StringBuffer(notedata.length*5);
   
   for (int i = 0; i < notedata.length; i++) {
      sb.append(notedata[i].value);
   }
   for (int i = 0; i < notedata.length; i++) {
      sb.append((char)(notedata[i].inst & 0x00FF));

   }
   for (int i = 0; i < notedata.length; i++) {
     sb.append((char)(notedata[i].vol & 0x00FF));

   }
   for (int i = 0; i < notedata.length; i++) {
     sb.append(notedata[i].extra);
   }
   for (int i = 0; i < notedata.length; i++) {
     sb.append((char)(notedata[i].param & 0x00FF));
   }

   

  // collapse runs of a repeated char into two of it followed by '+'
  String disp = (""+sb).replaceAll("(.)\\1+", "$1$1+");
  System.out.println("$:"+disp);
  
   return disp;
}

/**
 * Each row is a flag char followed only by the fields its bits name, in this order: 0x01 value,
 * 0x02 volume, 0x04 effect, 0x08 parameter, 0x10 instrument. Flags 0x03 take two more chars, value
 * then volume; other fields keep the fresh Note's defaults.
 */
public void load(String data) {
   int i = 0;
   for (int c = 0; c < notedata.length; c++) {
     // each row starts with a flag char telling which fields follow
     char flags = data.charAt(i++);
     
     notedata[c] = new Note();
     
     if((flags&0x0001) != 0)
       notedata[c].value = data.charAt(i++);
       

     if((flags&0x0002) != 0)
       notedata[c].vol = data.charAt(i++);


     if((flags&0x0004) != 0)
       notedata[c].extra = data.charAt(i++);
     
     if((flags&0x0008) != 0)
	notedata[c].param = (byte)data.charAt(i++);
       
     if((flags&0x0010) != 0)
	notedata[c].inst = (byte)data.charAt(i++);
       
   }

   updateList();
}

}
