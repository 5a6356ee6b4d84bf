/*
 * Sets up an emulated scenario: one static ground entity per ground node and one to four circling
 * UAV threads, all sharing one EMANE event generator, then returns while those threads keep
 * running. UAVs take NEM ids 1 to numOfUAVs and ground nodes take the ids after them. Each UAV
 * orbit is centred grdDistance away from the ground point and has radius grdDistance, so every
 * orbit passes over that point.
 */
package us.quadenia.emane;

public class CircularUAVScenario {
	
	public double _latitude;
	public double _longitude;
	public double  radius;
	public long orbitTime;
	protected CoordinatesGenerator _coordGen;


    /**
    * Circular UAV Scenario for variable number of UAVs circling. It calls CircularPathUAV.
    * Default number is 1 UAV.
    */
    
	public CircularUAVScenario(int numOfUAVs, int numGrdNodes, double latitude, double longitude, double grdDistance, long orbitTime){
		// All setup happens in init, so constructing the object already starts the threads.
		init(numOfUAVs, numGrdNodes, latitude, longitude, grdDistance, orbitTime);
	}
	
	
	public void init(int numOfUAVs, int numGrdNodes, double latitude, double longitude, double grdDistance, long orbitTime){
	
		_coordGen = new CoordinatesGenerator();
		
		// One generator, initialized once, is handed to every entity started below.
		EMANEEventGenerator eeg = new EMANEEventGenerator();
    	eeg.init();
    	//ground nodes only after UAVs
    	int totNumGrNodes = numOfUAVs + numGrdNodes;
    	// Ground ids follow the UAV ids: 2 UAVs and 3 ground nodes give ids 3, 4 and 5, all placed
    	// at the given point. These start even when numOfUAVs is zero or negative.
    	for (int grdId = numOfUAVs+1; grdId <= totNumGrNodes; grdId++){
   			StaticGroundEntity groundEntity = new StaticGroundEntity(eeg, grdId, latitude, longitude);
   			groundEntity.start();
    	}

	double angle = 0;  //for UAV's circling location
	// Zero or negative counts only print a message. Counts above 4 match none of the branches
	// below, so no UAV starts.
	if(numOfUAVs  <= 0){
		System.out.println("**Please enter a number greater than zero**");
	}
	else{
		System.out.println("***numOfUAVs: "+numOfUAVs);
		int i = 1;
		double[] coordinatesAtAngle = null;
		CircularPathUAV circularPathUAV = null;
		
		
		//Decide on how many UAVs circling location
		   //default one UAV in an angle of 45 degrees
		if(numOfUAVs == 1){
			angle = 45d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();	
		}
		if(numOfUAVs == 2){
			angle = 45d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();	
			
			angle = 135d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, ++i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();
		}
		if(numOfUAVs == 3){
			angle = 45d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();	
			
			i++;
			angle = 135d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();
			
			i++;
			angle = 225d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();
		}
		if(numOfUAVs == 4){
			angle = 45d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();	
			
			i++;
			angle = 135d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();
			
			i++;
			angle = 225d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();
			
			i++;
			angle = 315d;
			coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
			circularPathUAV =  new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
			circularPathUAV.start();
		}
	  }
	}


	/**
	 * Reads five or six arguments, longitude first and then latitude, and builds the scenario from
	 * them.
	 */
	public static void main( String[] args )
	{
		//default values
		double latitude = 0;
		double longitude = 0;
		double distance = 1;
		long totalTime = 120;
		int numUAVs = 1;
		int numGRNodes = 1;
		
		String usageMsg = "LocationEvent <longitude> <latitude> <distance> <totalTime> <numUAVs> <groundNode>";

		// Five arguments are required. The sixth, the ground-node count, is optional and keeps its
		// default of 1 when absent.
		if (args.length > 4) {
			longitude = Double.parseDouble(args[0]);
			System.out.println("**lon: "+args[0]);
			latitude = Double.parseDouble(args[1]);
			System.out.println("**lat: "+args[1]);
			distance = Double.parseDouble(args[2]);
			System.out.println("**dist: "+args[2]);
			totalTime = Long.parseLong(args[3]);
			System.out.println("**time: "+args[3]);
			
			numUAVs = Integer.parseInt(args[4]);
			System.out.println("**numUAVs: "+args[4]);
			
			if (args.length > 5) {
				numGRNodes = Integer.parseInt(args[5]);
				System.out.println("**numGrds: "+args[5]);
			}
		} 
		else if (args.length < 5) {
			System.out.println(usageMsg);
			System.exit(1);
		}

		new CircularUAVScenario(numUAVs, numGRNodes, latitude, longitude, distance, totalTime);
    }

}
