/*
 * Plays back recorded node positions and pathloss values as EMANE events from a Swing window. Menu
 * actions pick files and start reader threads. Each reader parses its file line by line into
 * _totalList, one EventData per time step; the position and pathloss readers merge into the same
 * index while holding a lock on that list. The Play button starts GenerateEmaneEventsThread, which
 * walks _totalList at a rate set by the speed slider and skip field and sends location and
 * pathloss calls to _eegen, limited to the ticked checkbox groups when any is ticked. Every thread
 * reports progress by adding strings to _queue, which LoggingMsgThread drains into the status
 * area, and pause and stop work through flags that playback polls between steps.
 */
package us.quadenia.anglova;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

import us.quadenia.emane.EMANEEventGenerator;

/**
 * Builds the frame, the event generator and the node-selection table in its constructor; nothing
 * is read or sent until the user acts in the window.
 */
public class AnglovaMultipleFilesScenario 
{

 /**
  * Location of one node at one time step; nemId comes from the Node_IDs header of the position
  * file, matched to pairs in header order.
  */
 class Position 
 {
   double latitude;
   double longitude; 
   int nemId;
 }
 
 
 public double _latitude;
 public double _longitude;
 
 /**
  * Receives every location and pathloss call made during playback; it is created and initialized
  * once in the constructor, before any file can be loaded.
  */
 public EMANEEventGenerator _eegen;

 /**
  * Side length of each pathloss matrix, with row and column 0 left unused so nodes index from 1.
  * The main pathloss reader resets both to its id count plus one; the add reader and playback use
  * whatever value is current, 160 until then.
  */
 int _dimension1 = 160;
 int _dimension2 = 160;
 
 
 /**
  * One playback step. A position load fills positionList and a pathloss load fills pathlossArray
  * at the same index; either stays null when that file type was not loaded, and playback skips a
  * null part.
  */
 class EventData
 {
   ArrayList<Position> positionList;
   float[][] pathlossArray;
 }
 
 // Main constructor of the class 
 public AnglovaMultipleFilesScenario ()
 {
   // The frame is built first because its setup creates _queue and starts the logging thread,
   // which the readers and playback need for their messages.
   _totalList = new ArrayList<EventData>();
   
   _scenarioFrame = new AnglovaMultipleFilesScenarioFrame ();
   _scenarioFrame.setVisible (true);
   
   _eegen = new EMANEEventGenerator();
   // Initialized before the user can press Play, since playback calls _eegen directly on every
   // step.
   _eegen.init();
   
   // _dimension2 is the maximum number of NEMs
   _totalNodesArray = new Boolean[160];
   //initialize nodes array
   for(int i = 0; i < 160; i++)
   {
     // Each slot is set explicitly because the array holds Boolean objects that start as null, and
     // the checks in checkBoxesSelected and playback unbox them; false everywhere means no group
     // is selected.
     _totalNodesArray[i] = false;
   }
   
 }
 
 /**
  * Written by the button handlers on the Swing thread and read by the playback thread at the top
  * of each step and in its pause wait.
  */
 protected boolean      _isThreadPause = false;
 protected boolean      _isThreadStop = false;
 /**
  * Set by checkBoxesSelected just before playback starts; false means every node and pair is sent
  * regardless of _totalNodesArray.
  */
 protected boolean      _isCheckBoxesSelected = false;
 
 /**
  * Indexed by time step; the reader threads create and update entries inside synchronized blocks
  * on this list.
  */
 public ArrayList<EventData> _totalList;
 // number of nodes here is for the moment, fixed
 protected Boolean[] _totalNodesArray;
 
 protected JTextArea _statusArea;
 private JProgressBar _progressBar;
 /**
  * Shows the index of the last step sent; playback clears it when it stops on request.
  */
 protected JTextField _eventDataArea;
 /**
  * Number of entries to advance per played step; an empty field means 1.
  */
 protected JTextField _skipDataArea;
 
 //COMPANIES CHECKBOX
 protected JCheckBox _comp1CB;
 protected JCheckBox _comp2CB;
 protected JCheckBox _comp3CB;
 protected JCheckBox _comp4CB;
 protected JCheckBox _commCB;
 protected JCheckBox _supp1CB;
 protected JCheckBox _supp2CB;
 
 protected JButton _playButton;
 protected JButton _pauseButton;
 protected JButton _stopButton;
 
 protected JSlider _slider;
 
 protected int clicks = 0; //track number of clicks (pauses/resumes)
 
 protected Hashtable _labelTable;
 
 /** Buffer used for displaying text in the sim status window. */
 protected StringBuffer _statusStr = new StringBuffer();
  
 /** Path to the configuration files on disk. */
 public String _configPath = ".";

 /** Main window of program. */
 protected AnglovaMultipleFilesScenarioFrame _scenarioFrame;
 
 /** String messages for status area. */
 protected LinkedBlockingQueue <String> _queue;
 
 protected LoggingMsgThread _loggingThread;
 
 protected GenerateEmaneEventsThread _geeThread;
 
 protected ReadPositionFileThread _readPositionFileThread;
 protected ReadPathlossFileThread _readPathlossFileThread;
 
 protected ReadPositionAddFileThread _readPositionAddFileThread;
 protected ReadPathlossAddFileThread _readPathlossAddFileThread;
 
 /**
  * Speed factor from getRealSliderValue; it stays 0 until the slider is moved after startup, and
  * playback then keeps its 1000 ms default interval.
  */
 protected double _speedFromSlider;
 
 // Read Position Filename thread class
 public class ReadPositionFileThread implements Runnable
 {
   protected String _filename; 

   /**
    * Create Read Position Filename thread.
    */
   public ReadPositionFileThread (String filename)
   {
     _filename = filename;
   }

