/*
 * Swing tool that loads time-stepped node positions and per-link pathloss matrices from text files
 * and replays them as EMANE location and pathloss events at a user-chosen rate. Each File menu
 * item opens a chooser and starts a reader thread that parses one file and merges its rows into
 * the shared _totalList by time index, so position, narrowband and wideband data line up entry by
 * entry whatever the load order. Play starts a playback thread that walks _totalList, sends each
 * entry's events through _eegen, then sleeps to keep one entry per interval; Pause and Stop reach
 * it only through the _isThreadPause and _isThreadStop flags. Status messages from the worker
 * threads and listeners are posted to _queue and shown by a single logging thread.
 */
package us.quadenia.anglova;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import javax.swing.Box;
import javax.swing.JButton;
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
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;

import us.quadenia.emane.EMANEEventGenerator;

/**
 * All shared state lives in fields of the outer instance, so the reader, playback and logging
 * runnables and the frame read and write the same _totalList, flags and widgets.
 */
public class AnglovaScenarioDriver
{
	public double _latitude;
	public double _longitude;
	/**
	 * Event sink for playback; created and initialised in the constructor.
	 */
	public EMANEEventGenerator _eegen;
	/**
	 * One entry per time step, indexed by the order of data lines in each loaded file; readers
	 * lock it while adding or updating an entry.
	 */
	public ArrayList<EventData> _totalList;
	/**
	 * Side of each pathloss matrix; index 0 is left unused so ids 1 to 159 index rows and columns
	 * directly. The combined-position and pathloss readers set it back to 160 before parsing.
	 */
	int _dimension = 160;
	/**
	 * Created in initComponents; the open methods make it indeterminate when a load starts and the
	 * readers set a fixed value when they finish.
	 */
	private JProgressBar _progressBar;
	
	/**
	 * One node's coordinates at one time step, keyed by the NEM id passed with its location event.
	 */
	class Position
	{
		double latitude;
		double longitude;
		int nemId;
	}
	
	/**
	 * All data for one time step; each field is filled by a different reader, so any of them stays
	 * null when its file was not loaded or had fewer data lines than the others.
	 */
	class EventData
	{
		ArrayList<Position> positionList;
	    float[][] narrowbandPathlossArray;
	    float[][] widebandPathlossArray;
	}
	
	/**
	 * Order matters: the frame is built first because its initComponents creates _queue and starts
	 * the logging thread that later status messages rely on.
	 */
	public AnglovaScenarioDriver()
	{

		this._totalList = new ArrayList<EventData>();

		this._scenarioFrame = new AnglovaScenarioFrame();
		this._scenarioFrame.setVisible(true);

		this._eegen = new EMANEEventGenerator();
		this._eegen.init();		
	}
	
    public class ReadPositionFileThread implements Runnable 
    {
        protected String _filename;

        public ReadPositionFileThread(final String filename) 
        {
            super();
            this._filename = filename;
        }

        public void run() 
        {
        	String strLine = "";
            try 
            {
            	System.out.println("----_filename: " + this._filename);
                FileInputStream fstream = new FileInputStream(this._filename);
        		BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
        		// time is both the count of data lines stored and the _totalList index the next
        		// one goes to.
        		int time = 0;
	        	int lineNum = 1;
	        	int  numNodes = 0;
	        	String[] idsArray = null;
	        	_queue.add("\nLoading Positions.....\n");
	        	
	        	while ((strLine = br.readLine()) != null)   
	        	{
	        		if (lineNum == 8) {
	        			String[] nodeArray = strLine.trim().split("Node_IDs =");
	        			idsArray = nodeArray[1].split("\\s*,\\s*");
	        			System.out.println("----idsArray: " + idsArray.length);
	        		}
	        		if (lineNum == 9) {
	        			String[] startTimeArray = strLine.trim().split("=");
	        			String startTime = startTimeArray[1];
	        		}
	        		if (lineNum == 10) {
	        			String[] timeIncrArray = strLine.trim().split("=");
	        			String timeIncr = timeIncrArray[1];
	        		}
	        		if (lineNum >= 12) {
	        			// A line with leading whitespace yields an empty first token, and any
	        			// token that is not a number throws in parseDouble; either ends the whole
	        			// load in the outer catch, keeping entries already stored.
	        			String[] lineArray = strLine.split("\\s+"); 
	        			ArrayList<Position> positionList = new ArrayList<Position>();
	        			// Pairs are matched to ids in order by advancing j inside the inner loop:
	        			// with ids 3, 7, 9 and the line "10.1 20.2 10.3 20.4 10.5 20.6" the three
	        			// pairs get ids 3, 7 and 9, j ends at 3, the outer j++ makes it 4 and both
	        			// loops stop.
	        			for (int j = 0; j < idsArray.length; j++ )
	        			{
		        			for (int i = 0; i < lineArray.length; i = i+2)
		        			{    					
		                        double lat = Double. parseDouble(lineArray[i]);
		                        double lng = Double. parseDouble(lineArray[i+1]);
		                        Position position = new Position();
		                        position.latitude = lat;
		                        position.longitude = lng;
		                        // The trim removes the space left before the first id by the
		                        // header split, e.g. " 3".
		                        String idStr = idsArray[j++].trim();
		                        position.nemId = Integer.parseInt(idStr);
		                        positionList.add(position);  		                       
		        			}
	        			}
	        			// Merge rule shared by every reader: a new entry is appended when the list
	        			// has no slot for this time step, otherwise only this reader's field of
	        			// the existing entry is replaced, so loading a second position file
	        			// overwrites positions but keeps pathloss already loaded. The isEmpty
	        			// branch does the same as the append branch.
	        			synchronized (_totalList) {
	        			if (_totalList.isEmpty())
	        			{
	        				EventData evdata = new EventData();
	        				evdata.positionList = positionList;
	        				_totalList.add(evdata);
	        			} else if (_totalList.size() <= time) {
	        				EventData evdata = new EventData();
	        				evdata.positionList = positionList;
	        				_totalList.add(evdata);
	        			} else {
	        				EventData edata = _totalList.get(time);
	        				edata.positionList = positionList;
	        			}
	        			}
    		    		time++;
    		    		// Reported count is the number of ids in the header.
    		    		numNodes = idsArray.length;
	        		}
					lineNum++;	        		
	        	} //while-end 	    
	        	// Reached only when the whole file parsed; the bar is then shown full.
	        	_queue.add("Total number of nodes: " + numNodes);
	        	_queue.add("Total Number of Entries: " + time + "\n");
	        	_progressBar.setIndeterminate(false);
	        	_progressBar.setValue(100);
            } 
            catch (Exception exc) 
            {
            	// Any exception, including a missing file, malformed header or bad number, lands
            	// here; entries stored before the failure stay in _totalList and the bar is reset
            	// to empty.
            	exc.printStackTrace();
            	_queue.add("*File Reading Error. Might be a wrong file*");
	        	_progressBar.setIndeterminate(false);
	        	_progressBar.setValue(0);
            	System.out.println("File Reading Error. Might be a wrong file");
            }
        } 
    }
    
