/*
 * A Swing console that collects a position file, a NEM mapping file and a narrowband or wideband
 * pathloss file from the File menu, then builds an AnglovaDriver2 scenario from them and lets the
 * user play, pause and stop it. The menu handlers store the chosen paths in shared string fields,
 * where an empty string means "not chosen". A background LoadingFilesThread polls those fields and
 * calls init once a full set exists. Checkboxes and UAV altitude radio buttons mark node indices
 * in _totalNodesArray before Play. Status text from the handlers and from the driver, which
 * reports back through the Information callbacks, passes through _queue to a LoggingMsgThread that
 * appends it to the status area on the event thread.
 */
package us.quadenia.anglova;

import java.awt.Color;
import java.awt.Component;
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
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;

public class AnglovaScenarioConsole extends JFrame implements AnglovaDriver2.Information{
	
	/**
	 * Builds and shows the window first, then fills the node flags with false, then starts the
	 * loader thread. The loader can call init, and through it allEMANEEventsGeneratedFinished, so
	 * it is started only after every control already exists.
	 */
	public AnglovaScenarioConsole() {
		initComponents();
		this.setVisible(true);
		
		// Node indices 1..161 are used, index 0 is unused
		_totalNodesArray = new Boolean[ 162 ];

		for( int i = 0; i < 162; i++ )
		{
			_totalNodesArray[ i ] = false;
		}
		
		// The loader is the only path that creates _scenario, so Play, Pause and Stop return early
		// until it has finished.
		_loadingThread = new LoadingFilesThread();
		new Thread( _loadingThread ).start();
	}
	
	/**
	 * Polls the four path fields every 10 ms and builds the scenario once, as soon as a position
	 * file, a mapping file and either pathloss file have all been chosen, then exits its loop.
	 */
	public class LoadingFilesThread
	implements Runnable
	{
		/**
		 * Volatile so that a stop request made from another thread is seen by the polling loop.
		 */
		private volatile boolean stopRequested = false;
		
		public void requestStop()
		{
			stopRequested = true;
		}
		
		@Override
		public void run()
		{
			while( !stopRequested )
			{
				try
				{
					//If position, mapping and one type of pathloss file have been selected, start the scenario.
					if ( _positionFile != "" && _narrowbandPathlossFile != "" && _mappingNemsFile != "" )
					{
						// Narrowband is tested before wideband, so if both pathloss files are
						// chosen the narrowband one is passed to the driver; break ends the thread
						// after a single init.
						init( _positionFile, _narrowbandPathlossFile, _mappingNemsFile );
						break;
					}
					else if ( _positionFile != "" && _widebandPathlossFile != "" && _mappingNemsFile != "" )
					{
						init( _positionFile, _widebandPathlossFile, _mappingNemsFile );
						break;
					}
					else
					{			
						// A short sleep keeps the loop from spinning while the user is still
						// picking files in the dialogs.
						Thread.sleep( 10 );
					}
				}
				catch ( InterruptedException ex )
				{
					// An interrupt is logged and ends polling, so no scenario is built after it.
					System.err.println( ex.getMessage() );
					requestStop();
				}
			}
		}
	}
	
	/**
	 * The main entry point of the application.
	 * 
	 * @param args
	 *            the arguments of the command line. Not used in this case.
	 */
	public static void main(String[] args)
	{
		new AnglovaScenarioConsole();
	}
	
	/**
	 * Creates the driver with this frame as its Information callback, so driver messages reach the
	 * status log and the event count field. If the driver already reports itself finished, the
	 * controls are reset as if playback had ended.
	 */
	@SuppressWarnings( "deprecation" )
	protected void init( final String positionFile, final String pathlossFile, final String mappingNemsFile )
	{
		_scenario = new AnglovaDriver2( positionFile, pathlossFile, mappingNemsFile, this );
		 
		if( _scenario.scenarioFinished() )
			allEMANEEventsGeneratedFinished();
	}
	
	/**
	 * Information implementation that keeps only the latest line or event number in a volatile
	 * field; each new call overwrites the one before.
	 */
	public class PrintInfoFromDriverThread implements Runnable, AnglovaDriver2.Information
	{
		protected volatile String text = "";
		public void printText(String line) { text = line; }
		public void printEventNumber(String eventNumber) { text = eventNumber; }

		@Override
		public void run()
		{			
			while(true)
			{						
				if( text != "" )
				{
					System.out.println( "****Info:" + text );
					_queue.add( text );
				}
			}			
		}
	}
	