   /**
    * Put the thread to work: it reads the filename values
    * and pass them to the scenario class to create Position EMANE events.
    */
   public void run ()
   {
     String strLine = "";
     
     try
     {
       System.out.println ("----_filename: " + _filename);
       // Open the file
       FileInputStream fstream = new FileInputStream (_filename);

       BufferedReader br = new BufferedReader (new InputStreamReader (fstream));
       
       _queue.add ("\nLoading Positions.....\n");
       // time counts data lines and is the _totalList index where each line is stored.
       int time = 0;
       int lineNum = 1;
       int numNodes = 0;
       String[] idsArray = null;
       while ((strLine = br.readLine ()) != null) 
       {  
         //DESCRIPTIVE FILE:
         
         if (lineNum == 8)
         {
           String[] nodeArray = strLine.trim().split("Node_IDs =");
           //FOR THE MOMENT, TAKE NODE IDS but should tell us the number of nodes
           idsArray = nodeArray[1].split("\\s*,\\s*");
           System.out.println("----idsArray: " + idsArray.length);
         }
         
         if (lineNum == 9)
         {
           // Both header values are only split on the equals sign here; a line without one throws
           // and ends the read.
           String[] startTimeArray = strLine.trim().split("=");
           String startTime = startTimeArray[1];
         }
         if (lineNum == 10)
         {
           String[] timeIncrArray = strLine.trim().split("=");
           String timeIncr = timeIncrArray[1];
         }
         
         // Event data:
         
         if (lineNum >= 12)
         {
           // Leading whitespace on a data line gives an empty first token, which
           // Double.parseDouble rejects, ending the read through the catch.
           String[] lineArray = strLine.split("\\s+");
        
           ArrayList<Position> positionList = new ArrayList<Position>(); 
           for (int j = 0; j < idsArray.length; j++)
           {  
             for (int i = 0; i < lineArray.length; i=i+2)
             {
               double lat = Double.parseDouble(lineArray[i]);
               double lng = Double.parseDouble(lineArray[i+1]);
                  
               Position position = new Position();
               position.latitude = lat;
               position.longitude = lng;
               String idStr = idsArray[j++].trim(); 
               position.nemId = Integer.parseInt(idStr);
                  
               positionList.add(position);
             }
           }
         
           // If the list is empty, add an EventData entry with this position list
           synchronized (_totalList) {
           // Both of the first two branches append, which places the entry at index time only
           // while the list size equals time. The lock keeps a pathloss reader running at the same
           // moment from adding or changing entries in between.
           if (_totalList.isEmpty())
           {
             EventData evdata = new EventData();
             evdata.positionList = positionList;
             _totalList.add(evdata);
           }
           // If there are not enough entries in the list for this time, create a new entry   
           else if (_totalList.size() <= time )
           {
             EventData evdata = new EventData();
             evdata.positionList = positionList;
             _totalList.add(evdata);
           }
           // if there is an event data entry in the list for this time replace the value
           else
           {
             // An entry already made for this step, for example by a pathloss load, keeps its
             // pathlossArray and gets this positionList in place of any earlier one.
             EventData edata = _totalList.get(time);
             edata.positionList = positionList;
           } 
           }
           time ++;
           // numNodes ends as the header id count, which is reported below; it stays 0 for a file
           // with no data lines.
           numNodes = idsArray.length;
         }
         lineNum++;
       } 
       _queue.add ("Total number of nodes: " + numNodes);
       _queue.add ("Total Number of Entries: " + time + "\n");
       // A finished read leaves the bar full; the opening method set it to indeterminate just
       // before starting this thread.
       _progressBar.setIndeterminate (false);
       _progressBar.setValue (100);
     }
     catch (Exception exc)
     {
       exc.printStackTrace ();
       // Any parse or I/O failure ends the read here, and the entries already stored for earlier
       // lines stay in _totalList.
       _queue.add ("*File Reading Error. Might be a wrong file*");
       _progressBar.setIndeterminate (false);
       _progressBar.setValue (0);
       System.out.println ("File Reading Error. Might be a wrong file");
     }
   }
 }
 
 // Read Position Additional Filename thread class
 public class ReadPositionAddFileThread implements Runnable
 {
   protected String _filename; 

   /**
    * Create Read Position Additional Filename thread.
    */
   public ReadPositionAddFileThread (String filename)
   {
     _filename = filename;
   }

   /**
    * Put the thread to work: it reads the filename values
    * and pass them to the scenario class to create Position EMANE events.
    */
   public void run ()
   {
     // Same header layout as the main position file, but each data line adds its positions to the
     // entry already at that step instead of replacing them.
     String strLine = "";
     
     try
     {
       System.out.println ("----_filename: " + _filename);
       // Open the file
       FileInputStream fstream = new FileInputStream (_filename);

       BufferedReader br = new BufferedReader (new InputStreamReader (fstream));
       
       _queue.add ("\nLoading Positions.....\n");
       int time = 0;
       int lineNum = 1;
       int numNodes = 0;
       String[] idsArray = null;
       while ((strLine = br.readLine ()) != null) 
       {  
         //DESCRIPTIVE FILE:
         
         if (lineNum == 8)
         {
           String[] nodeArray = strLine.trim().split("Node_IDs =");
           //FOR THE MOMENT, TAKE NODE IDS but should tell us the number of nodes
           idsArray = nodeArray[1].split("\\s*,\\s*");
           System.out.println("----idsArray: " + idsArray.length);
         }
         
         if (lineNum == 9)
         {
           String[] startTimeArray = strLine.trim().split("=");
           String startTime = startTimeArray[1];
         }
         if (lineNum == 10)
         {
           String[] timeIncrArray = strLine.trim().split("=");
           String timeIncr = timeIncrArray[1];
         }
         
         // Event data:
         
         if (lineNum >= 12)
         {
            
           EventData evdata = null;
       
           synchronized (_totalList) {
           // An existing entry is reused. Otherwise a new one with an empty list is appended,
           // which lands at index time only while the list size equals time.
           if (_totalList.size() > time )
           {          
             // get the list for this time
             evdata = _totalList.get(time);
           }
           // if there is no event data entry in the list for this time, create one
           // Note that an existing entry is expected to already have a positionList
           if (evdata == null)
           {
             evdata = new EventData();
             evdata.positionList = new ArrayList<Position>();
             _totalList.add(evdata);     
           }
           }
           
           // An entry made by a pathloss-only load has a null positionList, so the add below
           // throws into the catch and ends the read.
           ArrayList<Position> positionList = evdata.positionList;
           
           String[] lineArray = strLine.split("\\s+");
           
           // Pairs are matched to ids the same way as in ReadPositionFileThread. The new positions
           // follow those already in the list, so playback's checkbox filter, which goes by list
           // position, gives them the slots after the first file's nodes.
           for (int j = 0; j < idsArray.length; j++)
           {  
             for (int i = 0; i < lineArray.length; i=i+2)
             {
               double lat = Double.parseDouble(lineArray[i]);
               double lng = Double.parseDouble(lineArray[i+1]);
               Position position = new Position();
               position.latitude = lat;
               position.longitude = lng;
               String idStr = idsArray[j++].trim(); 
               position.nemId = Integer.parseInt(idStr);
               positionList.add(position);
             }
           }
           time ++;
           numNodes = idsArray.length;
         }
         lineNum++;
       } 
       _queue.add ("Total number of nodes: " + numNodes);
       _queue.add ("Total Number of Entries: " + time + "\n");
       _progressBar.setIndeterminate (false);
       _progressBar.setValue (100);
     }
     catch (Exception exc)
     {
       exc.printStackTrace ();
       _queue.add ("*File Reading Error. Might be a wrong file*");
       _progressBar.setIndeterminate (false);
       _progressBar.setValue (0);
       System.out.println ("File Reading Error. Might be a wrong file");
     }
     
     // for checking the information in the _totalList:
     for ( int i = 0; i < _totalList.size(); i++)
     {
       EventData evtdata = _totalList.get(i);
       ArrayList<Position> posList = evtdata.positionList;
       for (Position pos : posList)
       {
         System.out.println("pos nemId: " + pos.nemId); 
       }
     }  
   }
 }
 

 // Read Pathloss Filename thread class
 public class ReadPathlossFileThread implements Runnable
 {
   protected String _filename; 

   /**
    * Create Read Pathloss Filename thread.
    * @param filename the filename to read values from
    */
   public ReadPathlossFileThread (String filename)
   {
     _filename = filename;
   }

