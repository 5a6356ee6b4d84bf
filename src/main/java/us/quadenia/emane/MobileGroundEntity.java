package us.quadenia.emane;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

	/*
	 * 
	 * This thread goes through and simulates the ground entity from
	 *  a path file. Note these coordinates are used to update 
	 *  the location event for moving entities.
	 */

public class MobileGroundEntity extends GroundEntity {
		public int _nemId;
		public String _filename;
		public int _updateRate;
		/**
		 * One entry per step of path time, from 0 to the last waypoint time; built once in the
		 * constructor and replayed forever by run().
		 */
		ArrayList<Position> _totalCoordinatesList = null;
	
		public double _latitude;
		public double _longitude;


		protected EMANEEventGenerator _eegen;
		

		public MobileGroundEntity(int nemId, String filename, int updateRate){
			super(nemId);
			_nemId = nemId;
			_updateRate = updateRate;
			_filename = filename;
			// _filename and _updateRate are assigned first because readTextFile and
			// getIntermediateCoordinates read them.
			ArrayList<Position> positionList = readTextFile();
			
			//Fill in the additionally needed coordinates
			//because the timer tick is every one second
			_totalCoordinatesList = getIntermediateCoordinates(positionList);
			

			_eegen = new EMANEEventGenerator();
			_eegen.init();
		}
		

		
		@Override
		public void run(){
			System.out.println("**GrdNode ID: " + _nemId);
			try{
				while(true){
					System.out.println("..**..**..Ground Node generating event, id: " + _nemId);
					// Entries are step units of path time apart but sent one second apart, so the
					// replay matches path time only when _updateRate is 1.
					for(Position pos : _totalCoordinatesList){
						_eegen.generateLocationEvent(_nemId, pos._latitude, 
									pos._longitude, 0); //altitude=0
						Thread.sleep(1000);
						
					}
				}
			}catch(Exception ex){
				// An interrupt during sleep or any other exception ends the thread.
				ex.printStackTrace();
			}
		}
				

		public class Position{
			protected double _latitude;
			protected double _longitude;
			protected double _altitude;
			protected int _time;
			
			
			public Position(double latitude, double longitude, double altitude, int time){
				_latitude = latitude;
				_longitude= longitude;
				_altitude=altitude;
				_time = time;

			}
			
		
		}//end inner class		
		
	    /*
		 * Reads from a .json or text path file and returns the
		 *  positions it contains.
		 */
		
		protected ArrayList<Position> readTextFile(){
			ArrayList<Position> positionList = new ArrayList<>();
			 try{
				  // Open the path file
				  System.out.println("**open filename: " + _filename);
				  // Any failure is caught below and the positions read so far are returned,
				  // possibly none.
				  FileInputStream fstream = new FileInputStream(_filename);
				  BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				  String strLine = "";
				  Gson gson = new Gson();
				   if(_filename.endsWith(".json"))
				  {    
					  MobileCoordinates mc = gson.fromJson(br, MobileCoordinates.class);
			            
			            Waypoint origin = mc.getOrigin();
			         
			            double originLat = origin.getLat();
			            double originLng = origin.getLng();
		
			            	//Save these as Origin Coordinates
				            Position positionOrig = new Position(originLat,originLng, 0,0);
				            positionList.add(positionOrig);
				        
			            //Array of waypoints
			            List<Waypoint> waypointsList = mc.getWaypoints();
			            for (Waypoint waypoint : waypointsList)
			            {
			            	double waypointsLat = waypoint.getLat();
			            	double waypointsLng = waypoint.getLng();
			            	int time = waypoint.getTotalTimeFromBeginning();
			            	Position position = new Position(waypointsLat,waypointsLng,0, time);
						    
						    //add to out array of position objects
						    positionList.add(position);
			            }
				    
				  }else{
					  //for .TXT files we just read it one-by-line
					  while ((strLine = br.readLine()) != null)   {
						  if (!strLine.startsWith("Path")) {
							  
						  	System.out.println ("----------------------------------------------");
						  	// Splits on a comma followed by one or more spaces: "0, 38.5, -77.1,
						  	// 12" gives four fields, while "0,38.5,-77.1,12" gives one and is
						  	// skipped.
						  	String delims = "," + "[ ]+";
						  	String[] strLineArray = strLine.split(delims);
						  	if(strLineArray.length > 3){
						  		//columns: time, latitude, longitude, altitude
						  		int time = Integer.parseInt(strLineArray[0]);
						  		double latitude = Double.parseDouble(strLineArray[1]);
						  		double longitude = Double.parseDouble(strLineArray[2]);
						  		// Parsed only so a non-numeric altitude throws and stops reading;
						  		// the stored altitude is always 0.
						  		Double.parseDouble(strLineArray[3]);
								Position position = new Position(latitude,longitude,0, time);

							  //add to our finalized array of position objects
							  positionList.add(position);
						  	}
						  }   	
					  }
				  }
				  //Close the input stream
				  br.close();
				  }catch (Exception e){
					  e.printStackTrace();
				  }
		    return positionList;
		}
		
		
		/*
		 * This method-- getIntermediateCoordinates, traverses
		 *  through the existing coordinates and estimates the
		 *  intermediate coordinate points for the path
		 */
		