	/**
	 * Consumer side of _queue: it turns every queued message into a new line at the end of the
	 * status text area.
	 */
	public class LoggingMsgThread
	implements Runnable
	{

		protected JTextArea _logTextArea;
		
		public LoggingMsgThread( JTextArea logTextArea )
		{
			_logTextArea = logTextArea;
		}
		@Override
		public void run()
		{
			while (true)
			{
				try
				{
					// A timeout of Long.MAX_VALUE days makes this a blocking take; the null check
					// covers a poll that returns without an element.
					final String str = _queue.poll(Long.MAX_VALUE, TimeUnit.DAYS);
					if (str == null)
						continue;
					// invokeAndWait keeps the Swing update on the event thread and makes this
					// worker wait for it, so messages are shown one at a time in queue order.
					SwingUtilities.invokeAndWait(new Runnable()
					{
						@Override
						public void run()
						{
							// _statusStr holds every message so far, and the whole text is
							// replaced each time, so the area always shows the full log.
							_logTextArea.setText(_statusStr.append(str + "\n").toString());
							int position = 0;
							try
							{
								// Moving the caret to the start of the last line makes the
								// enclosing scroll pane follow the newest message.
								position = _statusArea.getLineStartOffset(_statusArea.getLineCount() - 1);
								_statusArea.setCaretPosition(position);
							}
							catch (BadLocationException blex)
							{
								blex.printStackTrace();
							}
						}
					});
				}
				catch (Exception ex)
				{
					System.err.println(ex.getMessage());
				}
			}			
		}
	}
	