   /**
    * Put the thread to work: it reads the filename values
    * and pass them to the scenario class to create Pathloss EMANE events.
    */
   public void run ()
   {
     try 
     {
       int firstLine = 0; // 0 = No ; 1 = Yes 
       FileReader fileReader = new FileReader (_filename);
       BufferedReader br = new BufferedReader (fileReader);
       _queue.add ("\nLoading Pathloss.....\n");
       int time = 0;
       // lineNum counts data lines for the periodic status message, while number is the physical
       // line number used for the header checks.
       int lineNum = 0;
       String line = "";
       int number = 1; //line number
       String[] nodeArray;
       String[] idsArray = null;
       
       while ((line = br.readLine ()) != null) 
       { 
         if (number == 7) 
         {
           if (line.contains("[Header]") == true)
           {
             _progressBar.setIndeterminate (false);
             _progressBar.setValue (0);
             _queue.add ("*File Reading Error. Might be a wrong file*");
             break;
           }
         }

         if (number == 15)
         {
           nodeArray = line.trim().split("Node_IDs =");
           
           idsArray = nodeArray[1].split("\\s*,\\s*");
          
           // The size is the id count plus one, so node k uses row and column k; for example, 158
           // ids give 159 x 159 matrices. Nodes are numbered by their place in the header, not by
           // the id text. These shared fields also size the add reader and the playback loops.
           _dimension1 = idsArray.length + 1;
           _dimension2 = idsArray.length + 1;
         }
         
         if (number == 16)
         {
           String[] startTimeArray = line.trim().split("="); 
           String startTime = startTimeArray[1];
         }
         if (number == 17)
         {
           String[] timeIncrArray = line.trim().split("=");
           String timeIncr = timeIncrArray[1];
         }
         
         // Event data:
         
         if (number >= 21)
         {
           
           // Each line gets a new matrix, so no two steps share an array; cells without a value
           // stay 0.
           float plArray[][] = new float [_dimension1][_dimension2];
           
           Scanner sc = new Scanner(line); 
           
           try 
           {
             // Values fill the upper triangle row by row and are mirrored. For 3 nodes the first
             // three floats go to (1,2), (1,3) and (2,3) and their mirror cells, so n nodes need
             // n(n-1)/2 values per line. Missing values leave cells at 0, and extra tokens are
             // ignored.
             if (idsArray.length > 0)
             {
               for (int i = 1; i < _dimension1; i++ )
               {
                 for (int j = i+1; j < _dimension2; j++ ) 
                 {
                   if (sc.hasNextFloat())
                   {
                     plArray[i][j] = sc.nextFloat();
                     plArray[j][i] = plArray[i][j];
                   }
                 }
               }    
             }
             sc.close();
                  
             if (lineNum % 100 == 0 && lineNum != 0)
             {
               _queue.add("Line Read: " + lineNum);
             }

             synchronized (_totalList) {
             // Same merge as in the position reader: append when the list has no entry for this
             // step; otherwise set pathlossArray on the existing entry and keep its positions.
             if (_totalList.isEmpty())
             {
               EventData evdata = new EventData();
               evdata.pathlossArray = plArray;
               _totalList.add(evdata);
             }
             else if (_totalList.size() <= time )
             {
               EventData evdata = new EventData();
               evdata.pathlossArray = plArray;
               _totalList.add(evdata);
             }
             else
             {
               EventData edata = _totalList.get(time);
               edata.pathlossArray = plArray;
             } 
             }
             time++;
             lineNum++;
           }
           catch (NoSuchElementException elementEx)
           {
             // A NoSuchElementException skips this line without advancing time, so later lines
             // move up one step.
             _queue.add (_statusStr.append ("\"File Reading Error found\"\n").toString ());
           }
         }
         number++;
       } // end while
      
       _queue.add("Line Read: " + lineNum);
       _queue.add("Number of Entries: " + time);
       _progressBar.setIndeterminate (false);
       if (firstLine == 0)
       {
         _progressBar.setValue (0);
       }
       else
       {
         _progressBar.setValue (100);
       }
       br.close ();
     }
     catch (Exception e)
     {
       e.printStackTrace ();
       _queue.add ("*File Reading Error. Might be a wrong file*");
       System.out.println ("File Reading Error. Might be a wrong file");
       _progressBar.setIndeterminate (false);
       _progressBar.setValue (0);
     }
   }
 }
 
 // Read Pathloss Additional Filename thread class
 public class ReadPathlossAddFileThread implements Runnable
 {
   protected String _filename; 

   /**
    * Create Read Pathloss Additional Filename thread.
    * @param filename the filename to read values from
    */
   public ReadPathlossAddFileThread (String filename)
   {
     _filename = filename;
   }

   /**
    * Put the thread to work: it reads the filename values
    * and pass them to the scenario class to create Pathloss EMANE events.
    */
   public void run ()
   {
     try 
     {
       int firstLine = 0; // 0 = No ; 1 = Yes 
       FileReader fileReader = new FileReader (_filename);

       BufferedReader br = new BufferedReader (fileReader);

       _queue.add ("\nLoading Add Pathloss.....\n");
       
       int time = 0;
       int lineNum = 0;
       String line = "";
       int number = 1; //line number
       String[] nodeArray;
       String[] idsArray = null;
        
       while ((line = br.readLine ()) != null) 
       { 
         if (number == 7) 
         {
           if (line.contains("[Header]") == true)
           {
             _progressBar.setIndeterminate (false);
             _progressBar.setValue (0);
             _queue.add ("*File Reading Error. Might be a wrong file*");
             break;
           }
         }

         if (number == 15)
         { 
           nodeArray = line.trim().split("Node_IDs =");
           
           idsArray = nodeArray[1].split("\\s*,\\s*");

         }
         
         if (number == 16)
         {
           String[] startTimeArray = line.trim().split("="); 
           String startTime = startTimeArray[1];
         }
         if (number == 17)
         {
           String[] timeIncrArray = line.trim().split("=");
           String timeIncr = timeIncrArray[1];
         }
         
         // Event data:
         
         if (number >= 21)
         {
           EventData evdata = null;
       
           synchronized (_totalList) {
           // The step's existing entry is reused; a new entry gets a zeroed matrix of the current
           // size.
           if (_totalList.size() > time )
           {          
             // get the list for this time
             evdata = _totalList.get(time);
           }
           // if there is no event data entry in the list for this time, create one
           // Note that an existing entry is expected to already have a pathlossArray
           if (evdata == null)
           {
             evdata = new EventData();
             evdata.pathlossArray = new float [_dimension1][_dimension2];
             _totalList.add(evdata);     
           }
           }
           
           // An entry made by a position-only load has no matrix, so the writes below throw and
           // the outer catch ends the read.
           float[][] plArray = evdata.pathlossArray;
           
           Scanner sc = new Scanner(line); 
           
           try 
           {
             // Columns start at 158. With the default size of 160, each row from 1 up takes at
             // most two values, for columns 158 and 159, read in the order (1,158), (1,159),
             // (2,158) and on, and each is mirrored into rows 158 and 159. With a size of 158 or
             // less, the inner loop does not run and nothing is stored.
             for (int i = 1; i < _dimension1; i++ )
             {
               for (int j = 158; j < _dimension2; j++ ) 
               {
                 System.out.println("*****i: " + i);
                 System.out.println("*****Add--j:" + j);
                 if (sc.hasNextFloat())
                 {
                   plArray[i][j] = sc.nextFloat();
                   plArray[j][i] = plArray[i][j];
                 }
               }
             }    
       
             sc.close();
            
             if (lineNum % 100 == 0 && lineNum != 0)
             {
               _queue.add("Line Read: " + lineNum);
             }

             // Each step's matrix is changed in place, so, unlike in the main reader, nothing has
             // to be stored back into _totalList.
             time++;
             lineNum++;
           }
           catch (NoSuchElementException elementEx)
           {
             _queue.add (_statusStr.append ("\"File Reading Error found\"\n").toString ());
           }
         }
         number++;
       } // end while
      
       _queue.add("Line Read: " + lineNum);
       _queue.add("Number of Entries: " + time);
       _progressBar.setIndeterminate (false);
       if (firstLine == 0)
       {
         _progressBar.setValue (0);
       }
       else
       {
         _progressBar.setValue (100);
       }
       br.close ();
     }
     catch (Exception e)
     {
       e.printStackTrace ();
       _queue.add ("*File Reading Error. Might be a wrong file*");
       System.out.println ("File Reading Error. Might be a wrong file");
       _progressBar.setIndeterminate (false);
       _progressBar.setValue (0);
     }
   }
 }
 
 
 
