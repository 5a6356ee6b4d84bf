/*
 * Loads a recorded scenario for 161 nodes over 7800 time steps and replays it as pathloss events
 * through EMANEEventGenerator, one step per second, on a background daemon thread. The scenario
 * has per-node positions, a pairwise path loss matrix for each step, and a node-to-NEM id mapping.
 * The three read methods fill the shared scenarioData and nemMapping arrays, and they must run
 * before playScenario, whose thread reads those arrays. Playback is controlled through volatile
 * stop and pause flags. The _scenarioFinished flag reports when a run ends, and main polls it
 * every 100 ms. An optional Information callback receives progress text and the current step
 * number.
 */
package us.quadenia.anglova;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import us.quadenia.emane.EMANEEventGenerator;

public class AnglovaDriver2
{
   public static final int NODE_COUNT = 161;
   /**
    * Number of time steps read from each file; at one step per second, the full range plays for
    * 7800 seconds.
    */
   public static final int NUM_DATA_POINTS= 7800;

   /**
    * Assigns _info first so the readers can report progress. It allocates every data point before
    * reading, so a file that fails part way leaves the unread entries at zero.
    */
   public AnglovaDriver2(String positionFile, String pathlossFile, String nemMappingFile, Information information)
   {
      _info = information;
      System.out.println("**positionFile "+positionFile+" **pathlossFile "+pathlossFile+" **nemMappingFile "+nemMappingFile);
      scenarioData = new DataPoint[NUM_DATA_POINTS];
      for(int dataPoint=0; dataPoint<NUM_DATA_POINTS; dataPoint++)
         scenarioData[dataPoint] = new DataPoint();
      readPositionFile(positionFile);
      readPathLossFile(pathlossFile);
      readNEMMappingFile(nemMappingFile);
   }
   
   /**
    * Flags match case-insensitively and each one takes the next argument as its value. An unknown
    * flag, or a flag with no value after it, leads to the usage message. A non-numeric -start or
    * -end value makes parseInt throw NumberFormatException.
    */
   public static void main(String[] args)
   {
      String positionFile = null;
      String pathLossFile = null;
      String nemMappingFile = null;
      int startPos = 0;
      // -1 means play through the last data point.
      int endPos = -1;
      boolean printUsageAndQuit = false;
      for(int i=0; i<args.length; i++)
      {
         System.out.println("**args.length "+args.length);
         if(args[i].equalsIgnoreCase("-pos"))
         {
            i++;
            if(i>=args.length)
            {
               printUsageAndQuit = true;
               break;
            }
            System.out.println("**positionFile "+args[i]);
            positionFile = args[i];
         }
         else if(args[i].equalsIgnoreCase("-pl"))
         {
            i++;
            if(i>=args.length)
            {
               printUsageAndQuit = true;
               break;
            }
            System.out.println("**-pl <PathLossFile> "+args[i]);
            pathLossFile = args[i];
         }
         else if(args[i].equalsIgnoreCase("-nem"))
         {
            i++;
            if(i>=args.length)
            {
               printUsageAndQuit = true;
               break;
            }
            System.out.println("**-nemMappingFile "+args[i]);
            nemMappingFile = args[i];
         }
         else if(args[i].equalsIgnoreCase("-start"))
         {
            i++;
            if(i>=args.length)
            {
               printUsageAndQuit = true;
               break;
            }
            System.out.println("**-startPos "+args[i]);
            startPos = Integer.parseInt(args[i]);
         }
         else if(args[i].equalsIgnoreCase("-end"))
         {
            i++;
            if(i>=args.length)
            {
               printUsageAndQuit = true;
               break;
            }
            System.out.println("**-endPos "+args[i]);
            endPos = Integer.parseInt(args[i]);
         }
         else
         {
            printUsageAndQuit = true;
            break;
         }
      }
      // All three files are required, start must be non-negative, and a given end must not precede
      // start; for example, -start 10 -end 5 prints usage.
      if( positionFile == null ||
          pathLossFile == null ||
          nemMappingFile == null)
      {
         System.out.println("***Failed ");
         printUsageAndQuit = true;
      }
      else
      {
         if(startPos < 0)
            printUsageAndQuit = true;
         else if(endPos != -1 && endPos < startPos)
            printUsageAndQuit = true;
      }
      
      if(printUsageAndQuit)
      {
         System.out.println("usage: java AnglovaDriver2 -pos <PositionFile> -pl <PathLossFile> -nem <NEMMappingFile> [-start <start position>] [-end <end position]");
         return;
      }
      
      // The no-argument constructor leaves _info null, so progress goes only to standard output.
      AnglovaDriver2 driver = new AnglovaDriver2();
      driver.readPositionFile(positionFile);
      driver.readPathLossFile(pathLossFile);
      driver.readNEMMappingFile(nemMappingFile);
      System.out.println("Starting scenario playback");
      driver.playScenario(startPos, endPos);
      // playScenario returns at once and the playback thread is a daemon, so main must stay alive
      // here until the run ends.
      while(!driver.scenarioFinished())
         try { Thread.sleep(100); } catch( Exception e) {}
   }