    /**
     * Reads a position file with no header: lines containing "Data" are skipped and every other
     * line is one time step of latitude/longitude pairs, with node ids given by position on the
     * line starting at 1.
     */
    public class ReadCombPositionFileThread implements Runnable 
    {
        protected String _filename;

        public ReadCombPositionFileThread(final String filename) 
        {
            super();
            this._filename = filename;
        }

        public void run() 
        {
        	String strLine = "";
            try 
            {
            	System.out.println("----_filename: " + this._filename);
                FileInputStream fstream = new FileInputStream(this._filename);
        		BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
        		int time = 0;
	        	int  numNodes = 0;
	        	_dimension = 160;
	        	_queue.add("\nLoading Positions.....\n");
	        	
	        	while ((strLine = br.readLine()) != null)   
	        	{
	        		// Any line containing "Data" anywhere is treated as a header and does not
	        		// advance time.
	        		if (strLine.contains("Data")) {
	        			continue;
	        		} else {
	        			String[] lineArray = strLine.split("\\s+"); 
	        			ArrayList<Position> positionList = new ArrayList<Position>();
	        			// The j++ in the inner loop numbers the pairs: with 159 pairs on a line
	        			// they get ids 1 to 159, j ends at 160, the outer j++ makes it 161 and the
	        			// outer loop stops after one pass.
	        			for (int j = 1; j < _dimension; j++ )
	        			{
		        			for (int i = 0; i < lineArray.length; i = i+2)
		        			{    					
		                        double lat = Double. parseDouble(lineArray[i]);
		                        double lng = Double. parseDouble(lineArray[i+1]);
		                        Position position = new Position();
		                        position.latitude = lat;
		                        position.longitude = lng;
		                        position.nemId = j++;
		                        positionList.add(position);  		                       
		        			}
	        			}
	        			synchronized (_totalList) {
	        			if (_totalList.isEmpty())
	        			{
	        				EventData evdata = new EventData();
	        				evdata.positionList = positionList;
	        				_totalList.add(evdata);
	        			} else if (_totalList.size() <= time) {
	        				EventData evdata = new EventData();
	        				evdata.positionList = positionList;
	        				_totalList.add(evdata);
	        			} else {
	        				EventData edata = _totalList.get(time);
	        				edata.positionList = positionList;
	        			}
	        			}
    		    		time++;
    		    		// The node count reported is the matrix dimension, not the number of pairs
    		    		// read.
    		    		numNodes = _dimension;
	        		}	        		
	        	} //while-end 	    
	        	_queue.add("Total number of nodes: " + numNodes);
	        	_queue.add("Total Number of Entries: " + time + "\n");
	        	_progressBar.setIndeterminate(false);
	        	_progressBar.setValue(100);
            } 
            catch (Exception exc) 
            {
            	// Any exception ends the load here; entries stored before it stay in _totalList.
            	exc.printStackTrace();
            	_queue.add("*File Reading Error. Might be a wrong file*");
	        	_progressBar.setIndeterminate(false);
	        	_progressBar.setValue(0);
            	System.out.println("File Reading Error. Might be a wrong file");
            }
        } 
    }
    
	/**
	 * Reads a narrowband pathloss file in which every line not containing "Data" holds one full
	 * link matrix for one time step, stored in narrowbandPathlossArray of the matching _totalList
	 * entry.
	 */
	public class ReadNarrowBandPathlossFileThread implements Runnable 
	{

		protected String _filename;

		public ReadNarrowBandPathlossFileThread(final String filename) 
		{
			super();
			this._filename = filename;
		}