 /**
  * Returns true when there are more than 4 characters after the first dot: 45.12345 has 5 and
  * gives true, while 45.1234 gives false. A value with no dot makes decNumLatArray[1] throw
  * ArrayIndexOutOfBoundsException.
  */
 protected boolean checkForNumberDecimals (String valueStr) 
 {
   // FIX THIS: Only 4 decimals
   boolean isCorrectNumDecimals = false;
   String[] decNumLatArray = valueStr.split("\\.");
   int decNumLat = decNumLatArray[1].length();
   if (decNumLat > 4) 
   {
     isCorrectNumDecimals = true;
   }
   return isCorrectNumDecimals;
 }
 

 /**
  * This is a nice demo program that displays a gui, and waits for the user to
  * tweak things and then click the close button.
  * @param args unused
  */
 public static void main (String[] args)
 {
   // All work starts in the constructor, which shows the frame and starts the logging thread; this
   // method returns right after.
   new AnglovaMultipleFilesScenario();
 }
 
 
 
 public class LoggingMsgThread implements Runnable
 {

   protected JTextArea _logTextArea;
   
   public LoggingMsgThread (JTextArea logTextArea)
   {
     _logTextArea = logTextArea;
   }
   
   /**
    * Constant thread to write strings on the frame logMessageArea.
    */
   public void run ()
   {
     
       // The outer loop restarts the inner one after an interrupt, so this thread does not end on
       // its own.
       while (true)
       {
         try
         {
           while (true)
           {
             // A timeout of Long.MAX_VALUE days makes poll wait until a message arrives; the null
             // check covers the timeout case.
             String str = _queue.poll (Long.MAX_VALUE, TimeUnit.DAYS);
             if (str == null)
             {
               continue;
             }
             
             // Each message is appended to _statusStr and the whole buffer is written back, so the
             // area shows the full history.
             _logTextArea.setText(_statusStr.append(str + "\n").toString());
             
             int position = 0;
             try
             {
               // Moves the caret to the start of the last line so the scroll pane follows new
               // text; _statusArea is the same area that initComponents passes to this thread.
               position = _statusArea.getLineStartOffset(_statusArea.getLineCount () - 1);
               _statusArea.setCaretPosition(position);
             }
             catch (BadLocationException blex)
             {
               blex.printStackTrace(); 
             }
           }
         }
         catch (InterruptedException ex)
         {
           System.err.println (ex.getMessage ());
         }
       }
     }
   }
 



 /**
  * Main window of the scenario.
  */
 protected class AnglovaMultipleFilesScenarioFrame extends JFrame
 {
   public AnglovaMultipleFilesScenarioFrame ()
   {      
     initComponents ();
   }
  
