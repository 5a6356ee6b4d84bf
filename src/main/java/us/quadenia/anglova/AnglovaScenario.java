/*
 * Replays recorded node positions and pairwise pathloss values as EMANE location and pathloss
 * events, driven from a Swing window. Four loader runnables parse text files on background
 * threads. They merge their rows into _totalList, one EventData per time step, so a position file
 * and a pathloss file fill the same step entries. The Play button starts a runnable that walks
 * _totalList and sends events through _eegen for the nodes enabled by the group check boxes. It
 * sleeps so that each step lasts 1000 ms divided by the slider's speed factor. All threads report
 * through _queue, which LoggingMsgThread drains into the status area, while pause, stop, speed and
 * node selection are shared fields the playback loop reads on every step.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;

import us.quadenia.emane.EMANEEventGenerator;

/**
 * Holds every piece of shared state; the inner runnables and the frame read and write these fields
 * directly rather than passing values between each other.
 */
public class AnglovaScenario {
	public double _latitude;
	public double _longitude;
	public EMANEEventGenerator _eegen;
	/**
	 * One entry per time step, indexed by the order of data lines in a file. Each loader fills
	 * only positionList or only pathlossArray and leaves the other field as it was, so either may
	 * be null when playback reads the entry.
	 */
	public ArrayList<EventData> _totalList;
	/**
	 * Matrix side used both to allocate pathloss arrays and to bound playback's pair loops. Row
	 * and column 0 stay unused so node numbers index directly. The header pathloss loader sets it
	 * to the ID count plus one and the combined loaders reset it to 160, so the most recent load
	 * decides it.
	 */
	int _dimension = 160;
	private JProgressBar _progressBar;

	/**
	 * One node's fix at one time step; nemId is the ID handed to the location event, taken from
	 * the file header or from the pair's position on the line.
	 */
	class Position {
		double latitude;
		double longitude;
		int nemId;
	}

	/**
	 * Everything replayed for one time step; pathlossArray is square with side _dimension and is
	 * indexed [l][m] by the node numbers later passed to generatePathlossEvent.
	 */
	class EventData {
		ArrayList<Position> positionList;
		float[][] pathlossArray;
	}

	/**
	 * Builds and shows the window first, because its initComponents creates _queue, _progressBar
	 * and every control the listeners touch. _eegen and the selection table are set up afterwards,
	 * which is enough since they are only used once the user loads a file or presses Play.
	 */
	public AnglovaScenario() {

		_totalList = new ArrayList<EventData>();
		_scenarioFrame = new AnglovaScenarioFrame();
		_scenarioFrame.setVisible(true);
		_eegen = new EMANEEventGenerator();
		_eegen.init();
		// Slots 1 to 160 hold one flag per node number and slot 0 is unused. They are filled with
		// false because a new Boolean[] holds nulls, and unboxing null in the if tests below would
		// throw NullPointerException.
		_totalNodesArray = new Boolean[161];
		for (int i = 0; i < 161; i++) {
			_totalNodesArray[i] = false;
		}
	}

	public class ReadPositionFileThread implements Runnable {
		protected String _filename;

		public ReadPositionFileThread(String filename) {
			_filename = filename;
		}

		public void run() {
			String strLine = "";
			try {
				System.out.println("----_filename: " + _filename);
				FileInputStream fstream = new FileInputStream(_filename);
				BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				_queue.add("\nLoading Positions.....\n");
				// time is the step index into _totalList; lineNum starts at 1 so the header tests
				// match the file's own line numbers.
				int time = 0;
				int lineNum = 1;
				int numNodes = 0;
				String[] idsArray = null;
				/* Read File Line By Line */
				while ((strLine = br.readLine()) != null) {

					// The ID list is comma separated with optional spaces around each comma. A
					// line without Node_IDs = yields a single element, so indexing [1] throws and
					// the catch below ends the load.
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
						String[] lineArray = strLine.split("\\s+");
						ArrayList<Position> positionList = new ArrayList<Position>();

						for (int j = 0; j < idsArray.length; j++) {
							for (int i = 0; i < lineArray.length; i += 2) {
								double lat = Double.parseDouble(lineArray[i]);
								double lng = Double.parseDouble(lineArray[i + 1]);

								Position position = new Position();
								position.latitude = lat;
								position.longitude = lng;
								String idStr = idsArray[j++].trim();
								position.nemId = Integer.parseInt(idStr);
								positionList.add(position);
							}
						}
						// Locked because the other loaders write the same list from their own
						// threads. Step time is appended while the list is still that short;
						// otherwise only positionList of the existing entry is replaced, keeping
						// any pathloss array a pathloss file put there. The isEmpty case is the
						// same append for time 0.
						synchronized (_totalList) {
						if (_totalList.isEmpty()) {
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
						// Reports the header's ID count, not the number of pairs actually found on
						// the line.
						numNodes = idsArray.length;
					}
					lineNum++;
				}
				_queue.add("Total number of nodes: " + numNodes);
				_queue.add("Total Number of Entries: " + time + "\n");
				// Reached only when every line parsed; openPositionFile made the bar indeterminate
				// before starting this thread, and this sets its final value.
				_progressBar.setIndeterminate(false);
				_progressBar.setValue(100);

			} catch (Exception exc) {
				exc.printStackTrace();
				_queue.add("*File Reading Error. Might be a wrong file*");
				_progressBar.setIndeterminate(false);
				_progressBar.setValue(0);
				System.out.println("File Reading Error. Might be a wrong file");

			}
		}
	}

	/**
	 * Parses a headerless position file. Lines containing Data are skipped, every other line is
	 * one time step of latitude/longitude pairs, and node IDs come from pair order, starting at 1.
	 */
	public class ReadCombPositionFileThread implements Runnable {
		protected String _filename;

		public ReadCombPositionFileThread(String filename) {
			_filename = filename;
		}