		public void run() 
		{  
			try {
				int firstLine = 0;
				FileReader fileReader = new FileReader(this._filename);
				BufferedReader br = new BufferedReader(fileReader);
				_dimension = 160;
				int time = 0; 
				int lineNum = 0;
				String line = "";
				_queue.add("Loading Narrowband Pathloss.....\n");

				while((line=br.readLine()) != null) {  
					if (line.contains("Data")) {
						continue;
					} else {
						// A fresh matrix per line: row and column 0 stay 0 and only indices 1 to
						// 159 are filled, matching the ids used during playback.
						float[][] plArray = new float[_dimension][_dimension];
						Scanner sc = new Scanner(line);
						try {
							// Values are read row by row, so the float for link i to j is number
							// (i-1)*159 + (j-1) counting from 0; link 3 to 5 is number 322. Once
							// the line runs out of floats, or reaches a token that is not a float,
							// hasNextFloat stays false and the remaining cells keep 0, so a short
							// line still yields an entry.
							for (int i = 1; i < _dimension; i++) {
								for (int j = 1; j < _dimension; j++) {
									if( sc.hasNextFloat()) {
										plArray[i][j] = sc.nextFloat();                        			                        		
									}
								}
							}
							sc.close();
							// Logs a running count each time lineNum reaches a nonzero multiple of
							// 100, before it is incremented for this line.
							if (lineNum % 100 == 0 && lineNum != 0) {
								_queue.add("Line Read: " + lineNum);
							}
							// Same merge rule as the position readers, writing only the narrowband
							// field.
							synchronized (_totalList) {
							if (_totalList.isEmpty()) {
								EventData evdata = new EventData();
								evdata.narrowbandPathlossArray = plArray;
								_totalList.add(evdata);
							} else if (_totalList.size() <= time) {
								EventData evdata = new EventData();
								evdata.narrowbandPathlossArray = plArray;
								_totalList.add(evdata);
							} else {
								EventData edata = _totalList.get(time);
								edata.narrowbandPathlossArray = plArray;
							}
							}
							// time and lineNum advance together; time is the index the next matrix
							// goes to.
							time++;
							lineNum++;
						} catch (NoSuchElementException elementEx) {
							_queue.add(_statusStr.append("\"File Reading Error found\"\n").toString());
						}
					}
				}

				_queue.add("Line Read: " + lineNum);
				_queue.add("Number of Entries: " + time);
				_progressBar.setIndeterminate(false);
				if (firstLine == 0) {
					_progressBar.setValue(0);
				} else {
					_progressBar.setValue(100);
				}
				br.close();
			} catch(Exception e) {
				// Any exception, such as a missing file, ends the load here; matrices already
				// stored stay in _totalList.
				e.printStackTrace();
				_queue.add("*File Reading Error. Might be a wrong file*");
				System.out.println("File Reading Error. Might be a wrong file");
				_progressBar.setIndeterminate(false);
				_progressBar.setValue(0);
			}//try-end
		}

	}
	
	/**
	 * Same parsing and merge as the narrowband reader, but the matrix goes to
	 * widebandPathlossArray, so both kinds can sit on one entry and both are sent at playback.
	 */
	public class ReadWideBandPathlossFileThread implements Runnable 
	{

		protected String _filename;

		public ReadWideBandPathlossFileThread(final String filename) 
		{
			super(); 
			this._filename = filename;
		}

		public void run() 
		{
			try {
				int firstLine = 0;
				FileReader fileReader = new FileReader(this._filename);
				BufferedReader br = new BufferedReader(fileReader);
				_dimension = 160;
				int time = 0; 
				int lineNum = 0;
				String line = "";

				_queue.add("Loading Wideband Pathloss.....\n");

				while((line=br.readLine()) != null) {
					if (line.contains("Data")) {
						continue;
					} else {
						// Same 1-based layout and row-by-row reading as the narrowband reader.
						float[][] plArray = new float[_dimension][_dimension];
						Scanner sc = new Scanner(line);
						try {
							for (int i = 1; i < _dimension; i++) {
								for (int j = 1; j < _dimension; j++) {
									if( sc.hasNextFloat()) {
										plArray[i][j] = sc.nextFloat();                        			                        		
									}
								}
							}
							sc.close();
							if (lineNum % 100 == 0 && lineNum != 0) {
								_queue.add("Line Read: " + lineNum);
							}
							synchronized (_totalList) {
							if (_totalList.isEmpty()) {
								EventData evdata = new EventData();
								evdata.widebandPathlossArray = plArray;
								_totalList.add(evdata);
							} else if (_totalList.size() <= time) {
								EventData evdata = new EventData();
								evdata.widebandPathlossArray = plArray;
								_totalList.add(evdata);
							} else {
								EventData edata = _totalList.get(time);
								edata.widebandPathlossArray = plArray;
							}
							}
							time++;
							lineNum++;
						} catch (NoSuchElementException elementEx) {
							_queue.add(_statusStr.append("\"File Reading Error found\"\n").toString());
						}
					}
				}

				_queue.add("Line Read: " + lineNum);
				_queue.add("Number of Entries: " + time);
				_progressBar.setIndeterminate(false);
				if (firstLine == 0) {
					_progressBar.setValue(0);
				} else {
					_progressBar.setValue(100);
				}
				br.close();
			} catch(Exception e) {
				e.printStackTrace();
				_queue.add("*File Reading Error. Might be a wrong file*");
				System.out.println("File Reading Error. Might be a wrong file");
				_progressBar.setIndeterminate(false);
				_progressBar.setValue(0);
			}//try-end
		}
	}
    