   /**
    * Initialize all the components on the form for the scenario.
    */
   protected void initComponents ()
   {
     setTitle ("Anglova Scenario");
     setMinimumSize (new Dimension (700, 600));
     Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize();
     // Centers the 700 x 600 window; on a 1920 x 1080 screen it opens at x 610, y 240.
     setBounds ((screenSize.width - 700) / 2, (screenSize.height - 600) / 2, 700, 600);
     
     setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
     
     final JMenuBar jmbMain = new JMenuBar ();
     jmbMain.setBackground(new Color (191, 209, 229));
     final JMenu jmFile = new JMenu ("File");
     
     jmbMain.add (jmFile);
     setJMenuBar (jmbMain);
     
     final JMenuItem jmiLoadPathloss = new JMenuItem ("Load Pathloss...");
     jmFile.add (jmiLoadPathloss);
     
     final JSeparator js = new JSeparator ();
     // A component has only one parent, so each later add of js moves this one separator to the
     // end of the menu; after the last move it sits just above Exit.
     jmFile.add (js);
     
     final JMenuItem jmiLoadAddPathloss = new JMenuItem ("Load Add Pathloss...");
     jmFile.add (jmiLoadAddPathloss);
     
     jmFile.add (js);
     // The add items stay disabled until the matching main load item is chosen, because the add
     // readers merge into steps that already exist.
     jmiLoadAddPathloss.setEnabled (false);
     
     final JMenuItem jmiPosition = new JMenuItem ("Load Position...");
     jmFile.add (jmiPosition);
     
     jmFile.add (js);
     
     final JMenuItem jmiAddPosition = new JMenuItem ("Load Add Position...");
     jmFile.add (jmiAddPosition);
     
     jmFile.add (js);
     jmiAddPosition.setEnabled (false);
     
     final JMenuItem jmiExit = new JMenuItem ("Exit");
     jmFile.add (jmiExit);
     
     jmiLoadPathloss.addActionListener (new ActionListener ()
     {
       public void actionPerformed (ActionEvent e)
       {
         _queue.add ("Loading Pathloss File ...");
         // The add item is enabled before the dialog opens, so a canceled choice also unlocks it.
         // openPathlossFile returns once the reader thread has started, not when reading ends, so
         // Play is enabled while loading may still be running.
         jmiLoadAddPathloss.setEnabled (true);
         _comp1CB.setEnabled (true);
         _comp2CB.setEnabled (true);
         _comp3CB.setEnabled (true);
         _comp4CB.setEnabled (true);
         _commCB.setEnabled (true);
         _supp1CB.setEnabled (true);
         _supp2CB.setEnabled (true);
         openPathlossFile ();
         //Enable play and pause buttons
         _playButton.setEnabled (true);
         _pauseButton.setEnabled (true);
       }
     });
     
     jmiLoadAddPathloss.addActionListener (new ActionListener ()
     {
       public void actionPerformed (ActionEvent e)
       {
         // Disabled first, so each choice of the main load allows one add load.
         jmiLoadAddPathloss.setEnabled (false);
         _queue.add ("Loading Add Pathloss File ...");
         _comp1CB.setEnabled (true);
         _comp2CB.setEnabled (true);
         _comp3CB.setEnabled (true);
         _comp4CB.setEnabled (true);
         _commCB.setEnabled (true);
         _supp1CB.setEnabled (true);
         _supp2CB.setEnabled (true);
         openPathlossAddFile ();
         
         _playButton.setEnabled (true);
         _pauseButton.setEnabled (true);
       }
     });
     
     jmiPosition.addActionListener (new ActionListener ()
     {
       public void actionPerformed (ActionEvent e)
       {
         _queue.add ("Loading Position File ...");
         jmiAddPosition.setEnabled (true);
         //Enable play and pause buttons
         _playButton.setEnabled (true);
         _pauseButton.setEnabled (true);
         
         _comp1CB.setEnabled (true);
         _comp2CB.setEnabled (true);
         _comp3CB.setEnabled (true);
         _comp4CB.setEnabled (true);
         _commCB.setEnabled (true);
         _supp1CB.setEnabled (true);
         _supp2CB.setEnabled (true);
         
         openPositionFile ();
         
         _playButton.setEnabled (true);
         _pauseButton.setEnabled (true);
       }
     });
     
     jmiAddPosition.addActionListener (new ActionListener ()
     {
       public void actionPerformed (ActionEvent e)
       {
         _queue.add ("Loading Add Position File ...");
         jmiAddPosition.setEnabled (false);
         _playButton.setEnabled (true);
         _pauseButton.setEnabled (true);
         
         _comp1CB.setEnabled (true);
         _comp2CB.setEnabled (true);
         _comp3CB.setEnabled (true);
         _comp4CB.setEnabled (true);
         _commCB.setEnabled (true);
         _supp1CB.setEnabled (true);
         _supp2CB.setEnabled (true);
         
         openPositionAddFile ();
         
         _playButton.setEnabled (true);
         _pauseButton.setEnabled (true);
       }
     
     });
     
     jmiExit.addActionListener (new ActionListener ()
     {
       public void actionPerformed (ActionEvent e)
       {
         dispose ();
         // Exits with status 1, the same as closing the window.
         System.exit (1);
       }
     });
     
     Box mainPanel = Box.createHorizontalBox ();
     add (mainPanel);
     
     JPanel leftPanel = new JPanel (new GridBagLayout ());
     mainPanel.add (leftPanel);
     
     JPanel rightPanel = new JPanel (new GridBagLayout ());
     mainPanel.add (rightPanel);
     
     //here starts the Up panel with Companies/Supports checkboxes
     GridLayout gl = new GridLayout (7, 1);
     
     // Seven rows, one per group checkbox, spaced 30 pixels apart.
     JPanel upPanel = new JPanel (gl);
     gl.setVgap (30);
     
     rightPanel.add (upPanel);
     _comp1CB = new JCheckBox ("Company1");
     _comp1CB.setEnabled (true);
     _comp1CB.setSelected (false);
     
     _comp2CB = new JCheckBox ("Company2");
     _comp2CB.setEnabled (true);
     _comp2CB.setSelected (false);
     
     _comp3CB = new JCheckBox ("Company3");
     _comp3CB.setEnabled (true);
     _comp3CB.setSelected (false);
     
     _comp4CB = new JCheckBox ("Company4");
     _comp4CB.setEnabled (true);
     _comp4CB.setSelected (false);
     
     _commCB = new JCheckBox ("Command and Artillery");
     _commCB.setEnabled (true);
     _commCB.setSelected (false);
     
     _supp1CB = new JCheckBox ("Support1");
     _supp1CB.setEnabled (true);
     _supp1CB.setSelected (false);
     
     _supp2CB = new JCheckBox ("Support2");
     _supp2CB.setEnabled (true);
     _supp2CB.setSelected (false);
     
     upPanel.add (_comp1CB);
     upPanel.add (_comp2CB);
     upPanel.add (_comp3CB);
     upPanel.add (_comp4CB);
     upPanel.add (_commCB);
     upPanel.add (_supp1CB);
     upPanel.add (_supp2CB);
     
     upPanel.setBorder (BorderFactory.createEmptyBorder (20, 5, 10, 5));
     
     //Listen for checkBoxes (Company/Command/Support)
     ItemListener itemListener = new ItemListener ()
     {
       public void itemStateChanged (ItemEvent e)
       {
         // Each box maps to a fixed range of node slots in _totalNodesArray. The ranges do not
         // overlap, so ticking or unticking one box never changes another box's slots. Slot 0 and
         // slots 158 and 159 are never set here.
         Object source = e.getItemSelectable ();
         
         if (source == _comp1CB)
         {
           // selected
           if (_comp1CB.isSelected())
           {
             // Each company covers 24 slots: 1-24, 25-48, 49-72 and 73-96; Command and Artillery
             // covers 97-118.
             for (int i = 1; i <= 24; i++)
             {
               _totalNodesArray[i] = true;
             }
           }
           // not selected
           else
           {
             for (int i = 1; i <= 24; i++)
             {
               _totalNodesArray[i] = false;
             }
           }
         }
         if (source == _comp2CB)
         {
           // selected
           if (_comp2CB.isSelected())
           {
             for (int i = 25; i <= 48; i++)
             {
               _totalNodesArray[i] = true;
             }
           }
           // not selected
           else
           {
             for (int i = 25; i <= 48; i++)
             {
               _totalNodesArray[i] = false;
             }
           }   
         }
         if (source == _comp3CB)
         {
           // selected
           if (_comp3CB.isSelected())
           {
             for (int i = 49; i <= 72; i++)
             {
               _totalNodesArray[i] = true;
             }
           }
           // not selected
           else
           {
             for (int i = 49; i <= 72; i++)
             {
               _totalNodesArray[i] = false;
             }
           }   
         }
         if (source == _comp4CB)
         {
           // selected
           if (_comp4CB.isSelected())
           {
             for (int i = 73; i <= 96; i++)
             {
               _totalNodesArray[i] = true;
             }
           }
           // not selected
           else
           {
             for (int i = 73; i <= 96; i++)
             {
               _totalNodesArray[i] = false;
             }
           }   
         }
         if (source == _commCB)
         {
           // selected
           if (_commCB.isSelected())
           {
             for (int i = 97; i <= 118; i++)
             {
               _totalNodesArray[i] = true;
             }
           }
           // not selected
           else
           {
             for (int i = 97; i <= 118; i++)
             {
               _totalNodesArray[i] = false;
             }
           }   
         }
         // The support groups are split: Support1 covers 119-128, 139-140 and 143-150, and
         // Support2 covers 129-138, 141-142 and 151-157.
         if (source == _supp1CB)
         {
           // selected
           if (_supp1CB.isSelected())
           {
             for (int i = 119; i <= 128; i++)
             {
               _totalNodesArray[i] = true;
             }
             _totalNodesArray[139] = true;
             _totalNodesArray[140] = true;
             for (int i = 143; i <= 150; i++)
             {
               _totalNodesArray[i] = true;
             }
           }
           // not selected
           else
           {
             for (int i = 119; i <= 128; i++)
             {
               _totalNodesArray[i] = false;
             }
             _totalNodesArray[139] = false;
             _totalNodesArray[140] = false;
             for (int i = 143; i <= 150; i++)
             {
               _totalNodesArray[i] = false;
             }
           }   
         }
         if (source == _supp2CB)
         {
           // selected
           if (_supp2CB.isSelected())
           {
             for (int i = 129; i <= 138; i++)
             {
               _totalNodesArray[i] = true;
             }
             _totalNodesArray[141] = true;
             _totalNodesArray[142] = true;
             for (int i = 151; i <= 157; i++)
             {
               _totalNodesArray[i] = true;
             }
           }
           // not selected
           else
           {
             for (int i = 129; i <= 138; i++)
             {
               _totalNodesArray[i] = false;
             }
             _totalNodesArray[141] = false;
             _totalNodesArray[142] = false;
             for (int i = 151; i <= 157; i++)
             { 
               _totalNodesArray[i] = false;
             }
           }   
         }
       }
     };
     
     _comp1CB.addItemListener (itemListener);
     _comp2CB.addItemListener (itemListener);
     _comp3CB.addItemListener (itemListener);
     _comp4CB.addItemListener (itemListener);
     _commCB.addItemListener (itemListener);
     _supp1CB.addItemListener (itemListener);
     _supp2CB.addItemListener (itemListener);
     
     GridBagConstraints gbc = new GridBagConstraints ();
     JPanel buttonsPanel = new JPanel (new GridBagLayout ());
     
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.SOUTH;
     gbc.insets = new Insets (0, 5, 20, 5);
     gbc.gridx = 0;
     gbc.gridy = 1;
     gbc.weightx = 0.5f;
     gbc.weighty = 0.5f;
     
     // The button row sits below the checkbox panel in the right column.
     rightPanel.add (buttonsPanel, gbc);
     
     gbc = new GridBagConstraints ();
     _playButton =new JButton ("Play");
     _playButton.setEnabled (true);
     
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.SOUTH;
     gbc.insets = new Insets (5, 5, 20, 5);
     gbc.gridx = 0;
     gbc.gridy = 0;
     gbc.weightx = 0.1;
     buttonsPanel.add (_playButton, gbc);
     
     _pauseButton =new JButton ("Pause");
     _pauseButton.setEnabled (true);
     
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.SOUTH;
     gbc.insets = new Insets (5, 5, 20, 5);
     gbc.gridx = 1;
     gbc.gridy = 0;
     gbc.weightx = 0.1;
     buttonsPanel.add(_pauseButton, gbc);
     
     _stopButton = new JButton ("Stop");
     _stopButton.setEnabled (true);
     
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.SOUTH;
     gbc.insets = new Insets (5, 5, 20, 5);
     gbc.gridx = 2;
     gbc.gridy = 0;
     gbc.weightx = 0.1;
     buttonsPanel.add(_stopButton, gbc);
     
     //Listener for play button:
     //When we push play button the playback scenario starts
     _playButton.addActionListener (new ActionListener () 
     {
       public void actionPerformed (ActionEvent ae) 
       {
         // The skip text is read here on the Swing thread and parsed by the playback thread.
         // checkBoxesSelected runs before the thread starts, so the filter flag matches the boxes
         // ticked at that moment.
         String skipText = _skipDataArea.getText();
         
         checkBoxesSelected ();
         
         _geeThread = new GenerateEmaneEventsThread (skipText);
         new Thread (_geeThread).start ();
         
         //Disable play, after pushed the first time
         _playButton.setEnabled (false);
         // The checkboxes, slider and skip field are locked because playback reads
         // _totalNodesArray and _speedFromSlider on every step.
         _comp1CB.setEnabled(false);
         _comp2CB.setEnabled(false);
         _comp3CB.setEnabled(false);
         _comp4CB.setEnabled(false);
         _commCB.setEnabled(false);
         _supp1CB.setEnabled(false);
         _supp2CB.setEnabled(false); 
         _slider.setEnabled(false);
         _skipDataArea.setEnabled(false);
         _pauseButton.setEnabled(true);
         _stopButton.setEnabled(true);
       }
     });
     
     //Listener for pause button:
     //When playback scenario is paused we can use the slider
     //to make events faster/slower.
     _pauseButton.addActionListener (new ActionListener () 
     {
       public void actionPerformed (ActionEvent ae) 
       {
         Object source = ae.getSource();
         if (source == _pauseButton) 
         {
           // clicks alternates between 1 and 2. The first press pauses playback and unlocks the
           // slider; the second resumes playback and locks it again. Playback rereads
           // _speedFromSlider after its pause wait, so a speed chosen while paused applies from
           // the next step.
           clicks++;
           
           if (clicks == 1) 
           {
             _isThreadPause = true;
             _slider.setEnabled(true);
             _pauseButton.setText("Resume");
           }
           if (clicks == 2) 
           {
             _isThreadPause = false;
             _slider.setEnabled(false);
             _pauseButton.setText("Pause");
             clicks = 0;
           }
         } 
       }
     });
       
     //Listener for stop button:
     //Playback scenario stops, and slider and play buttons restore their default values
     _stopButton.addActionListener (new ActionListener () 
     {
       public void actionPerformed (ActionEvent ae) 
       {
         // Playback sees this flag only at the top of its next step, after any current sleep, and
         // clears it when it breaks out. Clearing _isThreadPause below lets a paused playback
         // leave its wait and reach that check.
         _isThreadStop = true;
         _slider.setEnabled(true);
         _skipDataArea.setEnabled(true);
         _playButton.setEnabled(true);
         _pauseButton.setEnabled(false);
         //restore all
         _comp1CB.setEnabled(true);
         _comp2CB.setEnabled(true);
         _comp3CB.setEnabled(true);
         _comp4CB.setEnabled(true);
         _commCB.setEnabled(true);
         _supp1CB.setEnabled(true);
         _supp2CB.setEnabled(true);
         _isThreadPause = false;
       }
     });
     
     gbc = new GridBagConstraints ();
     JLabel statusLabel = new JLabel ("Status");
     
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.NORTHWEST;
     gbc.insets = new Insets (0, 20, 0, 20);
     gbc.gridx = 0;
     gbc.gridy = 0;
     gbc.weightx = 0.1;
     
     leftPanel.add (statusLabel, gbc);
     
     gbc = new GridBagConstraints ();
     _statusArea = new JTextArea();
     _statusArea.setEditable(false);
     _statusArea.setAutoscrolls(true);
     _statusArea.copy ();
     
     gbc.fill = GridBagConstraints.BOTH;
     gbc.anchor = GridBagConstraints.NORTHWEST;
     gbc.insets = new Insets (5, 20, 5, 5);
     gbc.gridx = 0;
     gbc.gridy = 1;
     gbc.weightx = 0.9;
     gbc.weighty = 0.9;
     gbc.gridwidth = 2;
     
     JScrollPane sp = new JScrollPane (_statusArea);
     leftPanel.add(sp, gbc);
     
     gbc = new GridBagConstraints ();
     // Reader threads set the bar to indeterminate while loading, then to 100 or 0 when they
     // finish.
     _progressBar = new JProgressBar (0, 100);
     _progressBar.setString("");
     _progressBar.setStringPainted(false);
     
     gbc.fill = GridBagConstraints.BOTH;
     gbc.anchor = GridBagConstraints.SOUTH;
     gbc.insets = new Insets (5, 20, 0, 20);
     gbc.gridx = 0;
     gbc.gridy = 2;
     gbc.weightx = 0.2;
     gbc.gridwidth = 2;
     
     leftPanel.add(_progressBar, gbc);

     gbc = new GridBagConstraints ();
     
     final JLabel skipLabel = new JLabel ("Skip Values:");
     
     skipLabel.setAlignmentX(RIGHT_ALIGNMENT);
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.WEST;
     gbc.insets = new Insets (10, 50, 0, 0);
     gbc.gridx = 0;
     gbc.gridy = 3;
     gbc.gridwidth = 1;
     gbc.weightx = 0.1;
     
     leftPanel.add(skipLabel, gbc);
     
     _skipDataArea = new JTextField();
     _skipDataArea.setEnabled (true);
     _skipDataArea.setAlignmentX(0);
     _skipDataArea.setEditable(true);
     _skipDataArea.setText("");
     
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.insets = new Insets (10, 10, 0, 160);
     gbc.gridx = 1;
     gbc.gridy = 3;
     gbc.weightx = 0.1;
     gbc.ipady = 5;
     gbc.ipadx = 5;

     leftPanel.add(_skipDataArea, gbc); 
     
     gbc = new GridBagConstraints ();
     final JLabel eventCtLabel = new JLabel("Event Count:");
     
     eventCtLabel.setAlignmentX(RIGHT_ALIGNMENT);
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.WEST;
     gbc.insets = new Insets (10, 50, 0, 0);
     gbc.gridx = 0;
     gbc.gridy = 4;
     gbc.gridwidth = 1;
     gbc.weightx = 0.1;
     
     leftPanel.add(eventCtLabel, gbc);
     
     _eventDataArea = new JTextField ();
    
     _eventDataArea.setEnabled (true);
     _eventDataArea.setAlignmentX(0);
     _eventDataArea.setEditable(true);
     _eventDataArea.setText("");
     
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.insets = new Insets (10, 10, 0, 160);
     gbc.gridx = 1;
     gbc.gridy = 4;
     gbc.weightx = 0.1;
     gbc.ipady = 5;
     gbc.ipadx = 5;

     leftPanel.add(_eventDataArea, gbc);
     
     
     

     //Slider section
     gbc = new GridBagConstraints ();
     final JLabel sliderLabel = new JLabel ("Speed:");

     sliderLabel.setAlignmentX(RIGHT_ALIGNMENT);
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.WEST;
     gbc.insets = new Insets (0, 50, 5, 0);
     gbc.gridx = 0;
     gbc.gridy = 5;
     gbc.gridwidth = 1;
     gbc.weightx = 0.1;
     gbc.weighty = 0.1;
     
     leftPanel.add(sliderLabel, gbc);

     // Range 0 to 100; getRealSliderValue turns a position into a speed factor.
     _slider = new JSlider (JSlider.HORIZONTAL, 0,100,1);
     _slider.setMajorTickSpacing(25);      //scale of marks
     _slider.setEnabled(true); 
     
     gbc.fill = GridBagConstraints.HORIZONTAL;
     gbc.anchor = GridBagConstraints.SOUTH;
     gbc.insets = new Insets (0, 0, 5, 40);
     gbc.gridx = 1;
     gbc.gridy = 5;
     gbc.weightx = 0.1;
     gbc.weighty = 0.1;
     
     leftPanel.add(_slider, gbc);
     
     //Speed factor labels for the slider positions
     _labelTable = new Hashtable();
     _labelTable.put(new Integer( 100 ), new JLabel("10.0") );
     _labelTable.put(new Integer( 75 ), new JLabel("5.0") );
     _labelTable.put(new Integer( 50 ), new JLabel("1.0") );
     _labelTable.put(new Integer( 25 ), new JLabel("0.50") );
     _labelTable.put(new Integer( 1 ), new JLabel("0.1") );
     _slider.setLabelTable(_labelTable);
     
     _slider.setPaintTicks(true);
     _slider.setPaintLabels(true);
     _slider.setPaintTrack(true);
     _slider.setAutoscrolls(true);
     // The value is set before the listener is added, so this starting value does not reach
     // _speedFromSlider.
     _slider.setValue(50);
     
     // Create slider listener to get current value
     _slider.addChangeListener(new ChangeListener()
     {
       public void stateChanged(ChangeEvent e)
       {
         JSlider source = (JSlider) e.getSource();
         // Only the final value of a drag is converted, so each move adds one speed message.
         if (!source.getValueIsAdjusting())
         {
           int fps = source.getValue();
           _speedFromSlider = getRealSliderValue(fps);
         }
       }
     });

     addWindowListener(new WindowAdapter() 
     {
       public void windowClosing (WindowEvent e) 
       {
         dispose ();
         System.exit (1);
       }
     });
     
     // The queue is created at the end of frame setup, just before the logging thread starts. The
     // reader and playback threads are started later from the menus and buttons, after it exists.
     _queue = new LinkedBlockingQueue<String> ();
     
     _loggingThread = new LoggingMsgThread (_statusArea);
     new Thread (_loggingThread).start ();
   }
   