   /**
    * Creates empty data points with no Information callback; callers must then invoke the three
    * read methods themselves.
    */
   public AnglovaDriver2()
   {
      scenarioData = new DataPoint[NUM_DATA_POINTS];
      for(int dataPoint=0; dataPoint<NUM_DATA_POINTS; dataPoint++)
         scenarioData[dataPoint] = new DataPoint();
   }

   public void readPositionFile(String positionFile)
   {
      try
      {
         FileReader fr = new FileReader(positionFile);
         BufferedReader br = new BufferedReader(fr);
   
         String line;
         // Skips header lines up to the "[Data]" marker. If the marker is absent, readLine returns
         // null and startsWith throws a NullPointerException, which the catch below prints.
         do
         {
            line = br.readLine();
         }
         while(!line.startsWith("[Data]"));

         // Each line after the marker is one time step holding latitude and longitude pairs in
         // node order. Progress is reported at steps 0, 100, 200 and so on.
         for(int dataPoint = 0; dataPoint<NUM_DATA_POINTS; dataPoint++)
         {
            String dataLine = br.readLine();
            StringTokenizer st = new StringTokenizer(dataLine);
            for(int i=0; i<NODE_COUNT; i++)
            {
               scenarioData[dataPoint].latitude[i] = Double.parseDouble(st.nextToken());
               scenarioData[dataPoint].longitude[i] = Double.parseDouble(st.nextToken());
            }
            if(dataPoint %  100 == 0 && _info !=null)
               _info.printText("Read position data point "+dataPoint);
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   public void readPathLossFile(String pathLossFile)
   {
      try
      {
         FileReader fr = new FileReader(pathLossFile);
         BufferedReader br = new BufferedReader(fr);
   
         String line;
   
         do
         {
            line = br.readLine();
         }
         while(!line.startsWith("[Data]"));
   
         for(int dataPoint = 0; dataPoint<NUM_DATA_POINTS ; dataPoint++)
         {
            String dataLine = br.readLine();
            StringTokenizer st = new StringTokenizer(dataLine);
            // The matrix is filled row by row: the first 161 tokens go to row 0, the next 161 to
            // row 1.
            for(int i=0; i<NODE_COUNT; i++)
               for(int j=0; j<NODE_COUNT; j++)
                  scenarioData[dataPoint].pathLoss[i][j] =  Float.parseFloat(st.nextToken());
            if(dataPoint %  100 == 0 && _info !=null)
               _info.printText("Read pathloss data point "+dataPoint);
         }
         fr.close();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   public void readNEMMappingFile(String nemMappingFile)
   {
      try
      {
         System.out.println("**-nemMappingFile "+nemMappingFile);
         FileReader fr = new FileReader(nemMappingFile);
         BufferedReader br = new BufferedReader(fr);
   
         String line;
   
         do
         {
            line = br.readLine();
         }
         while(!line.startsWith("[Data]"));
   
         // Clears the table so any node not listed in the file keeps NEM id 0.
         for(int i=0; i<NODE_COUNT; i++)
            nemMapping[i] = 0;
   
         // Reads "nodeId nemId" pairs until end of file, and a later pair for the same node
         // overwrites an earlier one. An out-of-range node id stops reading but keeps the pairs
         // already stored.
         while(true)
         {
            String mappingLine = br.readLine();
            if(mappingLine==null)
               break;
            StringTokenizer st = new StringTokenizer(mappingLine);
            int nodeId = Integer.parseInt(st.nextToken());
            int nemId = Integer.parseInt(st.nextToken());
            if(nodeId<0 || nodeId>=NODE_COUNT)
            {
               if(_info != null)
                  _info.printText("Node Id "+nodeId+" is out of range");
               System.out.println("Node Id "+nodeId+" is out of range");
               break;
            }
            nemMapping[nodeId] = nemId;
         }
         fr.close();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Signals any current thread to stop and starts a new one right away. The old thread only sees
    * the flag at its next loop check.
    */
   public void playScenario(int startPos, int endPos)
   {
      if(_playScenarioThread!=null)
         _playScenarioThread.requestStop();
      System.out.println("Starting scenario playback");
      _playScenarioThread = new PlayScenarioThread(startPos, endPos);
   }
   public void stopScenario()
   {
      if(_playScenarioThread!=null)
         _playScenarioThread.requestStop();
   }

   public void pauseScenario()
   {
      if(_playScenarioThread!=null)
         _playScenarioThread.requestPause();
   }
   public void resumeScenario()
   {
      if(_playScenarioThread!=null)
         _playScenarioThread.requestResume();
   }

   /**
    * Owns a daemon thread that it starts from its own constructor. The flags are volatile so the
    * worker sees changes made from the caller's thread.
    */
   protected class PlayScenarioThread implements Runnable
   {
      private Thread thread = null;
      private volatile boolean stopRequested = false;
      private int startPos = 0;
      private int endPos = 0;

      public PlayScenarioThread(int start, int end)
      {
         startPos = start;
         endPos = end;
         thread = new Thread(this);
         thread.setDaemon(true);
         thread.start();
      }

      public void requestStop()
      {
         stopRequested = true;
      }
      private volatile boolean pauseRequested = false;
      public void requestPause()
      {
         if(!pauseRequested)
            pauseRequested = true;
      }
      public void requestResume()
      {
         if(pauseRequested)
            pauseRequested = false;
      }


      public void run()
      {
         // Cleared at thread start, so scenarioFinished may still report a previous run's true
         // value until this line runs.
         _scenarioFinished = false;

         EMANEEventGenerator eeg = new EMANEEventGenerator();
         // An end of zero or less means play through the last data point. Bounds are checked only
         // when an explicit end is given.
         if(endPos <= 0)
            endPos = scenarioData.length;
         else if(startPos <0  || startPos>=scenarioData.length || endPos > scenarioData.length)
         {
            if(_info != null)
               _info.printText("invalid start or end position; scenario length = "+scenarioData.length);
            System.out.println("invalid start or end position; scenario length = "+scenarioData.length);
            _scenarioFinished = true;
            return;
         }
         // Takes a copy of the mapping, so later changes to nemMapping do not affect this run.
         int [] nemIds = new int[NODE_COUNT];
         for(int i=0; i<NODE_COUNT; i++)
            nemIds[i] = nemMapping[i];
            
         int step = startPos;
         // While paused, the loop polls every 100 ms without advancing step, so resuming continues
         // from the same step.
         while(!stopRequested && step<endPos)
         {
            try { Thread.sleep(1); } catch( Exception e) {}
            if(pauseRequested)
            {
               try { Thread.sleep(100); } catch( Exception e) {}
               continue;
            }
            // 1 second between steps
            long startTime = System.currentTimeMillis();
            DataPoint dp = scenarioData[step];
            // Sends one event per node i, passing i, the whole NEM id table and row i of that
            // step's matrix.
            for(int i=0; i<NODE_COUNT; i++)
            {
               float [] pathlossValues = new float[NODE_COUNT];
               for(int j=0; j<NODE_COUNT; j++)
                  pathlossValues[j] =  dp.pathLoss[i][j];
               eeg.generatePathlossEvent(i, nemIds, pathlossValues);
            }
            // Pads each step to one second: if generation took 150 ms, it sleeps 850 ms. A warning
            // follows once generation takes more than 200 ms; for example, 250 ms gives 750, which
            // is below 800.
            long timeToSleep = 1000 - (System.currentTimeMillis() - startTime);	// see if time to sleep to make it 1 event/sec
            if(timeToSleep < 800)
            {
               if(_info != null)
                  _info.printText("Warning - event generation is too slow");
               System.out.println("Warning - event generation is too slow");
            }

            if(timeToSleep>0)
            {
               try { Thread.sleep(timeToSleep); } catch(Exception e) {  }
            }
            // Reports the step number only after its events and the padding delay.
            if(_info != null)
               _info.printEventNumber(String.valueOf(step));
            step++;
         }
         _scenarioFinished = true;
      }
   }

   public boolean scenarioFinished()
   {
      return _scenarioFinished;
   }


   /**
    * Callback for progress messages and the number of the step just played.
    */
   public interface Information
   {
      public void printText(String line);

      public void printEventNumber(String eventNumber);
   }

   public Information _info = null;
   public Information _evNum = null;

   /**
    * One time step's snapshot. Each pathLoss matrix takes 161*161*4 = 103684 bytes, so 7800 points
    * need about 809 MB for path loss alone.
    */
   public class DataPoint
   {
      public double [] latitude = new double[NODE_COUNT];
      public double [] longitude = new double[NODE_COUNT];
      public float[][] pathLoss =  new float[NODE_COUNT][NODE_COUNT];
   }
   
   public DataPoint [] scenarioData;
   /**
    * Indexed by node id, holding that node's NEM id, or 0 when the node is unmapped.
    */
   public int [] nemMapping = new int[NODE_COUNT];
   public boolean _scenarioFinished = false;
   private PlayScenarioThread _playScenarioThread = null;
}