	/**
	 * Builds the menu, the right column of node checkboxes, UAV altitude options and transport
	 * buttons, and the left column of status log, progress bar, skip and event count fields and
	 * speed slider. It ends by creating _queue and starting the logging thread.
	 */
	public void initComponents()
	{
		this.setTitle("Anglova Scenario");
		this.setMinimumSize(new Dimension(700,600));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 700 by 600 window on the screen; on a 1920 by 1080 screen it is placed at x =
		// 610, y = 240.
		this.setBounds((screenSize.width - 700) / 2, (screenSize.height - 600) / 2, 700, 600);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		final JMenuBar jmbMain = new JMenuBar();
        jmbMain.setBackground(new Color(191,209,229));
        
        final JMenu jmFile = new JMenu("File");
        jmbMain.add(jmFile); 
        this.setJMenuBar(jmbMain);
        
        final JMenuItem jmiLoadNarrowBandPathloss = new JMenuItem("Load Narrowband Pathloss...");
        jmFile.add(jmiLoadNarrowBandPathloss);
        
        JSeparator js = new JSeparator();
        jmFile.add(js);
        
        final JMenuItem jmiLoadNarrowBandNemMap = new JMenuItem("Load Narrowband NEM Mapping...");
        jmFile.add(jmiLoadNarrowBandNemMap);
        
        jmFile.add(js);
        
        final JMenuItem jmiLoadWideBandPathloss = new JMenuItem("Load Wideband Pathloss...");
        jmFile.add(jmiLoadWideBandPathloss);
               
        jmFile.add(js);
        
        final JMenuItem jmiLoadWideBandNemMap = new JMenuItem("Load Wideband NEM Mapping...");
        jmFile.add(jmiLoadWideBandNemMap);
        
        jmFile.add(js);
                
        final JMenuItem jmiPosition = new JMenuItem("Load Position...");
        jmFile.add(jmiPosition);
        
        jmFile.add(js); 
        
        final JMenuItem jmiExit = new JMenuItem("Exit");
        jmFile.add(jmiExit);
        
        // Each load item opens its chooser and then enables the node checkboxes and the Play and
        // Pause buttons, whether or not a file was actually accepted.
        jmiLoadNarrowBandPathloss.addActionListener( new ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				openNarrowBandPathlossFile();
				_comp1CB.setEnabled(true);
				_comp2CB.setEnabled(true);
				_comp3CB.setEnabled(true);
				_comp4CB.setEnabled(true);
				_commCB.setEnabled(true);
				_supp1CB.setEnabled(true);
				_supp2CB.setEnabled(true);
				_uavCB.setEnabled(true);
				_headquartCB.setEnabled(true);
				_playButton.setEnabled( true );
				_pauseButton.setEnabled( true );
			}
        });
                
        jmiLoadNarrowBandNemMap.addActionListener(new ActionListener() 
        {
			public void actionPerformed(ActionEvent e)
			{
				_queue.add("Loading Narrowband Mapping NEMs File ...");
				_playButton.setEnabled( true );
								
				openNemMapFile();
				_pauseButton.setEnabled( true );
				_comp1CB.setEnabled(true);
				_comp2CB.setEnabled(true);
				_comp3CB.setEnabled(true);
				_comp4CB.setEnabled(true);
				_commCB.setEnabled(true);
				_supp1CB.setEnabled(true);
				_supp2CB.setEnabled(true);
				_uavCB.setEnabled(true);
				_headquartCB.setEnabled(true);
				
				_playButton.setEnabled( true );
				_pauseButton.setEnabled( true );
			}
        });
        
        jmiLoadWideBandPathloss.addActionListener(new ActionListener() 
        {
			public void actionPerformed(ActionEvent e)
			{
				
				_queue.add("\nLoading Wideband Pathloss File ...");
				openWideBandPathlossFile();
				_comp1CB.setEnabled(true);
				_comp2CB.setEnabled(true);
				_comp3CB.setEnabled(true);
				_comp4CB.setEnabled(true);
				_commCB.setEnabled(true);
				_supp1CB.setEnabled(true);
				_supp2CB.setEnabled(true);
				_uavCB.setEnabled(true);
				_headquartCB.setEnabled(true);
				_playButton.setEnabled( true );
				_pauseButton.setEnabled( true );
			}
        });
        
        jmiLoadWideBandNemMap.addActionListener(new ActionListener() 
        {
			public void actionPerformed(ActionEvent e)
			{
				_queue.add("Selected Mapping NEMs File ...");
				openNemMapFile();
				_playButton.setEnabled( true );
				_pauseButton.setEnabled( true );
				_comp1CB.setEnabled(true);
				_comp2CB.setEnabled(true);
				_comp3CB.setEnabled(true);
				_comp4CB.setEnabled(true);
				_commCB.setEnabled(true);
				_supp1CB.setEnabled(true);
				_supp2CB.setEnabled(true);
				_uavCB.setEnabled(true);
				_headquartCB.setEnabled(true);
				_playButton.setEnabled( true );
				_pauseButton.setEnabled( true );
			}
        });
          
        jmiPosition.addActionListener(new ActionListener() 
        {
			public void actionPerformed(ActionEvent e)
			{
				_queue.add("Loading Position File ...");
				openPositionFile();
				_playButton.setEnabled( true );
				_pauseButton.setEnabled( true );
				_comp1CB.setEnabled(true);
				_comp2CB.setEnabled(true);
				_comp3CB.setEnabled(true);
				_comp4CB.setEnabled(true);
				_commCB.setEnabled(true);
				_supp1CB.setEnabled(true);
				_supp2CB.setEnabled(true);
				_uavCB.setEnabled(true);
				_headquartCB.setEnabled(true);
				_playButton.setEnabled( true );
				_pauseButton.setEnabled( true );
			}
        });
        
        // Exit disposes the frame and then ends the JVM with status 1.
        jmiExit.addActionListener(new ActionListener() 
        {
			public void actionPerformed(ActionEvent e)
			{
				dispose();
				System.exit(1);
			}        	
        });
		
		Box mainPanel = Box.createHorizontalBox();
		this.add(mainPanel);
		
		JPanel leftPanel = new JPanel(new GridBagLayout());
		mainPanel.add(leftPanel);

		JPanel rightPanel = new JPanel(new GridBagLayout());
		mainPanel.add(rightPanel);
		
		//Checkboxes
		GridLayout gl = new GridLayout(12,1);
		// Twelve equal rows with a 10 pixel gap: nine checkboxes and the radio button row fill ten
		// of them.
		JPanel upPanel = new JPanel(gl);
		gl.setVgap( 10 );
		rightPanel.add( upPanel );
		
		_comp1CB = new JCheckBox( "Company1" );
		_comp1CB.setEnabled( true );
		_comp1CB.setSelected( false );
		
		_comp2CB = new JCheckBox( "Company2" );
		_comp2CB.setEnabled( true );
		_comp2CB.setSelected( false );

		_comp3CB = new JCheckBox( "Company3" );
		_comp3CB.setEnabled( true );
		_comp3CB.setSelected( false );

		_comp4CB = new JCheckBox( "Company4" );
		_comp4CB.setEnabled( true );
		_comp4CB.setSelected( false );

		_commCB = new JCheckBox( "Command and Artillery" );	
		_commCB.setEnabled( true );
		_commCB.setSelected( false );
		
		_supp1CB = new JCheckBox( "Support1" );
		_supp1CB.setEnabled( true );
		_supp1CB.setSelected( false );

		_supp2CB = new JCheckBox( "Support2" );	
		_supp2CB.setEnabled( true );
		_supp2CB.setSelected( false );

		_headquartCB = new JCheckBox( "Headquarters" );	
		_headquartCB.setEnabled( true );
		_headquartCB.setSelected( false );

		_uavCB = new JCheckBox( "UAV" );
		_uavCB.setEnabled( true );
		_uavCB.setSelected( false );

		upPanel.add( _comp1CB );
		upPanel.add( _comp2CB );
		upPanel.add( _comp3CB );
		upPanel.add( _comp4CB );
		upPanel.add( _commCB );
		upPanel.add( _supp1CB );
		upPanel.add( _supp2CB );
		upPanel.add( _headquartCB );
		upPanel.add( _uavCB );
		
		//radio buttons
		_option1 = new JRadioButton("50 m");
		_option2 = new JRadioButton("100 m");
		_option3 = new JRadioButton("500 m");

		// The group makes the three altitudes mutually exclusive; clearSelection in the UAV
		// handler relies on it.
		final ButtonGroup group = new ButtonGroup();
		group.add(_option1);
		group.add(_option2);
		group.add(_option3);

		RadioButtonActionListener actionListener = new RadioButtonActionListener();
		_option1.addActionListener(actionListener);
		_option2.addActionListener(actionListener);
		_option3.addActionListener(actionListener);

		// Altitudes start disabled and are enabled only while the UAV checkbox is ticked.
		_option1.setEnabled( false );
		_option2.setEnabled( false );
		_option3.setEnabled( false );
		JPanel rbPanel;
		GridLayout gl2 = new GridLayout(1,3,0,10);
		rbPanel = new JPanel( gl2 );
		rbPanel.add(_option1);
		rbPanel.add(_option2);
		rbPanel.add(_option3);
		
		upPanel.add( rbPanel );
		upPanel.setBorder(BorderFactory.createEmptyBorder(20, 5, 5 ,5));
		
		
		// One shared listener for all nine checkboxes; it finds the box by its source and sets or
		// clears that group's block of node flags. Company1 to Company4 own 24 indices each
		// (1..24, 25..48, 49..72, 73..96), Command and Artillery owns 97..118, and Headquarters
		// owns 158.
		ItemListener itemListener = new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				Object source = e.getItemSelectable();

				if( source == _comp1CB )
				{
					if ( _comp1CB.isSelected() )
					{
						for ( int i = 1; i <= 24; i++ )
							_totalNodesArray[ i ] = true;
						System.out.println( "comp1CB has been selected" );
					}
					else
					{
						for ( int i = 1; i <= 24; i++)
							_totalNodesArray[ i ] = false;
						System.out.println( "comp1CB has been deselected" );
					}
				}
				if( source == _comp2CB ){
					if ( _comp2CB.isSelected() ){
						for ( int i = 25; i <= 48; i++ )
							_totalNodesArray[ i ] = true;
					}
					else
					{
						for ( int i = 25; i <= 48; i++)
							_totalNodesArray[ i ] = false;
					}
				}
				if( source == _comp3CB ){
					if ( _comp3CB.isSelected() ){
						for ( int i = 49; i <= 72; i++ )
							_totalNodesArray[ i ] = true;
					}
					else
					{
						for ( int i = 49; i <= 72; i++)
							_totalNodesArray[ i ] = false;
					}
				}
				if( source == _comp4CB ){
					if ( _comp4CB.isSelected() ){
						for ( int i = 73; i <= 96; i++ )
							_totalNodesArray[ i ] = true;
					}
					else
					{
						for ( int i = 73; i <= 96; i++)
							_totalNodesArray[ i ] = false;
					}
				}
				if( source ==_commCB ){
					if ( _commCB.isSelected() ){
						for ( int i = 97; i <= 118; i++ )
							_totalNodesArray[ i ] = true;
					}
					else
					{
						for ( int i = 97; i <= 118; i++)
							_totalNodesArray[ i ] = false;
					}
				}
				if( source == _supp1CB )
				{
					if ( _supp1CB.isSelected() )
					{
						// Support1 is not contiguous: 119..128, 139, 140 and 143..150, which is 20
						// nodes in all.
						for ( int i = 119; i <= 128; i++ )
							_totalNodesArray[ i ] = true;
						_totalNodesArray[ 139 ] = true;
						_totalNodesArray[ 140 ] = true;
						for( int i = 143; i <= 150; i++ )
							_totalNodesArray[ i ] = true;
					}
					else
					{
						for ( int i = 119; i <= 128; i++ )
							_totalNodesArray[ i ] = false;
						_totalNodesArray[ 139 ] = false;
						_totalNodesArray[ 140 ] = false;
						for( int i = 143; i <= 150; i++ )
							_totalNodesArray[ i ] = false;
					}
				}	
				if( source == _supp2CB )
				{
					if ( _supp2CB.isSelected() )
					{
						// Support2 interleaves with Support1: 129..138, 141, 142 and 151..157,
						// which is 19 nodes.
						for ( int i = 129; i <= 138; i++ )
							_totalNodesArray[ i ] = true;
						_totalNodesArray[ 141 ] = true;
						_totalNodesArray[ 142 ] = true;
						for( int i = 151; i <= 157; i++ )
							_totalNodesArray[ i ] = true;
					}
					else
					{
						for ( int i = 129; i <= 138; i++ )
							_totalNodesArray[ i ] = false;
						_totalNodesArray[ 141 ] = false;
						_totalNodesArray[ 142 ] = false;
						for( int i = 151; i <= 157; i++ )
							_totalNodesArray[ i ] = false;
					}
				}	
				if( source ==_headquartCB ){
					if ( _headquartCB.isSelected() ){
						// Headquarters is the single index 158.
						_totalNodesArray[ 158 ] = true;
						System.out.println( "_headquartCB has been selected" );
					}
					else
						_totalNodesArray[ 158 ] = false;
				}
				
				
				if( source == _uavCB )
				{
					if ( _uavCB.isSelected() )
					{	
						// Ticking UAV sets no node flag by itself; a flag in 159..161 is set only
						// when an altitude button is chosen.
						_option1.setEnabled( true );
						_option2.setEnabled( true );
						_option3.setEnabled( true );
					}
					else
					{
						// Unticking UAV clears the altitude choice and all three UAV flags, 159 to
						// 161, whichever was set.
						group.clearSelection();
						_option1.setEnabled( false );
						_option2.setEnabled( false );
						_option3.setEnabled( false );
						for( int i = 159; i <= 161; i++ )
							_totalNodesArray[ i ] = false;
					}
				}
			}
		};
		
		_comp1CB.addItemListener( itemListener );
		_comp2CB.addItemListener( itemListener );
		_comp3CB.addItemListener( itemListener );
		_comp4CB.addItemListener( itemListener );
		_commCB.addItemListener( itemListener );
		_supp1CB.addItemListener( itemListener );
		_supp2CB.addItemListener( itemListener );
		_uavCB.addItemListener( itemListener );
		_headquartCB.addItemListener( itemListener );
		
		
		// Play, Pause and Stop sit in one row of a nested panel that is anchored to the bottom of
		// the right column.
		GridBagConstraints gbc = new GridBagConstraints();	
		
		JPanel buttonsPanel = new JPanel( new GridBagLayout() );
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.insets = new Insets( 0, 5, 20, 5 );
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weighty= 0.5;
		
		rightPanel.add( buttonsPanel, gbc );
	
		gbc = new GridBagConstraints();
		_playButton = new JButton( "Play" );	
		_playButton.setEnabled( true );
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.insets = new Insets( 5, 5, 20, 5 );
		gbc.gridx = 0;
		gbc.gridy = 0;
		buttonsPanel.add( _playButton, gbc );
		
		_pauseButton = new JButton( "Pause" );	
		_pauseButton.setEnabled( true );

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.insets = new Insets( 5, 5, 20, 5 );
		gbc.gridx = 1;
		gbc.gridy = 0;
		buttonsPanel.add( _pauseButton, gbc );
		
		_stopButton = new JButton( "Stop" );	
		_stopButton.setEnabled( true );

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.insets = new Insets( 5, 5, 20, 5 );
		gbc.gridx = 2;
		gbc.gridy = 0;
		buttonsPanel.add( _stopButton, gbc );
		
		_playButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Does nothing until the loader thread has created the driver.
				if( _scenario == null ) return;
				_skipDataArea.getText();
				
				// Refreshes _isCheckBoxesSelected from the node flags before playback starts.
				checkBoxesSelected();
				_scenario.playScenario( 0, -1 );
				// While playing, the node selection, altitudes, speed slider and skip field are
				// locked; Stop or the end of the scenario unlocks the selection again.
				_playButton.setEnabled( false );
				_comp1CB.setEnabled(false);
				_comp2CB.setEnabled(false);
				_comp3CB.setEnabled(false);
				_comp4CB.setEnabled(false);
				_commCB.setEnabled(false);
				_supp1CB.setEnabled(false);
				_supp2CB.setEnabled(false);
				_uavCB.setEnabled(false);
				_option1.setEnabled(false);
				_option2.setEnabled(false);
				_option3.setEnabled(false);
				_headquartCB.setEnabled(false);
				_slider.setEnabled(false);
				_skipDataArea.setEnabled( false );
				_pauseButton.setEnabled( true );
				_stopButton.setEnabled( true );
				
			}
		});
		
		_pauseButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if( _scenario == null ) return;
				Object source = ae.getSource();
				if( source == _pauseButton )
				{
					// clicks alternates between 1 and 2: the first press pauses, shows "Resume"
					// and enables the speed slider; the second resumes, restores "Pause", disables
					// the slider and resets the count to 0.
					clicks++;
					if(clicks == 1)
					{
						_slider.setEnabled( true );
						_pauseButton.setText( "Resume" );
						_scenario.pauseScenario();
					}
					if(clicks == 2)
					{
						_slider.setEnabled( false );
						_pauseButton.setText( "Pause" );
						_scenario.resumeScenario();
						clicks = 0;

					}				
				}
			}
		});
		
		_stopButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Stop unlocks the selection controls, the slider and the skip field, re-enables
				// Play, disables Pause, and then stops the driver.
				if( _scenario == null ) return;
				_slider.setEnabled( true );
				_skipDataArea.setEnabled( true );
				_playButton.setEnabled( true );
				_pauseButton.setEnabled( false );
				_comp1CB.setEnabled(true);
				_comp2CB.setEnabled(true);
				_comp3CB.setEnabled(true);
				_comp4CB.setEnabled(true);
				_commCB.setEnabled(true);
				_supp1CB.setEnabled(true);
				_supp2CB.setEnabled(true);
				_uavCB.setEnabled(true);
				_headquartCB.setEnabled(true);
				_scenario.stopScenario();
			}
		});
		
		// Messages Area
		gbc = new GridBagConstraints();
		JLabel statusLabel = new JLabel( "Status" );
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets( 0, 20, 0, 20 );
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.1;
		leftPanel.add( statusLabel, gbc);
				
		gbc = new GridBagConstraints();
		_statusArea = new JTextArea();
		_statusArea.setEditable(false);
		_statusArea.setAutoscrolls( true );

		_statusArea.copy();
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets( 5, 20, 5, 5 );
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.9;
		gbc.weighty = 0.9;
		gbc.gridwidth = 2;
		
		JScrollPane sp = new JScrollPane(_statusArea);
		
		leftPanel.add(sp, gbc);

		//Progress Bar
		gbc = new GridBagConstraints();
		// Range 0 to 100 with no painted text.
		_progressBar = new JProgressBar( 0, 100 );
		_progressBar.setString( "" );
		_progressBar.setStringPainted( false );
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.insets = new Insets( 5, 20, 0, 20 );
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.2;
		gbc.gridwidth = 2;
		
		leftPanel.add( _progressBar, gbc);

		//Skip data length text area
		gbc = new GridBagConstraints();
		JLabel skipLabel = new JLabel( "Skip Values:" );
		skipLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 10, 50, 0, 0 );
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		leftPanel.add( skipLabel, gbc);
						
		// Editable text field for skip values; it is disabled while playing and enabled again by
		// Stop.
		_skipDataArea = new JTextField();
		_skipDataArea.setEnabled( true );
		_skipDataArea.setAlignmentX(JTextField.LEFT_ALIGNMENT);
		_skipDataArea.setEditable( true );
		_skipDataArea.setText( "" );
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 10, 10, 0, 160 );
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.weightx = 0.1;
		gbc.ipady = 5;
		gbc.ipadx = 5;
		leftPanel.add( _skipDataArea, gbc);
		
		// Event count text area
		gbc = new GridBagConstraints();
		JLabel eventCtLabel = new JLabel( "Event Count:" );
		eventCtLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 10, 50, 0, 0 );
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		leftPanel.add( eventCtLabel, gbc);
						
		// Shows the latest event number that the driver passes to printEventNumber.
		_eventDataArea = new JTextField();
		_eventDataArea.setEnabled( true );
		_eventDataArea.setAlignmentX(JTextField.LEFT_ALIGNMENT);
		_eventDataArea.setEditable( true );
		_eventDataArea.setText( "" ); 
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 10, 10, 0, 160 );
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.weightx = 0.1;
		gbc.ipady = 5;
		gbc.ipadx = 5;
		leftPanel.add( _eventDataArea, gbc);
		
		//Slider 
		gbc = new GridBagConstraints();
		JLabel sliderLabel = new JLabel( "Speed:" );
		sliderLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
			
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 0, 50, 5, 0 );
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		gbc.weighty= 0.1;
		leftPanel.add( sliderLabel, gbc);
		
		// Orientation 0 is horizontal; the range is 0 to 100 and it starts at 1 before being set
		// to 50, which maps to a speed of 1.0.
		_slider = new JSlider( 0, 0, 100, 1 );
		_slider.setMajorTickSpacing( 25 );
		_slider.setEnabled(true);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.insets = new Insets( 0, 0, 5, 40 );
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.weightx = 0.1;
		gbc.weighty= 0.1;
		leftPanel.add( _slider, gbc );
			
		// Tick labels at positions 25, 50, 75 and 100 show the factors getRealSliderValue returns
		// there: 0.50, 1.0, 5.0 and 10.0.
		_labelTable = new Hashtable();
		_labelTable.put( new Integer( 100 ), new JLabel("10.0") );
		_labelTable.put( new Integer( 75 ), new JLabel("5.0") );
		_labelTable.put( new Integer( 50 ), new JLabel("1.0") );
		_labelTable.put( new Integer( 25 ), new JLabel("0.50") );
		_labelTable.put( new Integer( 1 ), new JLabel("0.1") );
		_slider.setLabelTable( _labelTable );
		_slider.setPaintTicks( true );
		_slider.setPaintLabels( true );
		_slider.setPaintTrack( true );
		_slider.setAutoscrolls( true );
		_slider.setValue( 50 );
		
		_slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) 
			{
			    JSlider source = (JSlider)e.getSource();
			    // The value is converted only once the user lets go of the knob, not on every step
			    // of a drag.
			    if (!source.getValueIsAdjusting()) 
			    {
			        int fps = source.getValue();
			        
					_speedFromSlider = getRealSliderValue( fps );
			    }
			}
		});

		// Closing the window exits the same way as the Exit menu item, with status 1.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
				System.exit(1);
			}
		});
		
		// The queue must exist before the logging thread starts polling it; the menu and button
		// handlers only use it after the user acts.
		_queue = new LinkedBlockingQueue<String>();
		_loggingThread = new LoggingMsgThread( _statusArea );
		new Thread( _loggingThread ).start();
	}
	
	/**
	 * Maps the slider position 0..100 to a speed factor in three linear pieces: below 50 it is
	 * value/50, from 50 to 75 it rises from 1 to 5, and from 75 to 100 it rises from 5 to 10. For
	 * example 25 gives 0.5, 60 gives 1 + 10/25*4 = 2.6, 100 gives 5 + 25/25*5 = 10, and 0 is set
	 * to 0.1. The result is also posted to the status log.
	 */
	protected double getRealSliderValue( int realIntVal )
    {
		System.out.println( "**Slider realIntVal: " + realIntVal );
		
        double realVal = realIntVal;
        double value = 0;
        
        if( realVal == 0 )
            value = 0.1;
        else if( realVal < 50 )
         	value = realVal / 50;
		else if( 50 <= realVal && realVal < 75 )
		 	value = 1 + (realVal - 50) / 25 * 4;
		else
			value = 5 + (realVal - 75) / 25 * 5;
        
        System.out.println( "**Slider from value: " + value );
        
        _queue.add( "Speed factor: " + value + "x" );
         
        return value;

    }
	
	/**
	 * Sets _isCheckBoxesSelected to true at the first index from 1 to 159 whose flag is set, and
	 * stops there. If only Company2 is ticked, the scan reaches index 25, sets true and breaks;
	 * with nothing ticked, each pass writes false.
	 */
	protected void checkBoxesSelected()
	{
		for( int i = 1 ; i <= 159; i++)
		{
			if( _totalNodesArray[ i ] == true)
			{
				_isCheckBoxesSelected = true;
				break;
			}
			else
				_isCheckBoxesSelected = false;
		}
	}
	
	/**
	 * Records the UAV altitude in metres and sets one flag per choice: 50 m sets 159, 100 m sets
	 * 160 and 500 m sets 161. Choosing another altitude does not clear the flag set by an earlier
	 * choice.
	 */
	public class RadioButtonActionListener implements ActionListener
	{
		public void actionPerformed( ActionEvent event ) 
		{
			JRadioButton button = (JRadioButton) event.getSource();
			
			if( button == _option1 )
			{
				_UAVAltitude = 50;
				_totalNodesArray[ 159 ] = true;
			}
			else if( button == _option2 )
			{
				_UAVAltitude = 100;
				_totalNodesArray[ 160 ] = true;
			}
			else if( button == _option3 )
			{
				_UAVAltitude = 500;
				_totalNodesArray[ 161 ] = true;
			}
			System.out.println( "**_UAVAltitute: " + _UAVAltitude );
		}
	}
	
	/**
	 * Opens a chooser rooted at _configPath that shows only .txt files. A path containing
	 * "mapping" in any letter case is rejected and the field is reset to empty, so the loader
	 * keeps waiting.
	 */
	protected void openNarrowBandPathlossFile()
	{
		JFileChooser chooser = new JFileChooser( _configPath );

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		chooser.addChoosableFileFilter( new FileNameExtensionFilter( "Text", "txt" ) );

		chooser.setAcceptAllFileFilterUsed( false );

		int ret = chooser.showDialog( null, "Open Pathloss file" );

		if( ret == JFileChooser.APPROVE_OPTION )
		{	
			_narrowbandPathlossFile = chooser.getSelectedFile().getAbsolutePath();
			
			if ( _narrowbandPathlossFile.matches( "(?i).*Mapping.*" )) 
			{
			    _queue.add("Wrong File selection");
			    _narrowbandPathlossFile = "";
			    return;
			}

			// Set only when a narrowband file is accepted.
			_usingNarrowFile = true;
			
			System.out.println(_narrowbandPathlossFile);
			_queue.add("NarrowBandPathlossFile selection done");
		}
		else if( ret == JFileChooser.CANCEL_OPTION )
			_queue.add( "The operation was canceled" );
	}
	
	protected void openWideBandPathlossFile()
	{
		JFileChooser chooser = new JFileChooser( _configPath );

		chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

		chooser.addChoosableFileFilter( new FileNameExtensionFilter( "Text", "txt" ) );

		chooser.setAcceptAllFileFilterUsed( false );

		int ret = chooser.showDialog( null, "Open Pathloss file" );

		if( ret == JFileChooser.APPROVE_OPTION )
		{	
			_widebandPathlossFile = chooser.getSelectedFile().getAbsolutePath();
			
			// Same check as for narrowband; for example a path ending in NemMapping.txt is refused
			// as a pathloss file.
			if ( _widebandPathlossFile.matches( "(?i).*Mapping.*" )) 
			{
			    _queue.add("Wrong File selection");
			    _widebandPathlossFile = "";
			    return;
			}
			
			System.out.println( "**_widebandPathlossFile*: " + _widebandPathlossFile );
			_queue.add( "WideBandPathlossFile selection done" );
		}
		else if( ret == JFileChooser.CANCEL_OPTION )
			_queue.add( "The operation was canceled" );
	}
	
	protected void openNemMapFile()
	{
		JFileChooser chooser = new JFileChooser( _configPath );

		chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

		chooser.addChoosableFileFilter( new FileNameExtensionFilter( "Text", "txt" ) );

		chooser.setAcceptAllFileFilterUsed( false );

		int ret = chooser.showDialog( null, "Open mapping NEMse" );

		if( ret == JFileChooser.APPROVE_OPTION )
		{
			_mappingNemsFile = chooser.getSelectedFile().getAbsolutePath();
			System.out.println( "**_mappingNemsFile*: " + _mappingNemsFile );
			
			// The reverse of the pathloss check: a mapping file must contain "mapping" in its path
			// in any case, so a path ending in pathloss.txt is refused here.
			if ( !(_mappingNemsFile.matches( "(?i).*Mapping.*" ))) 
			{
			    _queue.add("Wrong File selection");
			    _mappingNemsFile = "";
			    return;
			}
			
			System.out.println(_mappingNemsFile);

			_queue.add( "NemMapFile selection done" );
		}
		else if( ret == JFileChooser.CANCEL_OPTION )
			_queue.add( "The operation was canceled" );	
	}	
	
	/**
	 * The position file is accepted without any name check; any chosen .txt path counts as set.
	 */
	protected void openPositionFile()
	{
		JFileChooser chooser = new JFileChooser( _configPath );
		
		chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		
		chooser.addChoosableFileFilter( new FileNameExtensionFilter( "Text", "txt" ) );

		chooser.setAcceptAllFileFilterUsed( false );

		int ret = chooser.showDialog( null, "Open Location file" );

		if( ret == JFileChooser.APPROVE_OPTION )
		{
			_positionFile = chooser.getSelectedFile().getAbsolutePath();
			System.out.println( "**_positionFile*: " + _positionFile );
			_queue.add("PositionFile selection done");
		}
		else if( ret == JFileChooser.CANCEL_OPTION )
			_queue.add("The operation was canceled");
	}
	
	/**
	 * Driver callback: each non-empty line is queued for the status log.
	 */
	@Override
	public void printText(String text)
	{		
		if( text != "" )
			_queue.add( text );
	}
	
	/**
	 * Driver callback: writes the event number straight into the event count field instead of the
	 * log.
	 */
	@Override
	public void printEventNumber(String text)
	{		
		if( text != "" )
		{
			_eventDataArea.setText( text );
		}
	}
	
	public void setEventDataText( String text )
	{
		_eventDataArea.setText( text );
	}
	
	/**
	 * Restores the state used before playback: Play is enabled, Pause and Stop are disabled, and
	 * the node checkboxes can be changed again.
	 */
	public void allEMANEEventsGeneratedFinished()
	{
		_queue.add("Position or/and Pathloss events done");
		_playButton.setEnabled( true );
		_pauseButton.setEnabled( false );
		_stopButton.setEnabled( false );
		_comp1CB.setEnabled( true );
		_comp2CB.setEnabled( true );
		_comp3CB.setEnabled( true );
		_comp4CB.setEnabled( true );
		_commCB.setEnabled( true );
		_supp1CB.setEnabled( true );
		_supp2CB.setEnabled( true );
		_uavCB.setEnabled( true );
		_headquartCB.setEnabled( true );
		
	}
	
	public AnglovaScenarioConsole _thisframe = this;
	public AnglovaDriver2 _scenario;
	public JProgressBar _progressBar;
	public boolean _isCheckBoxesSelected = false;
	public boolean _usingNarrowFile = false;
	/**
	 * One flag per node index 1..161, grouped by the checkbox ranges and UAV altitudes;
	 * checkBoxesSelected reads it before each play.
	 */
	public Boolean[] _totalNodesArray;
	public JTextArea _statusArea;
	public JTextField _eventDataArea;
	public JTextField _skipDataArea;
	public JCheckBox _comp1CB;
	public JCheckBox _comp2CB;
	public JCheckBox _comp3CB;
	public JCheckBox _comp4CB;
	public JCheckBox _commCB;
	public JCheckBox _supp1CB;
	public JCheckBox _supp2CB;
	public JCheckBox _uavCB;
	public JCheckBox _headquartCB;
	public JButton _playButton;
	public JButton _pauseButton;
	public JButton _stopButton;
	public JSlider _slider;
	public JRadioButton _option1;
	public JRadioButton _option2;
	public JRadioButton _option3;
	/**
	 * Counts Pause presses; it is only ever 0 or 1 between presses, since it is reset to 0 after a
	 * resume.
	 */
	protected int clicks = 0;
	protected Hashtable _labelTable;
	/**
	 * Holds the whole status log text, which the logging thread appends to and then copies into
	 * the text area.
	 */
	protected StringBuffer _statusStr = new StringBuffer();
	/**
	 * Starting directory for every file chooser.
	 */
	public String _configPath = ".";
	public int _UAVAltitude;
	protected LinkedBlockingQueue< String > _queue;
	protected LoggingMsgThread _loggingThread;
	protected LoadingFilesThread _loadingThread;
	/**
	 * An empty string means no file of that kind has been accepted yet; the loader tests these
	 * four fields to decide when to call init.
	 */
	protected String _narrowbandPathlossFile = "";
	protected String _widebandPathlossFile = "";
	protected String _positionFile = "";
	protected String _mappingNemsFile = "";
	protected double _speedFromSlider;
}