    //----------------------------------------------------------------------
	// Main Program
	//----------------------------------------------------------------------
	public static void main(String[] args)
	{
		// The constructor builds and shows the window and starts the logging thread; main returns
		// while those threads keep the process running.
		new AnglovaScenarioDriver();
	}

	/**
	 * Sole consumer of _queue: takes messages one at a time and shows the full accumulated log in
	 * the status area.
	 */
	public class LoggingMsgThread implements Runnable 
	{
		protected JTextArea _logTextArea;

		public LoggingMsgThread(final JTextArea logTextArea) 
		{
			super();
			this._logTextArea = logTextArea;
		}

		public void run() 
		{
			while (true) 
			{
				try 
				{
					// Waits with an effectively unlimited timeout, so this blocks until a message
					// arrives; a null result could only come from a timeout and is skipped.
					String str = _queue.poll(Long.MAX_VALUE, TimeUnit.DAYS);
					if (str == null) {
						continue;
					}
					// _statusStr keeps every message since start and the whole buffer replaces the
					// text each time, so the area always shows the complete log.
					this._logTextArea.setText(_statusStr.append(str + "\n").toString());
					int position = 0;
					try {
						// Moves the caret to the start of the last line so the scroll pane follows
						// the newest message.
						position = _statusArea.getLineStartOffset(_statusArea.getLineCount() - 1);
						_statusArea.setCaretPosition(position);
					} catch (BadLocationException blex) {
						blex.printStackTrace();
					}
				} 
				catch (InterruptedException ex) 
				{
					// An interrupt is reported and the loop keeps waiting.
					System.err.println(ex.getMessage());
				}
			}
		}
	}

	/**
	 * The main window of the scenario driver.
	 **/
	protected class AnglovaScenarioFrame extends JFrame
	{
		/**
		 * Builds the whole window; initComponents also creates _queue and starts the logging
		 * thread, so the queue exists once construction returns.
		 */
		public AnglovaScenarioFrame() 
		{
			initComponents();
		}

