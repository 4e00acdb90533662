/*
 * Shows the four channels side by side in a scroll pane with a row-number header and keeps them on
 * one row. Any channel's selection change calls syncRows, which moves the others and scrolls so
 * the row sits nine rows below the top. The view also holds the shared clipboard, moves focus
 * between channels and joins or splits their strings.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class CodaModView extends JScrollPane {

   final JList rows = new CountList();
   final CodaChannel lead = new CodaChannel(CodaChannel.SAW,this);
   final CodaChannel harmony = new CodaChannel(CodaChannel.SAW,this);
   final CodaChannel bass = new CodaChannel(CodaChannel.SINE,this);
   final CodaChannel drums = new CodaChannel(CodaChannel.DRUMS,this);

   final JPanel view = new JPanel(new GridLayout(1, 4));

   final JViewport fviewport = viewport;


   CodaModView() {
      super(VERTICAL_SCROLLBAR_ALWAYS, HORIZONTAL_SCROLLBAR_NEVER);

      setOpaque(false);
      view.setOpaque(false);

      viewport.setScrollMode(JViewport.BLIT_SCROLL_MODE);

      viewport.setBackground(Color.black);

      // One scroll step is one 11-pixel row.
      getVerticalScrollBar().setUnitIncrement(11);

      setViewportView(view);
      setRowHeaderView(rows);

      view.add(lead);
      view.add(harmony);
      view.add(bass);
      view.add(drums);

      // After layout, selects row 0 everywhere; -99 is (0 - 9) * 11, the offset syncRows gives row
      // 0.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            syncRows(0);
            viewport.setViewPosition(new Point(0, -99));
         }
      });
   }

   int lastSelectRow = 0;
   final Point viewPoint = new Point(0, 0);

   /**
    * A repeat of the last requested row is skipped. invokeAndWait blocks until the work runs on
    * the event thread and cannot be called from that thread.
    */
   public void selectRow(final int row) {
      if (row == lastSelectRow)
         return;
      lastSelectRow = row;

      try {
         SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
               lead.setSelectedIndex(row);
               harmony.setSelectedIndex(row);
               bass.setSelectedIndex(row);
               drums.setSelectedIndex(row);

               viewPoint.y = (row - 9) * 11;

               fviewport.setViewPosition(viewPoint);
            }
         });
      } catch (Exception e) {
         e.printStackTrace(System.out);
      }
   }

   /**
    * The focused channel and channels already on the row are skipped; setSelectedIndex fires each
    * listener, which calls back here, so this check ends the chain. Row 20 gives viewPoint.y 121.
    */
   public void syncRows(int row) {
      if(!lead.hasFocus() && lead.getSelectedIndex()!=row)
         lead.setSelectedIndex(row);
      if(!harmony.hasFocus() && harmony.getSelectedIndex()!=row)
         harmony.setSelectedIndex(row);
      if(!bass.hasFocus() && bass.getSelectedIndex()!=row)
         bass.setSelectedIndex(row);
      if(!drums.hasFocus() && drums.getSelectedIndex()!=row)
         drums.setSelectedIndex(row);

      viewPoint.y = (row - 9) * 11;
      fviewport.setViewPosition(viewPoint);
   }



   
   /**
    * Labels 00–63 in decimal or 00–3F in hex, per Options.rowstyle; disabled, with the channels'
    * 11-pixel rows.
    */
   class CountList extends JList {       
      CountList()
      {
        setFont(ProFont.getFont(11));
        String[] rowCount = new String[64];
        
        if(Options.rowstyle==Options.ROWSTYLE_DEC)
        {
          for (byte i = 0; i < 64; i++) {
            rowCount[i] = "" + Character.forDigit(i / 10,10) + Character.forDigit(i % 10,10);
          }
        }
        else
        {
          for (byte i = 0; i < 64; i++) {
            rowCount[i] = "" + Character.forDigit(i / 16,16) + Character.forDigit(i % 16,16);
            rowCount[i]= rowCount[i].toUpperCase();
          }
        }
         
          setListData(rowCount);
          setBackground(Color.black);
          setForeground(Color.green);
          setEnabled(false);
          setFixedCellHeight(11);
       }
   }

   Note[] clipboard = new Note[0];

   public String getAllData() {
      return "" + lead+"!///////"+
             harmony+"!///////"+
             bass+"!///////"+
             drums;

   }

   /**
    * Loads only when the split gives exactly four parts; otherwise it changes nothing and returns
    * false.
    */
   public boolean loadAllData(String data) {
    System.out.println(data);
     
   String[] chans = data.split("!///////");
     
      if (chans.length==4)
      {
         lead.load(chans[0]);
         harmony.load(chans[1]);
         bass.load(chans[2]);
         drums.load(chans[3]);

         return true;
      }
      else
         return false;
   }


   
   /**
    * Cycles lead, harmony, bass, drums, lead, starting the new channel at its note column.
    */
   public void selectNextChannel()
   {
     if(lead.hasFocus())
     {
       harmony.requestFocusInWindow();
       harmony.editstate = CodaChannel.EDIT_NOTES;
     }
     if(harmony.hasFocus())
     {
       bass.requestFocusInWindow();
       bass.editstate = CodaChannel.EDIT_NOTES;
     }
     if(bass.hasFocus())
     {
       drums.requestFocusInWindow();
       drums.editstate = CodaChannel.EDIT_NOTES;
     }

     if(drums.hasFocus())
     {
       lead.requestFocusInWindow();
       lead.editstate = CodaChannel.EDIT_NOTES;
     }
     
   }
   
   /**
    * The new channel starts at its parameter column, so moving left continues from the rightmost
    * column.
    */
   public void selectPrevChannel()
   {
     if(lead.hasFocus())
     {
       drums.requestFocusInWindow();
       drums.editstate = CodaChannel.EDIT_PARAM;
     }
     if(harmony.hasFocus())
     {
       lead.requestFocusInWindow();
       lead.editstate = CodaChannel.EDIT_PARAM;
     }
     
     if(bass.hasFocus())
     {
       harmony.requestFocusInWindow();
       harmony.editstate = CodaChannel.EDIT_PARAM;
     }

     if(drums.hasFocus())
     {
       bass.requestFocusInWindow();
       bass.editstate = CodaChannel.EDIT_PARAM;
     }
   }
   
}