   /**
    * Piecewise linear map from slider position to speed factor. 0 gives 0.1; 1-49 give value/50,
    * so 25 gives 0.5; 50-74 rise from 1 toward 5, so 60 gives 1 + 10/25*4 = 2.6; and 75-100 rise
    * from 5 to 10. The result is never 0, so playback can divide by it.
    */
   protected double getRealSliderValue(int realIntVal)
   {
     System.out.println("**Slider realIntVal: " + realIntVal);
     
     double realVal = realIntVal;
     double value = 0.0;
     
     if (realVal == 0.0)
     {
        value = 0.1;
     }
     else if (realVal < 50)
     {
       value = realVal/50.0;
     }
     else if (50 <= realVal && realVal < 75)
     {
       value = 1 + ((realVal-50)/25)*4;
     }
     else 
     {
       value = 5 + (((realVal-75)/25))*5;
     }
     System.out.println("**Slider from value: " + value);
    
     _queue.add ("Speed factor: " + value + "x");
     
     return value;
   }
   
   protected void checkBoxesSelected ()
   {
     // Sets the flag to true at the first ticked slot in 1..157 and to false when none is ticked;
     // with nothing ticked, playback sends every node.
     for (int i = 1; i <= 157; i++)
     {
       if (_totalNodesArray[i])
       {
         _isCheckBoxesSelected = true;
         break;
       }  
       else
       {
         _isCheckBoxesSelected = false;
       }
     }
   }
   
   
   