		// Local method to initialize components
		protected void initComponents() 
		{
			this.setTitle("Anglova Scenario");
			this.setMinimumSize(new Dimension(500, 500));

			// Centers the window on the console screen
			final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres a 500 by 500 window: on a 1920 by 1080 screen the top-left corner lands at
			// 710, 290.
			this.setBounds((screenSize.width - 500) / 2, (screenSize.height - 500) / 2, 500, 500);
			this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			// Menus begin here:
			JMenuBar jmbMain = new JMenuBar();
			jmbMain.setBackground(new Color(191, 209, 229));

			JMenu jmFile = new JMenu("File");
			jmbMain.add(jmFile);

			this.setJMenuBar(jmbMain);

			JMenuItem jmiLoadNarrowBandPathloss = new JMenuItem("Load Narrowband Pathloss...");
			jmFile.add(jmiLoadNarrowBandPathloss);

			JSeparator js = new JSeparator();
			jmFile.add(js);
			
			JMenuItem jmiLoadWideBandPathloss = new JMenuItem("Load Wideband Pathloss...");
			jmFile.add(jmiLoadWideBandPathloss);
			
			jmFile.add(js);
			
			JMenuItem jmiPosition = new JMenuItem("Load Position...");
			jmFile.add(jmiPosition);    
			
			jmFile.add(js);
			
			JMenuItem jmiCombPosition = new JMenuItem("Load Combined Position...");
			jmFile.add(jmiCombPosition);    
			
			jmFile.add(js);
			
			JMenuItem jmiExit = new JMenuItem("Exit");
			jmFile.add(jmiExit);    
			
			// Actions for menus
			jmiLoadNarrowBandPathloss.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// Play and Pause are enabled as soon as the modal chooser returns, whether or
					// not a file was chosen, while the reader may still be parsing in the
					// background.
					_queue.add("\nLoading Narrowband Pathloss File ...");					
					openNarrowBandPathlossFile();
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
				}
			});
			
			jmiLoadWideBandPathloss.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					_queue.add("\nLoading Wideband Pathloss File ...");
					openWideBandPathlossFile();
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
				}
			});
			
			jmiPosition.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					_queue.add("\nLoading Position File ...");
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
					openPositionFile();
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
				}
			});
			
			jmiCombPosition.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					_queue.add("\nLoading Combined Position File ...");
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
					openCombinedPositionFile();
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
				}
			});
			
			jmiExit.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// Exit status 1 is used both here and on window close.
					dispose();
					System.exit(1);
				}
			});

			// The main layout (the area under the menu bar) is in this panel.
			//     BoxLayout, allows to position containers vertically or horizontally.
			//		(A nested container could contain other containers, whose layout
			// 		is horizontal or vertical
			Box mainPanel = Box.createVerticalBox();
			this.add(mainPanel);

			// Top control panel
			JPanel leftPanel = new JPanel(new GridBagLayout());
			// Rows of leftPanel: 0 label, 1 status area, 2 progress bar, 3 skip field, 4 event
			// count, 5 speed slider, 6 buttons; rows 1, 2 and 6 span both columns.
			mainPanel.add(leftPanel);

			{
				GridBagConstraints gbc = new GridBagConstraints();

				JLabel statusLabel = new JLabel("Status");
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.insets = new Insets(0, 20, 0, 20);

				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.weightx = 0.1;
				leftPanel.add(statusLabel, gbc);
			}

			{
				GridBagConstraints gbc = new GridBagConstraints();
				_statusArea = new JTextArea();
				_statusArea.setEditable(false);
				_statusArea.setAutoscrolls(true);
				_statusArea.copy();
				gbc.fill = GridBagConstraints.BOTH;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.insets = new Insets(5, 20, 5, 20);
				gbc.gridx = 0;
				gbc.gridy = 1;
				gbc.weightx = 0.9;
				// The status area takes most of the spare height, weighty 0.9 against 0.1 on the
				// slider row and 0.5 on the button row.
				gbc.weighty = 0.9;
				gbc.gridwidth = 2;

				JScrollPane sp = new JScrollPane(_statusArea);
				leftPanel.add(sp, gbc);
			}

			
			{   // Progress bar configuration
				GridBagConstraints gbc = new GridBagConstraints();
				// Range 0 to 100; readers set only 0 or 100, with indeterminate mode shown while
				// loading.
				_progressBar = new JProgressBar(0, 100);
				_progressBar.setString("");
				_progressBar.setStringPainted(false);
				gbc.fill = GridBagConstraints.BOTH;
				gbc.anchor = GridBagConstraints.SOUTH;
				gbc.insets = new Insets(5, 20, 0, 20);
				gbc.gridx = 0;
				gbc.gridy = 2;
				gbc.weightx = 0.2;
				gbc.gridwidth = 2;

				leftPanel.add(_progressBar, gbc);
			}

			{
				GridBagConstraints gbc = new GridBagConstraints();
				JLabel skipLabel = new JLabel("Skip Values:");
				skipLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(10, 20, 0, 0);
				gbc.gridx = 0;
				gbc.gridy = 3;
				gbc.gridwidth = 1;
				gbc.weightx = 0.1;

				leftPanel.add(skipLabel, gbc);		
			}			

			{
				// Holds the playback step read by GenerateEmaneEventsThread; blank means every
				// entry.
				_skipDataArea = new JTextField();
				_skipDataArea.setEnabled(true);
				_skipDataArea.setAlignmentX(Component.LEFT_ALIGNMENT);
				_skipDataArea.setEditable(true);
				_skipDataArea.setText("");
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(10, 10, 0, 100);
				gbc.gridx = 1;
				gbc.gridy = 3;
				gbc.weightx = 0.1;
				gbc.ipady = 5;
				gbc.ipadx = 5;
				leftPanel.add(_skipDataArea, gbc);
			}
			
			{
				GridBagConstraints gbc = new GridBagConstraints();
				JLabel eventCtLabel = new JLabel("Event Count:");
				eventCtLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(10, 20, 0, 0);
				gbc.gridx = 0;
				gbc.gridy = 4;
				gbc.gridwidth = 1;
				gbc.weightx = 0.1;

				leftPanel.add(eventCtLabel, gbc);
			}

			{
				// Written by the playback thread with the index of the last entry sent and cleared
				// when playback acts on Stop.
				_eventDataArea = new JTextField();
				_eventDataArea.setEnabled(true);
				_eventDataArea.setAlignmentX(Component.LEFT_ALIGNMENT);
				_eventDataArea.setEditable(true);
				_eventDataArea.setText("");
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(10, 10, 0, 100);
				gbc.gridx = 1;
				gbc.gridy = 4;
				gbc.weightx = 0.1;
				gbc.ipady = 5;
				gbc.ipadx = 5;
				leftPanel.add(_eventDataArea, gbc);
			}

			{
				GridBagConstraints gbc = new GridBagConstraints();
				JLabel sliderLabel = new JLabel("Speed:");
				gbc.fill = GridBagConstraints.HORIZONTAL;
				sliderLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(10, 20, 0, 0);
				gbc.gridx = 0;
				gbc.gridy = 5;
				gbc.gridwidth = 1;
				gbc.weightx = 0.1;
				gbc.weighty = 0.1;

				leftPanel.add(sliderLabel, gbc);
			}
			{
				// Slider positions 0 to 100 map to speed factors through getRealSliderValue; the
				// label table marks positions 1, 25, 50, 75 and 100.
				_slider = new JSlider(JSlider.HORIZONTAL, 0, 100, 1);
				_slider.setMajorTickSpacing(25);
				_slider.setEnabled(true);
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.SOUTH;
				gbc.insets = new Insets(10, 0, 0, 90);
				gbc.gridx = 1;
				gbc.gridy = 5;
				gbc.weightx = 0.1;
				gbc.weighty = 0.1;

				leftPanel.add(_slider, gbc);

				_labelTable = new Hashtable();
				_labelTable.put(new Integer(100), new JLabel("10.0"));
				_labelTable.put(new Integer(75), new JLabel("5.0"));
				_labelTable.put(new Integer(50), new JLabel("1.0"));
				_labelTable.put(new Integer(25), new JLabel("0.50"));
				_labelTable.put(new Integer(1), new JLabel("0.1"));

				_slider.setLabelTable(_labelTable);
				_slider.setPaintTicks(true);
				_slider.setPaintLabels(true);
				_slider.setPaintTrack(true);
				_slider.setAutoscrolls(true);
				// setValue(50) runs before the change listener is attached, so it fires no event
				// and _speedFromSlider keeps its default 0 until the user moves the slider;
				// playback then uses the plain 1000 ms interval, the same pace as the 1.0 label at
				// 50.
				_slider.setValue(50);

				_slider.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e)
					{
						JSlider source = (JSlider) e.getSource();
						// Only the final value of a drag is applied, so one drag gives one speed
						// update and one log line.
						if (!source.getValueIsAdjusting()) 
						{
							int fps = source.getValue();							
							_speedFromSlider = getRealSliderValue(fps);
						}
					}
				});
			}

			{
				GridBagConstraints gbc = new GridBagConstraints();
				JPanel buttonsPanel = new JPanel(new GridBagLayout());
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.SOUTH;
				gbc.insets = new Insets(0, 0, 0, 0);
				gbc.gridx = 0;
				gbc.gridy = 6;
				gbc.weightx = 1.0;
				gbc.weighty = 0.5;
				gbc.gridwidth = 2;

				leftPanel.add(buttonsPanel, gbc);

				gbc = new GridBagConstraints();
				_playButton = new JButton("Play");
				_playButton.setEnabled(true);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.SOUTH;
				gbc.insets = new Insets(0, 20, 20, 5);
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.weightx = 0.1;
				buttonsPanel.add(_playButton, gbc);

				_pauseButton = new JButton("Pause");
				_pauseButton.setEnabled(true);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.SOUTH;
				gbc.insets = new Insets(0, 5, 20, 5);
				gbc.gridx = 1;
				gbc.gridy = 0;
				gbc.weightx = 0.1;
				buttonsPanel.add(_pauseButton, gbc);

				_stopButton = new JButton("Stop");
				_stopButton.setEnabled(true);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.SOUTH;
				gbc.insets = new Insets(0, 5, 20, 20);
				gbc.gridx = 2;
				gbc.gridy = 0;
				gbc.weightx = 0.1;
				buttonsPanel.add(_stopButton, gbc);

				//Actions
 				_playButton.addActionListener(new ActionListener() {
					// Each Play starts a new playback thread from entry 0 with the current skip
					// text; Play, the slider and the skip field are disabled while it runs, so
					// speed can only change again after Pause or Stop.
					public void actionPerformed(ActionEvent ae)
					{
						String skipText = _skipDataArea.getText();
						_geeThread = new GenerateEmaneEventsThread(skipText);
						new Thread(_geeThread).start();
						_playButton.setEnabled(false);
						_slider.setEnabled(false);
						_skipDataArea.setEnabled(false);
						_pauseButton.setEnabled(true);
						_stopButton.setEnabled(true);						
					}
				});
				_pauseButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent ae)
					{
						Object obj = ae.getSource();
						if (obj == _pauseButton) 
						{
							// clicks cycles 1, 2, 0: the first click sets the pause flag and
							// relabels the button Resume, the second clears it; the slider is
							// enabled only while paused, and playback picks up a new speed when it
							// resumes.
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
				_stopButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent ae) 
					{
						// Stop only sets a flag; the playback thread checks it at the start of its
						// next entry, clears it and leaves the loop. Clearing _isThreadPause lets
						// a paused thread leave its sleep loop, send the current entry and then
						// reach that check.
						_isThreadStop = true;
						_slider.setEnabled(true);
						_skipDataArea.setEnabled(true);
						_playButton.setEnabled(true);
						_pauseButton.setEnabled(false);	
						_isThreadPause = false;
					}
				});	
			}

			this.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e) 
				{
					// Closing the window ends the process the same way as File > Exit.
					dispose();
					System.exit(1);             
				}
			});

			// _queue is created only here, at the end of window setup; the listeners above that
			// use it run only after construction.
			_queue = new LinkedBlockingQueue<String>();

			// The logging thread writes into _statusArea, which must already exist, so it is
			// started after the widgets are built.
			_loggingThread = new LoggingMsgThread(_statusArea);
			new Thread(_loggingThread).start();
		}
	
		/**
		 * Maps slider position v to a speed factor in four bands: 0 gives 0.1; 1 to 49 give v/50
		 * (25 gives 0.5); 50 to 74 rise linearly from 1 toward 5 (60 gives 1 + 0.4*4 = 2.6); 75 to
		 * 100 rise from 5 to 10 (100 gives 10). The chosen factor is also logged.
		 */
		protected double getRealSliderValue(int realIntVal)
		{
			System.out.println("**Slider realIntVal: " + realIntVal);
			double realVal = realIntVal;
			double value;
			if (realVal == 0) {
				value = 1.0 / 10.0;
			} else if (realVal < 50) {
				value = realVal / 50.0;
			} else if (50 <= realVal && realVal < 75) {
				value = 1.0 + ((realVal - 50) / 25.0) * 4;
			} else {
				value = 5.0 + ((realVal - 75) / 25.0) * 5.0;
			}

			System.out.println("**Slider from value: " + value);

			_queue.add("Speed factor: "+value + "x");	

			return value;		
		} 
	
		//Open position file
		protected void openPositionFile()     
		{
			// All four open methods share this flow: a chooser starting at _configPath limited to
			// .txt files; on approval the bar goes indeterminate and a new reader thread starts,
			// so this method returns while parsing runs; cancel logs a message and any other
			// result does nothing.
			JFileChooser chooser = new JFileChooser(_configPath);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new FileNameExtensionFilter("Text", "txt"));
			chooser.setAcceptAllFileFilterUsed(false);

			int ret = chooser.showDialog(null, "Open Location file");
			if (ret == JFileChooser.APPROVE_OPTION) {
				String file = chooser.getSelectedFile().getAbsolutePath();	
				_progressBar.setIndeterminate(true);
				_readPositionFileThread = new ReadPositionFileThread(file);
				new Thread(_readPositionFileThread).start(); 
				System.out.println(file); // Print the file name
			} else if (ret == JFileChooser.CANCEL_OPTION) {
				_queue.add("The operation was canceled");
			}
		}
		
		//Open combined position file
		protected void openCombinedPositionFile()     
		{
			JFileChooser chooser = new JFileChooser(_configPath);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new FileNameExtensionFilter("Text", "txt"));
			chooser.setAcceptAllFileFilterUsed(false);

			int ret = chooser.showDialog(null, "Open Location file");
			if (ret == JFileChooser.APPROVE_OPTION) {
				String file = chooser.getSelectedFile().getAbsolutePath();	
				_progressBar.setIndeterminate(true);
				// Starts the headerless combined-position reader.
				_readCombPositionFileThread = new ReadCombPositionFileThread(file);
				new Thread(_readCombPositionFileThread).start(); 
				System.out.println(file); // Print the file name
			} else if (ret == JFileChooser.CANCEL_OPTION) {
				_queue.add("The operation was canceled");
			}
		}
		
		protected void openNarrowBandPathlossFile()     
		{
			JFileChooser chooser = new JFileChooser(_configPath);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new FileNameExtensionFilter("Text", "txt"));
			chooser.setAcceptAllFileFilterUsed(false);

			int ret = chooser.showDialog(null, "Open Pathloss file");
			if (ret == JFileChooser.APPROVE_OPTION) {
				String file = chooser.getSelectedFile().getAbsolutePath();	
				_progressBar.setIndeterminate(true);
				// Starts the narrowband reader; its matrices go to narrowbandPathlossArray.
				_readNarrowBandPathlossFileThread = new ReadNarrowBandPathlossFileThread(file);
				new Thread(_readNarrowBandPathlossFileThread).start();
				System.out.println(file); // Print the file name
			} else if (ret == JFileChooser.CANCEL_OPTION) {
				_queue.add("The operation was canceled");
			}
		}
		
		protected void openWideBandPathlossFile()     
		{
			JFileChooser chooser = new JFileChooser(_configPath);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new FileNameExtensionFilter("Text", "txt"));
			chooser.setAcceptAllFileFilterUsed(false);

			int ret = chooser.showDialog(null, "Open Pathloss file");
			if (ret == JFileChooser.APPROVE_OPTION) {
				String file = chooser.getSelectedFile().getAbsolutePath();	
				_progressBar.setIndeterminate(true);
				// Starts the wideband reader; its matrices go to widebandPathlossArray.
				_readWideBandPathlossFileThread = new ReadWideBandPathlossFileThread(file);
				new Thread(_readWideBandPathlossFileThread).start();
				System.out.println(file); // Print the file name
			} else if (ret == JFileChooser.CANCEL_OPTION) {
				_queue.add("The operation was canceled");
			}
		}	
	}

	/**
	 * Walks _totalList in steps, sending each entry's location and pathloss events through _eegen
	 * and pacing entries by the slider speed; it is controlled only through _isThreadStop and
	 * _isThreadPause.
	 */
	public class GenerateEmaneEventsThread implements Runnable 
	{	
		protected String _skipLine;

		public GenerateEmaneEventsThread(final String skipLine) 
		{
			super();
			this._skipLine = skipLine;
		}

		public void run() 
		{

			System.out.println("**TotalNumEvents: " + _totalList.size());
			try 
			{
				int step = 0;
				// Base pace is 1000 ms divided by the speed factor: speed 2.6 gives (long)384.6 =
				// 384 ms and speed 0.5 gives 2000 ms; while _speedFromSlider is 0 the 1000 ms base
				// is kept.
				long intervalBetweenEvents = 1000; //millisecs	
				if (_speedFromSlider > 0) {					
					double dUpdatedInterval = intervalBetweenEvents / _speedFromSlider;
					intervalBetweenEvents = (long)dUpdatedInterval;
				}														
				// Blank skip text means step 1 and a number below 1 is raised to 1, so "3" sends
				// entries 0, 3, 6 and so on while "0" or "-2" send every entry. Text that is not
				// an integer throws here, before any event is sent, and goes to the catch at the
				// end.
				if (_skipLine.equals("") ) {
					step = 1;
				}  else {
					step = Math.max(1, Integer.parseInt(_skipLine));
				}																								

				// The bound is re-read each pass, so entries appended by a reader still loading
				// during playback are included.
				for (int i = 0; i < _totalList.size(); i = i + step)
				{
					if (_isThreadStop) {   
						_eventDataArea.setText("");
						_isThreadStop = false;
						break;
					} else{						
						// Pause is polled every 3 seconds, so a resume or stop can take up to 3 s
						// to be seen.
						while(_isThreadPause){	
							System.out.println("sleeping........");
							Thread.sleep(3000);
						}
						// Recomputed each entry so a speed chosen while paused applies after
						// resuming.
						if (_speedFromSlider > 0)
							intervalBetweenEvents = (long) (1000 / _speedFromSlider);
						
						EventData evtdata = _totalList.get(i);
						float[][] wideArray = evtdata.widebandPathlossArray;
				        float[][] narrowArray = evtdata.narrowbandPathlossArray;
						ArrayList<Position> posList = evtdata.positionList;
						// Timing covers only sending this entry's events, so the sleep below fills
						// the rest of the interval.
						long startTime = System.currentTimeMillis();
						
						// Position events go first, one per node, with altitude 0.0 and the nemId
						// stored by the reader.
						if (posList != null)
						{
							for (int j = 0; j < posList.size(); j++)
							{
								Position pos = posList.get(j);
								_eegen.generateLocationEvent(pos.nemId, pos.latitude, pos.longitude, 0.0);											
							}
						}			        

				        if (wideArray != null)
				        {
				        	// Every ordered pair of ids 1 to 159 except a node with itself is
				        	// sent, 159*158 = 25122 events per matrix; link 3 to 5 and link 5 to 3
				        	// are separate events taken from [3][5] and [5][3].
				        	for (int l = 1; l < _dimension; l++) 
				        	{
				        		for (int m = 1; m < _dimension; m++ )
				        		{
				        			if( l != m ) { //Nem self loop not allowed
				        				_eegen.generatePathlossEvent(l, m, wideArray[l][m]);		                    		                    			
				        			}  
				        		}			        			
				        	}	
				        }
				        
				        if (narrowArray != null)
				        {
				        	// When both matrices are on one entry, narrowband values are sent
				        	// after the wideband ones for the same links.
				        	for (int l = 1; l < _dimension; l++) 
				        	{
				        		for (int m = 1; m < _dimension; m++ )
				        		{
				        			if( l != m ) { //Nem self loop not allowed
				        				_eegen.generatePathlossEvent(l, m, narrowArray[l][m]);		                    		                    			
				        			}  
				        		}			        			
				        	}		        	
				        }
				        
						// If sending took 300 ms at a 384 ms interval the thread sleeps 84 ms; at
						// 384 ms or more it logs a message and goes on with no sleep.
						long timeToSendEvents = System.currentTimeMillis() - startTime;
						long timeToSleep = intervalBetweenEvents - timeToSendEvents;
						if (timeToSleep > 0)
						{
							Thread.sleep(timeToSleep);
						} else {
							_queue.add("Play back speed is too slow");
						}					
						// Shows the index of the entry just sent, e.g. 6 after the third entry
						// with step 3.
						_eventDataArea.setText(String.valueOf(i));
					}
				}  // end for loop

				// Reached both when the list is exhausted and after Stop breaks the loop; Play is
				// re-enabled and Pause and Stop are disabled.
				_queue.add("Position or/and Pathloss events done");		
				_playButton.setEnabled(true);
				_pauseButton.setEnabled(false);	
				_stopButton.setEnabled(false);					
			}
			catch(Exception ex)
			{
				// Any failure, including a bad skip value or an exception from the generator, logs
				// one message and leaves the buttons as they were.
				ex.printStackTrace();
				_queue.add("Error generating the EMANE events");
			}
			
		}

	}


	/**
	 * Set and cleared by the Pause button and cleared by Stop; read by the playback thread's wait
	 * loop.
	 */
	protected boolean _isThreadPause =  false;  
	/**
	 * Set by Stop and cleared by the playback thread when it acts on it.
	 */
	protected boolean _isThreadStop =  false;    
	protected JTextArea _statusArea;
	protected JTextField _eventDataArea;
	protected JTextField _skipDataArea;
	protected JButton _playButton;
	protected JButton _pauseButton;
	protected JButton _stopButton;
	protected JSlider _slider;
	/**
	 * Pause button click count: 1 means paused, reset to 0 on resume.
	 */
	protected int clicks = 0;
	protected Hashtable _labelTable;    
	/**
	 * Whole status log; the logging thread appends every queued message and redisplays the lot.
	 */
	protected StringBuffer _statusStr = new StringBuffer();
	/**
	 * Start directory for every file chooser; "." is the process working directory.
	 */
	public String _configPath = ".";
	public int _UAVAltitude;
	protected AnglovaScenarioFrame _scenarioFrame;
	/**
	 * Status messages from any thread; created in initComponents and consumed only by
	 * _loggingThread.
	 */
	protected LinkedBlockingQueue<String> _queue;
	protected LoggingMsgThread _loggingThread;
	protected GenerateEmaneEventsThread _geeThread;
	protected ReadPositionFileThread _readPositionFileThread;
	protected ReadCombPositionFileThread _readCombPositionFileThread;
	protected ReadNarrowBandPathlossFileThread _readNarrowBandPathlossFileThread;
	protected ReadWideBandPathlossFileThread _readWideBandPathlossFileThread;
	/**
	 * Speed factor from getRealSliderValue, written by the slider listener and read by playback; 0
	 * until the slider is first moved.
	 */
	protected double _speedFromSlider;
}