		public void run() {
			String strLine = "";
			try {
				System.out.println("----_filename: " + _filename);
				FileInputStream fstream = new FileInputStream(_filename);
				BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				_queue.add("\nLoading Positions.....\n");
				int time = 0;
				int numNodes = 0;
				// Resets the shared matrix side to 160, which also bounds the pathloss loops
				// during playback.
				_dimension = 160;

				while ((strLine = br.readLine()) != null) {
					// here if it contains data, then go continue to next line
					if (strLine.contains("Data")) {
						continue;
					}
					String[] lineArray = strLine.split("\\s+");
					ArrayList<Position> positionList = new ArrayList<Position>();

					// As in the header variant, j advances once per pair inside the inner loop, so
					// pairs are numbered in line order. With exactly 159 pairs the first pass
					// numbers them 1 to 159 and leaves j at 160, which ends the outer loop.
					for (int j = 1; j < _dimension; j++) {
						for (int i = 0; i < lineArray.length; i += 2) {

							double lat = Double.parseDouble(lineArray[i]);
							double lng = Double.parseDouble(lineArray[i + 1]);

							Position position = new Position();
							position.latitude = lat;
							position.longitude = lng;
							position.nemId = j++;

							positionList.add(position);
						}
					}
					// Same merge as the header variant: append step time if the list is that
					// short, else replace only the positions of the existing entry.
					synchronized (_totalList) {
					if (_totalList.isEmpty()) {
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
					// Reports 160 whatever number of pairs the line held.
					numNodes = _dimension;
				}
				_queue.add("Total number of nodes: " + numNodes);
				_queue.add("Total Number of Entries: " + time + "\n");
				_progressBar.setIndeterminate(false);
				_progressBar.setValue(100);

			} catch (Exception exc) {
				exc.printStackTrace();
				_queue.add("*File Reading Error. Might be a wrong file*");
				_progressBar.setIndeterminate(false);
				_progressBar.setValue(0);
				System.out.println("File Reading Error. Might be a wrong file");

			}
		}
	}

	public class ReadPathlossFileThread implements Runnable {
		protected String _filename;

		public ReadPathlossFileThread(String filename) {
			_filename = filename;
		}

		public void run() {

			try {
				int firstLine = 0;
				FileReader fileReader = new FileReader(_filename);
				BufferedReader br = new BufferedReader(fileReader);
				_queue.add("\nLoading Pathloss.....\n");
				int time = 0;
				int lineNum = 0;
				String line = "";
				// number is the 1-based file line used by the header tests; lineNum and time count
				// only matrix lines that were stored.
				int number = 1;

				String[] idsArray = null;

				while ((line = br.readLine()) != null) {
					// Check if the line is valid line or not
					if (number == 7 && line.contains("[Header]")) {
						_progressBar.setIndeterminate(false);
						_progressBar.setValue(0);
						_queue.add("*File Reading Error. Might be a wrong file*");

						break;
					}
					// parsing line that contains node IDs
					if (number == 15) {
						String[] nodeArray = line.trim().split("Node_IDs =");
						idsArray = nodeArray[1].split("\\s*,\\s*");

						// Adds one so that node numbers 1 to n index the array and row and column
						// 0 stay unused; 4 IDs give a side of 5.
						_dimension = idsArray.length + 1;

					}
					if (number == 16) {
						String[] startTimeArray = line.trim().split("=");
						String startTime = startTimeArray[1];
					}
					if (number == 17) {
						String[] timeIncrArray = line.trim().split("=");
						String timeIncr = timeIncrArray[1];
					}

					if (number >= 21) {
						// A fresh zero-filled array for every line, so values missing from a short
						// line read as 0 pathloss.
						float plArray[][] = new float[_dimension][_dimension];
						Scanner sc = new Scanner(line);
						try {
							if (!(idsArray.length > 0)) {
								_queue.add(_statusStr.append("\"File Reading Error found\"\n").toString());
								return;
							}
							// Values are read row by row for i below j only, and each is mirrored
							// to [j][i], so one line carries n(n-1)/2 numbers for n IDs. With 3
							// IDs the order is (1,2), (1,3), (2,3), three values, and the diagonal
							// stays 0.
							for (int i = 1; i < _dimension; i++) {
								for (int j = i + 1; j < _dimension; j++) {
									if (sc.hasNextFloat()) {
										plArray[i][j] = sc.nextFloat();
										plArray[j][i] = plArray[i][j];
									}
								}
							}
							sc.close();
							// Logs progress every 100 stored lines, skipping the very first.
							if (lineNum % 100 == 0 && lineNum != 0) {
								_queue.add("Line Read: " + lineNum);
							}
							// Merge by step index: append when _totalList has no entry for time,
							// otherwise set only pathlossArray so positions loaded earlier for
							// that step survive.
							synchronized (_totalList) {
							if (_totalList.isEmpty()) {
								EventData evdata = new EventData();
								evdata.pathlossArray = plArray;
								_totalList.add(evdata);
							} else if (_totalList.size() <= time) {
								EventData evdata = new EventData();
								evdata.pathlossArray = plArray;
								_totalList.add(evdata);
							} else {
								EventData edata = _totalList.get(time);
								edata.pathlossArray = plArray;
							}
							}
							time++;

							lineNum++;

						} catch (NoSuchElementException elementEx) {
							_queue.add(_statusStr.append("\"File Reading Error found\"\n").toString());
						}

					}
					number++;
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

			} catch (Exception e) {
				e.printStackTrace();
				_queue.add("*File Reading Error. Might be a wrong file*");
				System.out.println("File Reading Error. Might be a wrong file");
				_progressBar.setIndeterminate(false);
				_progressBar.setValue(0);

			}

		}

	}

	/**
	 * Parses a headerless pathloss file. Lines containing Data are skipped, and every other line
	 * is one time step holding a full matrix for nodes 1 to 159, read row by row with the diagonal
	 * included.
	 */
	public class ReadCombPathlossFileThread implements Runnable {
		protected String _filename;

		public ReadCombPathlossFileThread(String filename) {
			_filename = filename;
		}

		public void run() {

			try {
				int firstLine = 0;
				FileReader fileReader = new FileReader(_filename);
				BufferedReader br = new BufferedReader(fileReader);

				// Fixes the side at 160 for this loader and for playback, overriding any side set
				// by a header pathloss file.
				_dimension = 160;// manually set the dimension number

				int time = 0;
				int lineNum = 0;
				String line = "";

				_queue.add("\nLoading Pathloss.....\n");
				while ((line = br.readLine()) != null) {
					// Check if the line is valid line or not

					if (line.contains("Data")) {
						continue;
					}

					float plArray[][] = new float[_dimension][_dimension];
					Scanner sc = new Scanner(line);
					try {

						// Unlike the header variant, nothing is mirrored: 159 × 159 = 25281 values
						// fill [i][j] in row order, and a short line leaves the trailing cells at
						// 0.
						for (int i = 1; i < _dimension; i++) {

							for (int j = 1; j < _dimension; j++) {

								if (sc.hasNextFloat()) {
									plArray[i][j] = sc.nextFloat();

								}
							}

						}
						sc.close();
						if (lineNum % 100 == 0 && lineNum != 0) {
							_queue.add("Line Read: " + lineNum);
						}

						// Same merge as the other loaders, under the same lock.
						synchronized (_totalList) {
						if (_totalList.isEmpty()) {
							EventData evdata = new EventData();
							evdata.pathlossArray = plArray;
							_totalList.add(evdata);
						} else if (_totalList.size() <= time) {
							EventData evdata = new EventData();
							evdata.pathlossArray = plArray;
							_totalList.add(evdata);
						} else {
							EventData edata = _totalList.get(time);
							edata.pathlossArray = plArray;
						}
						}
						time++;

						lineNum++;

					} catch (NoSuchElementException elementEx) {
						_queue.add(_statusStr.append("\"File Reading Error found\"\n").toString());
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

			} catch (Exception e) {
				e.printStackTrace();
				_queue.add("*File Reading Error. Might be a wrong file*");
				System.out.println("File Reading Error. Might be a wrong file");
				_progressBar.setIndeterminate(false);
				_progressBar.setValue(0);

			}

		}

	}

	/**
	 * Runs the constructor, which builds and shows the window and starts the logging thread.
	 */
	public static void main(String[] args) {
		new AnglovaScenario();
	}

	/**
	 * Sole consumer of _queue. Each message is appended to the shared _statusStr history, and the
	 * whole history is written back into the text area, so the area shows every message since
	 * start.
	 */
	public class LoggingMsgThread implements Runnable {
		protected JTextArea _logTextArea;

		public LoggingMsgThread(JTextArea logTextArea) {
			_logTextArea = logTextArea;
		}

		public void run() {
			while (true) {
				try {
					// A wait of Long.MAX_VALUE days effectively blocks until a message arrives;
					// null only comes back on timeout, hence the loop.
					String str = _queue.poll(Long.MAX_VALUE, TimeUnit.DAYS);
					// If we didn't find anything just loop again.
					if (str == null) {
						continue;
					}

					_logTextArea.setText(_statusStr.append(str + "\n").toString());

					// Moves the caret to the start of the last line so the scroll pane follows the
					// newest message.
					int position = 0;
					try {
						position = _statusArea.getLineStartOffset(_statusArea.getLineCount() - 1);
						_statusArea.setCaretPosition(position);
					} catch (BadLocationException blex) {
						blex.printStackTrace();
					}
				} catch (InterruptedException ex) {
					System.err.println(ex.getMessage());
				}
			}
		}
	}

	/**
	 * Builds the window and wires every control to the outer class's shared fields; listeners run
	 * on the Swing event thread and hand file reading and playback to separate threads.
	 */
	protected class AnglovaScenarioFrame extends JFrame {
		public AnglovaScenarioFrame() {
			initComponents();
		}

		protected void initComponents() {
			setTitle("Anglova Scenario");
			setMinimumSize(new Dimension(700, 600));
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the 700 by 600 window on the screen.
			setBounds((screenSize.width - 700) / 2, (screenSize.height - 600) / 2, 700, 600);
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			JMenuBar jmbMain = new JMenuBar();
			jmbMain.setBackground(new Color(191, 209, 229));
			JMenu jmFile = new JMenu("File");
			jmbMain.add(jmFile);
			setJMenuBar(jmbMain);

			JMenuItem jmiLoadPathloss = new JMenuItem("Load Pathloss...");
			jmFile.add(jmiLoadPathloss);
			JSeparator js = new JSeparator();
			jmFile.add(js);
			JMenuItem jmiLoadCombPathloss = new JMenuItem("Load Combined Pathloss...");
			jmFile.add(jmiLoadCombPathloss);
			jmFile.add(js);
			JMenuItem jmiPosition = new JMenuItem("Load Position...");
			jmFile.add(jmiPosition);
			jmFile.add(js);
			JMenuItem jmiCombPosition = new JMenuItem("Load Combined Position...");
			jmFile.add(jmiCombPosition);
			jmFile.add(js);
			JMenuItem jmiExit = new JMenuItem("Exit");
			jmFile.add(jmiExit);

			// Re-enables node selection, then shows the modal chooser. openPathlossFile returns
			// once the loader thread has started or the dialog is closed, so Play and Pause are
			// enabled before the file has finished loading.
			jmiLoadPathloss.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_queue.add("Loading Pathloss File ...");
					_comp1CB.setEnabled(true);
					_comp2CB.setEnabled(true);
					_comp3CB.setEnabled(true);
					_comp4CB.setEnabled(true);
					_commCB.setEnabled(true);
					_supp1CB.setEnabled(true);
					_supp2CB.setEnabled(true);
					_uavCB.setEnabled(true);
					_navCompCB.setEnabled(true);
					openPathlossFile();
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
				}

			});

			// Same steps as the pathloss item, but for the combined pathloss loader.
			jmiLoadCombPathloss.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_queue.add("Loading Combined Pathloss File ...");
					_comp1CB.setEnabled(true);
					_comp2CB.setEnabled(true);
					_comp3CB.setEnabled(true);
					_comp4CB.setEnabled(true);
					_commCB.setEnabled(true);
					_supp1CB.setEnabled(true);
					_supp2CB.setEnabled(true);
					_uavCB.setEnabled(true);
					_navCompCB.setEnabled(true);
					openCombinedPathlossFile();
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
				}

			});
			// Same steps as the pathloss item, but starting the header position loader.
			jmiPosition.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_queue.add("Loading Position File ...");
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
					_comp1CB.setEnabled(true);
					_comp2CB.setEnabled(true);
					_comp3CB.setEnabled(true);
					_comp4CB.setEnabled(true);
					_commCB.setEnabled(true);
					_supp1CB.setEnabled(true);
					_supp2CB.setEnabled(true);
					_uavCB.setEnabled(true);
					_navCompCB.setEnabled(true);
					openPositionFile();
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);

				}
			});

			// Same steps as the pathloss item, but starting the combined position loader.
			jmiCombPosition.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_queue.add("Loading Combined Position File ...");
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);
					_comp1CB.setEnabled(true);
					_comp2CB.setEnabled(true);
					_comp3CB.setEnabled(true);
					_comp4CB.setEnabled(true);
					_commCB.setEnabled(true);
					_supp1CB.setEnabled(true);
					_supp2CB.setEnabled(true);
					_uavCB.setEnabled(true);
					_navCompCB.setEnabled(true);
					openCombinedPositionFile();
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(true);

				}
			});

			// Exits the JVM with status 1, as the window-close handler does.
			jmiExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
					System.exit(1);
				}
			});

			// The left half holds status, progress, skip, event count and speed; the right half
			// holds node selection and the playback buttons.
			Box mainPanel = Box.createHorizontalBox();
			add(mainPanel);

			JPanel leftPanel = new JPanel(new GridBagLayout());
			mainPanel.add(leftPanel);

			JPanel rightPanel = new JPanel(new GridBagLayout());
			mainPanel.add(rightPanel);

			// Twelve rows leave room below the nine check boxes for the altitude row.
			GridLayout gl = new GridLayout(12, 1);
			JPanel upPanel = new JPanel(gl);
			gl.setVgap(10);
			rightPanel.add(upPanel);

			_comp1CB = new JCheckBox("Company1");
			_comp1CB.setEnabled(true);
			_comp1CB.setSelected(false);

			_comp2CB = new JCheckBox("Company2");
			_comp2CB.setEnabled(true);
			_comp2CB.setSelected(false);

			_comp3CB = new JCheckBox("Company3");
			_comp3CB.setEnabled(true);
			_comp3CB.setSelected(false);

			_comp4CB = new JCheckBox("Company4");
			_comp4CB.setEnabled(true);
			_comp4CB.setSelected(false);

			_commCB = new JCheckBox("Command and Artillery");
			_commCB.setEnabled(true);
			_commCB.setSelected(false);

			_supp1CB = new JCheckBox("Support1");
			_supp1CB.setEnabled(true);
			_supp1CB.setSelected(false);

			_supp2CB = new JCheckBox("Support2");
			_supp2CB.setEnabled(true);
			_supp2CB.setSelected(false);

			_navCompCB = new JCheckBox("Naval Component");
			_navCompCB.setEnabled(true);
			_navCompCB.setSelected(false);

			_uavCB = new JCheckBox("UAV");
			_uavCB.setEnabled(true);
			_uavCB.setSelected(false);

			upPanel.add(_comp1CB);
			upPanel.add(_comp2CB);
			upPanel.add(_comp3CB);
			upPanel.add(_comp4CB);
			upPanel.add(_commCB);
			upPanel.add(_supp1CB);
			upPanel.add(_supp2CB);
			upPanel.add(_navCompCB);
			upPanel.add(_uavCB);

			// radio button options for the UAV altitude
			_option1 = new JRadioButton("50 m");
			_option2 = new JRadioButton("100 m");
			_option3 = new JRadioButton("500 m");

			ButtonGroup group = new ButtonGroup();
			group.add(_option1);
			group.add(_option2);
			group.add(_option3);
			RadioButtonActionListener actionListener = new RadioButtonActionListener();
			_option1.addActionListener(actionListener);
			_option2.addActionListener(actionListener);
			_option3.addActionListener(actionListener);

			_option1.setEnabled(false);
			_option2.setEnabled(false);
			_option3.setEnabled(false);

			GridLayout gl2 = new GridLayout(1, 3, 0, 10);
			JPanel rbPanel = new JPanel(gl2);
			rbPanel.add(_option1);
			rbPanel.add(_option2);
			rbPanel.add(_option3);
			upPanel.add(rbPanel);

			upPanel.setBorder(BorderFactory.createEmptyBorder(20, 5, 5, 5));

			// Maps each group box to a fixed range of node numbers and sets or clears exactly
			// those slots. The ranges never overlap: Company1 to Company4 cover 1-24, 25-48, 49-72
			// and 73-96, Command and Artillery 97-118, and UAV 158-160.
			ItemListener itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					Object source = e.getItemSelectable();
					if (source == _comp1CB) {// company1
						if (_comp1CB.isSelected()) {
							for (int i = 1; i <= 24; i++) {
								_totalNodesArray[i] = true;
							}
						} else {
							for (int i = 1; i <= 24; i++) {
								_totalNodesArray[i] = false;
							}
						}
					}
					if (source == _comp2CB) {// company2
						if (_comp2CB.isSelected()) {
							for (int i = 25; i <= 48; i++) {
								_totalNodesArray[i] = true;
							}
						} else {
							for (int i = 25; i <= 48; i++) {
								_totalNodesArray[i] = false;
							}
						}
					}
					if (source == _comp3CB) {// company3
						if (_comp3CB.isSelected()) {
							for (int i = 49; i <= 72; i++) {
								_totalNodesArray[i] = true;
							}
						} else {
							for (int i = 49; i <= 72; i++) {
								_totalNodesArray[i] = false;
							}
						}
					}

					if (source == _comp4CB) {// company4
						if (_comp4CB.isSelected()) {
							for (int i = 73; i <= 96; i++) {
								_totalNodesArray[i] = true;
							}
						} else {
							for (int i = 73; i <= 96; i++) {
								_totalNodesArray[i] = false;
							}
						}
					}

					if (source == _commCB) {// Command and Artillery
						if (_commCB.isSelected()) {
							for (int i = 97; i <= 118; i++) {
								_totalNodesArray[i] = true;
							}
						} else {
							for (int i = 97; i <= 118; i++) {
								_totalNodesArray[i] = false;
							}
						}
					}

					// Support1 owns 119-128, 139-140 and 143-150, and Support2 below owns the
					// interleaved 129-138, 141-142 and 151-157.
					if (source == _supp1CB) {// Support1
						if (_supp1CB.isSelected()) {
							for (int i = 119; i <= 128; i++) {
								_totalNodesArray[i] = true;
							}
							_totalNodesArray[139] = true;
							_totalNodesArray[140] = true;
							for (int i = 143; i <= 150; i++) {
								_totalNodesArray[i] = true;
							}
						} else {
							for (int i = 119; i <= 128; i++) {
								_totalNodesArray[i] = false;
							}
							_totalNodesArray[139] = false;
							_totalNodesArray[140] = false;
							for (int i = 143; i <= 150; i++) {
								_totalNodesArray[i] = false;
							}
						}
					}

					if (source == _supp2CB) {// Support2
						if (_supp2CB.isSelected()) {
							for (int i = 129; i <= 138; i++) {
								_totalNodesArray[i] = true;
							}
							_totalNodesArray[141] = true;
							_totalNodesArray[142] = true;
							for (int i = 151; i <= 157; i++) {
								_totalNodesArray[i] = true;
							}
						} else {
							for (int i = 129; i <= 138; i++) {
								_totalNodesArray[i] = false;
							}
							_totalNodesArray[141] = false;
							_totalNodesArray[142] = false;
							for (int i = 151; i <= 157; i++) {
								_totalNodesArray[i] = false;
							}
						}
					}

					// Naval Component maps to no node numbers, so it never changes the selection.
					if (source == _navCompCB) {// Naval Component
					}

					// Unchecking clears the radio selection, but _UAVAltitude keeps the last value
					// chosen.
					if (source == _uavCB) {// UAV
						if (_uavCB.isSelected()) {
							_option1.setEnabled(true);
							_option2.setEnabled(true);
							_option3.setEnabled(true);
							for (int i = 158; i <= 160; i++) {
								_totalNodesArray[i] = true;
							}

						} else {
							group.clearSelection();
							_option1.setEnabled(false);
							_option2.setEnabled(false);
							_option3.setEnabled(false);
							for (int i = 158; i <= 160; i++) {
								_totalNodesArray[i] = false;
							}
						}
					}

				}
			};

			_comp1CB.addItemListener(itemListener);
			_comp2CB.addItemListener(itemListener);
			_comp3CB.addItemListener(itemListener);
			_comp4CB.addItemListener(itemListener);
			_commCB.addItemListener(itemListener);
			_supp1CB.addItemListener(itemListener);
			_supp2CB.addItemListener(itemListener);
			_uavCB.addItemListener(itemListener);
			_navCompCB.addItemListener(itemListener);

			// add buttons panel below the check boxes
			GridBagConstraints gbc = new GridBagConstraints();
			JPanel buttonsPanel = new JPanel(new GridBagLayout());
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.insets = new Insets(0, 5, 20, 5);
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 0.5;
			gbc.weighty = 0.5;
			rightPanel.add(buttonsPanel, gbc);
			gbc = new GridBagConstraints();

			_playButton = new JButton("Play");

			_playButton.setEnabled(true);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.insets = new Insets(5, 5, 20, 5); // distance from top, left, bottom, right
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0.1;
			buttonsPanel.add(_playButton, gbc);
			_pauseButton = new JButton("Pause");
			_pauseButton.setEnabled(true);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.insets = new Insets(5, 5, 20, 5);
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.weightx = 0.1;
			buttonsPanel.add(_pauseButton, gbc);
			_stopButton = new JButton("Stop");
			_stopButton.setEnabled(true);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.insets = new Insets(5, 5, 20, 5);
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.weightx = 0.1;
			buttonsPanel.add(_stopButton, gbc);

			/***
			 * Play button listener
			 */
			_playButton.addActionListener(new ActionListener() {
				// The skip text and the any-node-selected flag are read before the playback thread
				// starts. The selection controls, slider and skip field are then disabled while it
				// runs.
				public void actionPerformed(ActionEvent ae) {
					String skipText = _skipDataArea.getText();
					checkBoxesSelected();

					_geeThread = new GenerateEmaneEventsThread(skipText);
					new Thread(_geeThread).start();

					_playButton.setEnabled(false);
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
					_navCompCB.setEnabled(false);
					_slider.setEnabled(false);
					_skipDataArea.setEnabled(false);
					_pauseButton.setEnabled(true);
					_stopButton.setEnabled(true);
				}

			});
			// toggles between pause and resume on each click
			_pauseButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Object source = ae.getSource();

					if (source == _pauseButton) {
						clicks++;
						if (clicks == 1) {
							_isThreadPause = true;
							_slider.setEnabled(true);
							_pauseButton.setText("Resume");
						}
						if (clicks == 2) {
							_isThreadPause = false;
							_slider.setEnabled(false);
							_pauseButton.setText("Pause");
							clicks = 0;

						}

					}
				}
			});

			_stopButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {

					// The playback loop checks this flag at the top of each step and clears it
					// when it sees it. Pause is cleared too, so a paused loop leaves its sleep and
					// reaches that check within 3 seconds.
					_isThreadStop = true;
					_slider.setEnabled(true);
					_skipDataArea.setEnabled(true);
					_playButton.setEnabled(true);
					_pauseButton.setEnabled(false);
					_comp1CB.setEnabled(true);
					_comp2CB.setEnabled(true);
					_comp3CB.setEnabled(true);
					_comp4CB.setEnabled(true);
					_commCB.setEnabled(true);
					_supp1CB.setEnabled(true);
					_supp2CB.setEnabled(true);
					_uavCB.setEnabled(true);
					_navCompCB.setEnabled(true);
					_isThreadPause = false;

				}

			});

			// Left panel rows: 0 status label, 1 status area, 2 progress bar, 3 skip field, 4
			// event count, 5 speed slider.
			gbc = new GridBagConstraints();
			JLabel statusLabel = new JLabel("Status");
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(0, 20, 0, 20); // distance from top, left, bottom, right
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0.1;
			leftPanel.add(statusLabel, gbc);

			gbc = new GridBagConstraints();
			_statusArea = new JTextArea();
			_statusArea.setEditable(false);
			_statusArea.setAutoscrolls(true);
			_statusArea.copy();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(5, 20, 5, 5); // distance from top, left, bottom, right
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 0.9;
			gbc.weighty = 0.9;
			gbc.gridwidth = 2;
			JScrollPane sp = new JScrollPane(_statusArea);
			leftPanel.add(sp, gbc);

			// progress bar
			gbc = new GridBagConstraints();
			_progressBar = new JProgressBar(0, 100);
			_progressBar.setString("");
			_progressBar.setStringPainted(false);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.insets = new Insets(5, 20, 0, 20); // distance from top, left,
													// bottom, right
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.weightx = 0.2;
			gbc.gridwidth = 2;
			leftPanel.add(_progressBar, gbc);

			// add skip data area
			gbc = new GridBagConstraints();
			JLabel skipLabel = new JLabel("Skip Values:");
			skipLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(10, 50, 0, 0);
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.gridwidth = 1;
			gbc.weightx = 0.1;
			leftPanel.add(skipLabel, gbc);

			_skipDataArea = new JTextField();
			_skipDataArea.setEnabled(true);
			_skipDataArea.setAlignmentX(Component.LEFT_ALIGNMENT);
			_skipDataArea.setEditable(true);
			_skipDataArea.setText("");
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(10, 10, 0, 160);
			gbc.gridx = 1;
			gbc.gridy = 3;
			gbc.weightx = 0.1;
			gbc.ipady = 5;
			gbc.ipadx = 5;

			leftPanel.add(_skipDataArea, gbc);

			// add event count area
			gbc = new GridBagConstraints();
			JLabel eventCtLabel = new JLabel("Event Count:");
			eventCtLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(10, 50, 0, 0);
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.gridwidth = 1;
			gbc.weightx = 0.1;
			leftPanel.add(eventCtLabel, gbc);

			_eventDataArea = new JTextField();
			_eventDataArea.setEnabled(true);
			_eventDataArea.setAlignmentX(Component.LEFT_ALIGNMENT);
			_eventDataArea.setEditable(true);
			_eventDataArea.setText("");
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(10, 10, 0, 160);
			gbc.gridx = 1;
			gbc.gridy = 4;
			gbc.weightx = 0.1;
			gbc.ipady = 5;
			gbc.ipadx = 5;

			leftPanel.add(_eventDataArea, gbc);

			// add slider at the bottom

			gbc = new GridBagConstraints();
			JLabel sliderLabel = new JLabel("Speed:");
			sliderLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 50, 5, 0);
			gbc.gridx = 0;
			gbc.gridy = 5;
			gbc.gridwidth = 1;
			gbc.weightx = 0.1;
			gbc.weighty = 0.1;
			leftPanel.add(sliderLabel, gbc);

			// The range is 0-100 with 50 as the 1.0x point; getRealSliderValue turns a position
			// into the speed factor.
			_slider = new JSlider(JSlider.HORIZONTAL, 0, 100, 1);
			_slider.setMajorTickSpacing(25);
			_slider.setEnabled(true);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.insets = new Insets(0, 0, 5, 40);
			gbc.gridx = 1;
			gbc.gridy = 5;
			gbc.weightx = 0.1;
			gbc.weighty = 0.1;

			leftPanel.add(_slider, gbc);

			// The tick labels give the factor at each position, such as 75 for 5.0 and 100 for
			// 10.0.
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
			// Set before the change listener is added, so _speedFromSlider keeps its default 0
			// until the user moves the slider, and playback uses 1000 ms per step until then.
			_slider.setValue(50);

			_slider.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// map the slider position to a playback speed factor
					JSlider source = (JSlider) e.getSource();

					// Acts only once the drag ends, so intermediate positions neither log nor
					// change the speed.
					if (!source.getValueIsAdjusting()) {
						int fps = source.getValue();

						_speedFromSlider = getRealSliderValue(fps);
					}
				}

			});

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
					System.exit(1);
				}
			});

			// The queue is created only here, at the end; the listeners that use it fire later,
			// and the logging thread starts right after it exists.
			_queue = new LinkedBlockingQueue<String>();
			_loggingThread = new LoggingMsgThread(_statusArea);
			new Thread(_loggingThread).start();
		}

		/**
		 * Piecewise-linear map from slider position to speed factor. 0 gives 0.1 and 1-49 give
		 * position/50 (25 → 0.5). 50-74 rise from 1 towards 5 (60 → 1 + 10/25 × 4 = 2.6), and
		 * 75-100 run from 5 to 10 (100 → 10). The factor is also logged to the status area.
		 */
		protected double getRealSliderValue(int realIntVal) {
			System.out.println("**Slider realIntVal: " + realIntVal);

			double realVal = realIntVal;
			double value = 10;

			if (realVal == 0)
				value = 0.1;
			else if (realVal < 50) {
				value = realVal / 50;
			} else if ((50 <= realVal) && (realVal < 75)) {
				value = 1 + ((realVal - 50) / 25) * 4;

			} else {
				value = 5 + ((realVal - 75) / 25) * 5;
			}
			System.out.println("**Slider from value: " + value);
			_queue.add("Speed factor: " + value + "x");
			return value;
		}

		/**
		 * Sets the flag as soon as any node slot 1-160 is on. When none is on, playback sends
		 * events for every node instead of none.
		 */
		protected void checkBoxesSelected() {
			for (int i = 1; i <= 160; i++) {
				if (_totalNodesArray[i]) {
					_isCheckBoxesSelected = true;
					break;
				} else {
					_isCheckBoxesSelected = false;
				}
			}
		}

		/**
		 * A modal chooser limited to .txt files, starting in _configPath. On approval it makes the
		 * bar indeterminate and starts the loader thread, which sets the final bar value. Closing
		 * the dialog any way other than approve or cancel logs nothing.
		 */
		protected void openPathlossFile() {
			JFileChooser chooser = new JFileChooser(_configPath);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new FileNameExtensionFilter("Text", "txt"));
			chooser.setAcceptAllFileFilterUsed(false);
			int ret = chooser.showDialog(null, "Open Pathloss file");
			if (ret == JFileChooser.APPROVE_OPTION) {

				String file = chooser.getSelectedFile().getAbsolutePath();
				_progressBar.setIndeterminate(true);
				_readPathlossFileThread = new ReadPathlossFileThread(file);
				new Thread(_readPathlossFileThread).start();
				System.out.println(file);
			} else if (ret == JFileChooser.CANCEL_OPTION) {
				_queue.add("The operation was canceled");
			}
		}

		/**
		 * Same flow as openPathlossFile, starting ReadPositionFileThread.
		 */
		protected void openPositionFile() {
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
				System.out.println(file);
			} else if (ret == JFileChooser.CANCEL_OPTION) {
				_queue.add("The operation was canceled");
			}
		}

		/**
		 * Same flow as openPathlossFile, starting ReadCombPathlossFileThread.
		 */
		protected void openCombinedPathlossFile() {
			JFileChooser chooser = new JFileChooser(_configPath);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new FileNameExtensionFilter("Text", "txt"));
			chooser.setAcceptAllFileFilterUsed(false);
			int ret = chooser.showDialog(null, "Open Pathloss file");
			if (ret == JFileChooser.APPROVE_OPTION) {

				String file = chooser.getSelectedFile().getAbsolutePath();
				_progressBar.setIndeterminate(true);
				_readCombPathlossFileThread = new ReadCombPathlossFileThread(file);
				new Thread(_readCombPathlossFileThread).start();
				System.out.println(file);
			} else if (ret == JFileChooser.CANCEL_OPTION) {
				_queue.add("The operation was canceled");
			}
		}

		/**
		 * Same flow as openPathlossFile, starting ReadCombPositionFileThread.
		 */
		protected void openCombinedPositionFile() {
			JFileChooser chooser = new JFileChooser(_configPath);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			chooser.addChoosableFileFilter(new FileNameExtensionFilter("Text", "txt"));
			chooser.setAcceptAllFileFilterUsed(false);
			int ret = chooser.showDialog(null, "Open Location file");
			if (ret == JFileChooser.APPROVE_OPTION) {
				String file = chooser.getSelectedFile().getAbsolutePath();
				_progressBar.setIndeterminate(true);
				_readCombPositionFileThread = new ReadCombPositionFileThread(file);
				new Thread(_readCombPositionFileThread).start();
				System.out.println(file);
			} else if (ret == JFileChooser.CANCEL_OPTION) {
				_queue.add("The operation was canceled");
			}
		}
	}

	/**
	 * Records the UAV altitude in metres shown on whichever radio button fired.
	 */
	public class RadioButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			JRadioButton button = (JRadioButton) event.getSource();
			if (button == _option1) {
				_UAVAltitude = 50;

			} else if (button == _option2) {
				_UAVAltitude = 100;
			} else if (button == _option3) {
				_UAVAltitude = 500;
			}
			System.out.println("**_UAVAltitute: " + _UAVAltitude);
		}
	}

	/**
	 * Playback loop. It walks _totalList by the skip step, waits while paused, sends the step's
	 * location and pathloss events through _eegen, then sleeps for the rest of the step's
	 * interval. Stop is honoured only at the start of a step.
	 */
	public class GenerateEmaneEventsThread implements Runnable {
		protected String _skipLine;

		public GenerateEmaneEventsThread(String skipLine) {
			_skipLine = skipLine;
		}

		public void run() {

			System.out.println("**TotalNumEvents: " + _totalList.size());
			try {
				int step = 0;
				// The interval is 1000 ms per step divided by the speed factor, and a factor of 0
				// (slider never moved) keeps 1000 ms. A factor of 2.6 gives 384 ms and 10 gives
				// 100 ms.
				long intervalBetweenEvents = 1000;
				if (_speedFromSlider > 0) {
					intervalBetweenEvents = (long) (intervalBetweenEvents / _speedFromSlider);
				}
				// An empty skip field plays every step, and a number n plays steps 0, n, 2n and so
				// on, with 0 or negatives treated as 1. Non-numeric text throws
				// NumberFormatException, which the catch below reports.
				if (_skipLine.equals("")) {
					step = 1;
				} else {
					step = Math.max(1, Integer.parseInt(_skipLine));
				}

				for (int i = 0; i < _totalList.size(); i += step) {
					if (_isThreadStop) {
						_eventDataArea.setText("");
						_isThreadStop = false;
						break;
					}

					// Polls the pause flag every 3 seconds, so a resume can take up to that long
					// to take effect.
					while (_isThreadPause) {
						System.out.println("sleeping........");
						Thread.sleep(3000);
					}
					// Recomputed each step, so a speed chosen while paused applies from the first
					// step after resuming.
					if (_speedFromSlider > 0)
						intervalBetweenEvents = (long) (1000 / _speedFromSlider);

					EventData evtdata = _totalList.get(i);
					float[][] array = evtdata.pathlossArray;
					ArrayList<Position> posList = evtdata.positionList;

					long startTime = System.currentTimeMillis();
					// A step lacks positions or pathloss when only one kind of file was loaded for
					// it.
					if (posList != null) {
						for (int j = 0; j < posList.size(); j++) {
							Position pos = posList.get(j);

							// With nothing selected every node is sent. Otherwise the filter uses
							// the position's list index plus one, not its nemId, so selection
							// matches nemId when IDs run 1, 2, 3 in file order, as the combined
							// loader assigns them.
							if (!_isCheckBoxesSelected) {
								_eegen.generateLocationEvent(pos.nemId, pos.latitude, pos.longitude, 0);

							} else if (_totalNodesArray[j + 1]) {// (nodeNumber =0) is not considered

								_eegen.generateLocationEvent(pos.nemId, pos.latitude, pos.longitude, 0);
							}
						}
					}
					// Sends both directions of every pair of distinct node numbers 1 to
					// _dimension-1, so n nodes give n(n-1) events per step; with the filter on,
					// both ends must be selected. _dimension is read now, not when the array was
					// loaded.
					if (array != null) {
						for (int l = 1; l < _dimension; l++) {

							for (int m = 1; m < _dimension; m++) {
								if (l != m) {

									if (!_isCheckBoxesSelected) {// check box not selected
										_eegen.generatePathlossEvent(l, m, array[l][m]);

									} else if (_totalNodesArray[l] && _totalNodesArray[m]) {
										_eegen.generatePathlossEvent(l, m, array[l][m]);

									}
								}
							}

						}
					}
					// sleep for the rest of the interval after sending the events
					long timeToSendEvents = System.currentTimeMillis() - startTime;

					// Example: at 500 ms per step, sending that took 120 ms leaves 380 ms of
					// sleep. When sending takes the whole interval or longer, the next step starts
					// at once and a notice is logged.
					long timeToSleep = intervalBetweenEvents - timeToSendEvents;

					if (timeToSleep > 0) {
						Thread.sleep(timeToSleep);
					} else {
						_queue.add("Play back speed is too slow");
					}

					// update the event count on GUI
					_eventDataArea.setText(String.valueOf(i));

				}

				// Reached on a normal end and after Stop, and returns the controls to the idle
				// state. Any exception, including an interrupt during sleep, skips this and leaves
				// the controls as Play set them.
				_queue.add("Position or/and Pathloss events done");
				_playButton.setEnabled(true);
				_pauseButton.setEnabled(false);
				_stopButton.setEnabled(false);
				_comp1CB.setEnabled(true);
				_comp2CB.setEnabled(true);
				_comp3CB.setEnabled(true);
				_comp4CB.setEnabled(true);
				_commCB.setEnabled(true);
				_supp1CB.setEnabled(true);
				_supp2CB.setEnabled(true);
				_uavCB.setEnabled(true);
				_navCompCB.setEnabled(true);
			} catch (Exception ex) {
				ex.printStackTrace();
				_queue.add("Error generating the EMANE events");
			}
		}
	}

	/**
	 * Set by the Pause and Stop listeners and polled by the playback thread at each step.
	 */
	protected boolean _isThreadPause = false;
	protected boolean _isThreadStop = false;

	/**
	 * Runs the same steps as GenerateEmaneEventsThread over the same shared list, flags and speed;
	 * the Play button creates GenerateEmaneEventsThread.
	 */
	public class GenerateEmaneEventsThread2 implements Runnable {
		protected String _skipLine;

		public GenerateEmaneEventsThread2(String skipLine) {
			_skipLine = skipLine;
		}

		public void run() {

			System.out.println("**TotalNumEvents: " + _totalList.size());
			try {
				int step = 0;
				long intervalBetweenEvents = 1000;
				if (_speedFromSlider > 0) {
					intervalBetweenEvents = (long) (intervalBetweenEvents / _speedFromSlider);
				}
				// Same skip rule as the first playback runnable: empty means every step, and
				// values below 1 become 1.
				if (_skipLine.equals("")) {
					step = 1;
				} else {
					step = Math.max(1, Integer.parseInt(_skipLine));
				}
				for (int i = 0; i < _totalList.size(); i += step) {
					if (_isThreadStop) {
						_eventDataArea.setText("");
						_isThreadStop = false;
						break;
					}

					while (_isThreadPause) {
						System.out.println("sleeping........");
						Thread.sleep(3000);
					}
					// Recomputed each step so a speed chosen while paused applies after resuming.
					if (_speedFromSlider > 0)
						intervalBetweenEvents = (long) (1000 / _speedFromSlider);

					EventData evtdata = _totalList.get(i);
					float[][] array = evtdata.pathlossArray;
					ArrayList<Position> posList = evtdata.positionList;

					long startTime = System.currentTimeMillis();
					if (posList != null) {
						for (int j = 0; j < posList.size(); j++) {
							Position pos = posList.get(j);

							if (!_isCheckBoxesSelected) {
								_eegen.generateLocationEvent(pos.nemId, pos.latitude, pos.longitude, 0);

							} else if (_totalNodesArray[j + 1]) {// (nodeNumber =0) is not considered

								_eegen.generateLocationEvent(pos.nemId, pos.latitude, pos.longitude, 0);
							}
						}
					}
					// Both directions of each distinct pair below _dimension are sent, filtered on
					// both ends when any box was selected.
					if (array != null) {
						for (int l = 1; l < _dimension; l++) {

							for (int m = 1; m < _dimension; m++) {
								if (l != m) {

									if (!_isCheckBoxesSelected) {// check box not selected
										_eegen.generatePathlossEvent(l, m, array[l][m]);

									} else if (_totalNodesArray[l] && _totalNodesArray[m]) {
										_eegen.generatePathlossEvent(l, m, array[l][m]);

									}
								}
							}

						}
					}
					// sleep for the rest of the interval after sending the events
					long timeToSendEvents = System.currentTimeMillis() - startTime;

					// Sleeps the remainder of the interval, or logs a notice and moves straight on
					// when sending took longer.
					long timeToSleep = intervalBetweenEvents - timeToSendEvents;

					if (timeToSleep > 0) {
						Thread.sleep(timeToSleep);
					} else {
						_queue.add("Play back speed is too slow");
					}

					// update the event count on GUI
					_eventDataArea.setText(String.valueOf(i));

				}

				// The controls are re-enabled only on this path, not after an exception.
				_queue.add("Position or/and Pathloss events done");
				_playButton.setEnabled(true);
				_pauseButton.setEnabled(false);
				_stopButton.setEnabled(false);
				_comp1CB.setEnabled(true);
				_comp2CB.setEnabled(true);
				_comp3CB.setEnabled(true);
				_comp4CB.setEnabled(true);
				_commCB.setEnabled(true);
				_supp1CB.setEnabled(true);
				_supp2CB.setEnabled(true);
				_uavCB.setEnabled(true);
				_navCompCB.setEnabled(true);
			} catch (Exception ex) {
				ex.printStackTrace();
				_queue.add("Error generating the EMANE events");
			}
		}
	}

	/**
	 * True when at least one node slot is on; it is computed once when Play is pressed, not on
	 * each box change.
	 */
	protected boolean _isCheckBoxesSelected = false;
	/**
	 * Boxed flags indexed by node number 1-160, written by the check-box listener and read by
	 * playback.
	 */
	protected Boolean[] _totalNodesArray;

	protected JTextArea _statusArea;
	protected JTextField _eventDataArea;
	protected JTextField _skipDataArea;
	protected JCheckBox _comp1CB;
	protected JCheckBox _comp2CB;
	protected JCheckBox _comp3CB;
	protected JCheckBox _comp4CB;
	protected JCheckBox _commCB;
	protected JCheckBox _supp1CB;
	protected JCheckBox _supp2CB;
	protected JCheckBox _uavCB;
	protected JCheckBox _navCompCB;
	protected JButton _playButton;
	protected JButton _pauseButton;
	protected JButton _stopButton;

	protected JSlider _slider;
	protected JRadioButton _option1;
	protected JRadioButton _option2;
	protected JRadioButton _option3;

	protected int clicks = 0;// Pause-Resume button counter
	protected Hashtable _labelTable;
	/**
	 * The whole status history; the logging thread appends each message to it and rewrites the
	 * text area from it.
	 */
	protected StringBuffer _statusStr = new StringBuffer();
	/**
	 * Starting directory for every file chooser.
	 */
	public String _configPath = ".";
	/**
	 * Set to 50, 100 or 500 by RadioButtonActionListener, and 0 until an option is chosen.
	 */
	public int _UAVAltitude;
	protected AnglovaScenarioFrame _scenarioFrame;

	/**
	 * Message channel from every thread to the logging thread; created without a bound, so add
	 * does not block.
	 */
	protected LinkedBlockingQueue<String> _queue;
	protected LoggingMsgThread _loggingThread;
	/**
	 * Only the most recent runnable of each kind is kept; starting another replaces the reference
	 * without stopping the earlier thread.
	 */
	protected GenerateEmaneEventsThread _geeThread;
	protected ReadPositionFileThread _readPositionFileThread;
	protected ReadPathlossFileThread _readPathlossFileThread;
	protected ReadCombPositionFileThread _readCombPositionFileThread;
	protected ReadCombPathlossFileThread _readCombPathlossFileThread;

	/**
	 * Speed factor from getRealSliderValue, between 0.02 and 10. It stays 0 until the slider is
	 * first moved, which playback treats as 1000 ms per step.
	 */
	protected double _speedFromSlider;
}