   protected void openPathlossFile ()
   {
     
       // The chooser opens in _configPath, the working directory by default. The reader runs on
       // its own thread, and this method returns as soon as it starts; a dialog result other than
       // approve or cancel adds no message.
       JFileChooser chooser = new JFileChooser (_configPath);
       
       int ret = chooser.showDialog (null, "Open Pathloss file");
       if (ret == JFileChooser.APPROVE_OPTION) 
       {
         String file = chooser.getSelectedFile ().getAbsolutePath ();
         
         _progressBar.setIndeterminate (true);

         _readPathlossFileThread = new ReadPathlossFileThread (file);
         new Thread (_readPathlossFileThread).start ();
         System.out.println (file);
       }
       else if (ret == JFileChooser.CANCEL_OPTION) 
       {
         _queue.add ("The operation was canceled");
       }
   }
   
   
   protected void openPositionFile ()
   {
     
     // Same flow as openPathlossFile, but it starts a ReadPositionFileThread, which replaces
     // positions at each step.
     JFileChooser chooser = new JFileChooser (_configPath);
     
     int ret = chooser.showDialog (null, "Open Location file");
     if (ret == JFileChooser.APPROVE_OPTION) 
     {
       String file = chooser.getSelectedFile ().getAbsolutePath ();
     
       _progressBar.setIndeterminate (true);

       _readPositionFileThread = new ReadPositionFileThread (file);
       new Thread (_readPositionFileThread).start ();
       System.out.println (file);
     }
     else if (ret == JFileChooser.CANCEL_OPTION) 
     {
       _queue.add ("The operation was canceled");
     }
   }
   