		protected ArrayList<Position> getIntermediateCoordinates(ArrayList<Position> positionsList){
			//ArrayList of Position objects
			ArrayList<Position> totalDataArray;

			//just how many time ticks do we want
			int step =_updateRate;
			
			//magic numbers to start
			int index = 2;
			//get this first pair of coordinates - start of path
			Position prevPos = positionsList.get(0);
			
			//Single time
			int prevTime = prevPos._time;

			//Next pair of coordiantes
			Position nextPos =  positionsList.get(1);
			// Needs at least two positions with strictly increasing times and a positive step; a
			// zero step never ends the loop.
			int nextTime = nextPos._time;

			//the last pair of coordinates
			Position lastPos = positionsList.get(positionsList.size()-1);
			int lastPosTime = lastPos._time;

			if(prevPos == null && lastPos == null)
				return null;

			//set the total size of the array
			//time 0 included so to be exact we add +1 
			//shouldn't impact performance or we could just leave out
			totalDataArray = new ArrayList<>(lastPosTime+1);
			
			//initialization of the lat/long steps in between coordinates
			double latStep = (nextPos._latitude  - prevPos._latitude)/(nextTime-prevTime);
			double lngStep = (nextPos._longitude - prevPos._longitude)/(nextTime-prevTime);
			
			//This sets the initial time in between steps so that after our initial 
			//coordinate set we enter the loop with these initial steps
			int intervalTime = 0;
			
			//go through and add the coordinates to our array list
			for(int currT=0;currT<=lastPosTime;currT+=step){
				//check here to see if we hit a next point 
				if(currT > nextTime){
					//then we update next
					prevTime = nextTime;
					// Only one waypoint is passed per tick. The copies below overwrite entries 0
					// and 1 of the input list, which hold the current segment ends.
					Position nextPos2 = positionsList.get(index++);
					nextTime = nextPos2._time;
					prevPos._latitude = nextPos._latitude;
					prevPos._longitude = nextPos._longitude;
					nextPos._latitude = nextPos2._latitude;
					nextPos._longitude = nextPos2._longitude;
					
					//now the delta steps are different, we wouldll increment here
					latStep = (nextPos._latitude  - prevPos._latitude)/(nextTime-prevTime);
					lngStep = (nextPos._longitude - prevPos._longitude)/(nextTime-prevTime);
					
					//set inteval Time back to 0
					intervalTime = currT - prevTime;
				}

				// With step 1, (t 0, lat 10) and (t 4, lat 12) give latStep 0.5, so t 2 yields 11
				// and t 4 exactly 12; the strict test above reaches a waypoint from the earlier
				// point.
				double latitude  = prevPos._latitude+ latStep*intervalTime;
				double longitude = prevPos._longitude+lngStep*intervalTime;
				Position newPosition = new Position(latitude, longitude, 0, currT);
				
				totalDataArray.add(newPosition);
				
				//update interval time...
				intervalTime += step;
			}
			
			return totalDataArray;
			
		}
		
		
	
		
		public static void main(String[] args) {
			
			String filename = "";
			int updateRate = 0;
			int nemId = 0;
			String usageMsg = "NEMId <nemId> File Name <filename> UpdateRate <updateRate>";
			if (args.length >= 3) {
				System.out.println("**NemId: " + args[0]);
				nemId = Integer.parseInt(args[0]);
				filename = args[1];
				System.out.println("**filename: " + filename);
				updateRate = Integer.parseInt(args[2]);
				System.out.println("**updateRate: " + args[2]);
			} else if(args.length < 3){
				System.out.println(usageMsg);
				System.exit(1);
			} 
		
			MobileGroundEntity mge = new MobileGroundEntity(nemId, filename, updateRate);
			mge.start();


		}
		
	}