   protected void openPathlossAddFile ()
   {
     
       // Same flow as openPathlossFile, but it starts ReadPathlossAddFileThread, which edits the
       // existing matrices in place.
       JFileChooser chooser = new JFileChooser (_configPath);
       
       int ret = chooser.showDialog (null, "Open Pathloss file");
       if (ret == JFileChooser.APPROVE_OPTION) 
       {
         String file = chooser.getSelectedFile ().getAbsolutePath ();
         
         _progressBar.setIndeterminate (true);

         _readPathlossAddFileThread = new ReadPathlossAddFileThread (file);
         new Thread (_readPathlossAddFileThread).start ();
         System.out.println (file);
       }
       else if (ret == JFileChooser.CANCEL_OPTION) 
       {
         _queue.add ("The operation was canceled");
       }
   }
   
   
   protected void openPositionAddFile ()
   {
     
     // Same flow as openPositionFile, but it starts ReadPositionAddFileThread, which appends
     // positions to the existing steps.
     JFileChooser chooser = new JFileChooser (_configPath);
     
     int ret = chooser.showDialog (null, "Open Location file");
     if (ret == JFileChooser.APPROVE_OPTION) 
     {
       String file = chooser.getSelectedFile ().getAbsolutePath ();
     
       _progressBar.setIndeterminate (true);

       _readPositionAddFileThread = new ReadPositionAddFileThread (file);
       new Thread (_readPositionAddFileThread).start ();
       System.out.println (file);
     }
     else if (ret == JFileChooser.CANCEL_OPTION) 
     {
       _queue.add ("The operation was canceled");
     }
   }
   
 }
 




  /**
   * This thread sends the loaded position and pathloss data as EMANE events.
   */
  public class GenerateEmaneEventsThread implements Runnable
  {
    protected String _skipLine;
 
    public GenerateEmaneEventsThread (String skipLine)
    {
      _skipLine = skipLine;
    }
    
    public void run ()
    {
      System.out.println("**TotalNumEvents: " + _totalList.size());
      
         
      try
      { 
        int step = 0;
        long timeToSendEvent = 0;
        //2x means do the event twice as fast as normal
        
        //As default speed is 1X
        long intervalBetweenEvents = 1000;
        
        // The interval is 1000 ms divided by the speed factor: factor 5 gives 200 ms and factor
        // 0.5 gives 2000 ms. With no slider move yet, the factor is 0 and 1000 ms stays.
        if (_speedFromSlider > 0)
        {
          intervalBetweenEvents = (long) (intervalBetweenEvents/_speedFromSlider);
        }
        
        if ( _skipLine.equals("") )
        {
          step = 1;
        }
        else 
        {
          // A non-numeric skip value throws NumberFormatException here, the catch at the end
          // reports it, and nothing is played.
          step = Integer.parseInt(_skipLine);
        }
        // a step below 1 would never advance through the list
        if (step < 1)
        {
          step = 1;
        }
        
        // With step 3 the entries played are 0, 3, 6 and so on; the list size is read again on
        // each pass.
        for (int i = 0; i < _totalList.size(); i+=step)
        {
          //Stop current playback, going to its beginning
          if (_isThreadStop)
          {
            // Stopping clears the counter field and resets the flag, so the next Play starts again
            // from entry 0.
            _eventDataArea.setText("");
            _isThreadStop = false;
            break;
          }
          
          //if the thread is pause we wait until it starts again    
          while (_isThreadPause)
          {
            System.out.println("sleeping........");
            // The flag is checked every 3 seconds, so resuming can lag by up to that long.
            Thread.sleep (3000);
          }
          // Recomputed on every step, so a speed chosen while paused takes effect here.
          if (_speedFromSlider > 0)
            intervalBetweenEvents = (long) (1000/_speedFromSlider);
          EventData evtdata = _totalList.get(i);
          
          float[][] array = evtdata.pathlossArray;
          ArrayList<Position> posList = evtdata.positionList;

          //**** position events ****
          if ( posList != null )
          {
           long startTime = System.currentTimeMillis();
          
           for (int j = 0; j < posList.size(); j++)
           {
             Position pos = posList.get(j);
             
             // The filter goes by list position: the position at index j is sent only if slot j+1
             // is ticked, whatever its nemId.
             if (_isCheckBoxesSelected == false)
             {
               _eegen.generateLocationEvent (pos.nemId, pos.latitude, pos.longitude, 0.0);
             }
             else
             {
               if (_totalNodesArray[j+1])
               {
                 _eegen.generateLocationEvent (pos.nemId, pos.latitude, pos.longitude, 0.0);
               }
             }
           }
           long endTime = System.currentTimeMillis();
           timeToSendEvent = endTime -startTime; 
         }
          
         //**** pathloss events ****
         if ( array != null )
         {
           long startTime = System.currentTimeMillis();
         
           // Every ordered pair of distinct indices from 1 to _dimension1-1 is sent, so both (l,m)
           // and (m,l) go out and n nodes give n(n-1) calls. The indices are matrix positions,
           // which follow the header order of the pathloss file.
           for (int l = 1; l < _dimension1; l++)
           {  
             for (int m = 1; m < _dimension1; m++)
             {
               if (l != m)
               {
                 if (_isCheckBoxesSelected == false)
                 {
                   _eegen.generatePathlossEvent (l, m, array[l][m]);
                 }
                 else
                 {
                   // With a filter active, a pair is sent only when both of its slots are ticked.
                   if ( _totalNodesArray[l] && _totalNodesArray[m])
                   {
                     _eegen.generatePathlossEvent (l, m, array[l][m]);
                   }
                 }
               }
             }
           }
          
           long endTime = System.currentTimeMillis();
           // When a step has both parts, this overwrites the position timing, so the sleep below
           // subtracts only the pathloss time.
           timeToSendEvent = endTime - startTime; 
         }
         // The sleep fills what is left of the interval: sending for 150 ms at a 200 ms interval
         // sleeps 50 ms. If sending took the whole interval or longer, there is no sleep and a
         // message is logged.
         long timeToSleep = intervalBetweenEvents - timeToSendEvent;
         if (timeToSleep > 0)
         {
           Thread.sleep (timeToSleep);
         }
         else 
         {
           _queue.add ("Play back speed is too slow");
         }
          
         // Shows the index of the step just sent.
         _eventDataArea.setText(String.valueOf(i));
        } 
        // Reached both on completion and after a stop request; either way the Play button and the
        // group checkboxes are enabled again.
        _queue.add("Position or/and Pathloss events done");
        _playButton.setEnabled (true);
        _pauseButton.setEnabled (false);
        _stopButton.setEnabled (false);
        _comp1CB.setEnabled(true);
        _comp2CB.setEnabled(true);
        _comp3CB.setEnabled(true);
        _comp4CB.setEnabled(true);
        _commCB.setEnabled(true);
        _supp1CB.setEnabled(true);
        _supp2CB.setEnabled(true); 
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        // Any failure ends playback here, including an interrupted sleep or a bad skip value.
        _queue.add ("Error generating the EMANE events");
      }
    }
  } 
  
}
