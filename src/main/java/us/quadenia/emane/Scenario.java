package us.quadenia.emane;

/**
* This class defines the test-cases for the EMANE project.
* 
*/
public class Scenario {
    /**
     * All the work happens in init, so constructing a Scenario starts the ground nodes and UAVs
     * immediately.
     */
    public Scenario(int numOfUAVs, int numGrdNodes, double latitude, double longitude, 
    		        double grdDistance, long orbitTime) {
		init(numOfUAVs, numGrdNodes, latitude, longitude, grdDistance, orbitTime);    	
    }
    
    public double _latitude, _longitude;
    public double radius;
    public long orbitTime;
    protected CoordinatesGenerator _coordGen;
    
    
    /**
    * Main initialization point.
    * 
    * @param grdDistance
    *       This is the distance of the UAVs from the reference point, also used as the orbit radius
    * @param orbitTime
    *       This is the time they take to complete the orbit in the circular motion.
    * 
    */
    public void init(int numOfUAVs, int numGrdNodes, double latitude, double longitude, 
    		         double grdDistance, long orbitTime) {
    	// A new generator is created on every init call, so nothing from an earlier call is
    	// reused.
    	_coordGen = new CoordinatesGenerator();
		EMANEEventGenerator eeg = new EMANEEventGenerator();
		eeg.init();
        
		//---------Inject the static ground nodes---------
		int totNumGrNodes = numOfUAVs + numGrdNodes;
		
        // Static Ground Nodes
        for (int grdId = numOfUAVs+1; grdId <= totNumGrNodes; grdId++){
        	// Ids 1 to numOfUAVs are kept for the UAVs, so ground nodes take the ids after them.
        	// With 2 UAVs and 3 ground nodes they get 3, 4 and 5. Every ground node sits on the
        	// reference point itself.
        	StaticGroundEntity groundEntity = new StaticGroundEntity(eeg, grdId, latitude, longitude);
	        groundEntity.start();
		}
	        
        // Angles are in degrees around the reference point.
        double angle = 0.0;
        	
        //UAV Formation based on the number of UAVs
        if (numOfUAVs <= 0){
        	// The ground nodes above are already started when this message prints, so a zero count
        	// still gives ground nodes with ids 1 to numGrdNodes.
        	System.out.println("**Please enter a number greater than zero**");
        } else {
        	//---------Inject the circular path UAVs---------
        	System.out.println("***numOfUAVs: "+numOfUAVs);
        	double[] coordinatesAtAngle = null;
        	CircularPathUAV circularPathUAV = null;
        	int i =1;
        	// Only counts 1 to 4 place UAVs. A larger count matches no branch and starts none,
        	// although the ground ids above still begin after it.
        	if(numOfUAVs ==1){
                  angle = 45;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  
                  // The UAV starts grdDistance away from the reference at the given angle, and
                  // grdDistance is also its orbit radius, so the start point lies on its own orbit
                  // circle.
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
        	}
        	// UAVs are spread 90 degrees apart starting at 45, so UAV n sits at 45 + 90*(n-1): 45,
        	// 135, 225, 315.
        	if (numOfUAVs == 2) {
                  // first UAV
                  angle = 45;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();

                  // second UAV
                  angle = 135;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  // The pre-increment makes the second UAV id 2 before it is used.
                  circularPathUAV = new CircularPathUAV(eeg, ++i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
        	}
        	if (numOfUAVs == 3) {
                  // first UAV
                  angle = 45;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
                  // i is advanced after each start so the next UAV gets the next id.
                  i++;

                  // second UAV
                  angle = 135;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
                  i++;

                  // third UAV
                  angle = 225;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
        	}
        	if (numOfUAVs == 4){
                  // first UAV
                  angle = 45;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
                  i++;

                  // second UAV
                  angle = 135;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
                  i++;

                  // third UAV
                  angle = 225;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
                  i++;

                  // fourth UAV
                  angle = 315;				//angles are fixed for all the nodes
                  //latitude, longitude of the UAV at this angle
                  coordinatesAtAngle = _coordGen.getRefCoordinatesAtAngle(latitude, longitude, grdDistance, angle);
                  circularPathUAV = new CircularPathUAV(eeg, i, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0, orbitTime, grdDistance);
                  circularPathUAV.start();
        	}
        	
        }  //end of else block
        
    } //end of init function 
    
    /**
     * The command line gives longitude before latitude, the reverse of the constructor order.
     */
    public static void main(String args[]){
    	double latitude = 0.0, longitude = 0.0; 
    	double distance = 1.0;
    	long totalTime = 120;
    	int numUAVs = 1;
    	int numGRNodes = 1;
    	//expects longitude, latitude, distance, total time, number of UAVs and number of ground nodes
    	String usageMsg = "LocationEvent <longitude> <latitude> <distance> <totalTime> <numUAVs> <groundNode>";
    	// Exactly six arguments are read and any beyond them are ignored. Fewer than six prints
    	// the usage and exits with status 1.
    	if (args.length > 5){
    		longitude = Double.parseDouble(args[0]);
    		System.out.println("**lon: "+args[0]);
    		latitude = Double.parseDouble(args[1]);
    		System.out.println("**lat: "+args[1]);
    		distance = Double.parseDouble(args[2]);
    		System.out.println("**dist: "+args[2]);
    		// totalTime becomes the orbit time. A non-numeric value throws NumberFormatException
    		// out of main before anything starts.
    		totalTime = Long.parseLong(args[3]);
    		System.out.println("**time: "+args[3]);
    		numUAVs = Integer.parseInt(args[4]);
    		System.out.println("**numUAVs: "+args[4]);
    		numGRNodes = Integer.parseInt(args[5]);
    		System.out.println("**numGrds: "+args[5]);
    	}
    	else{
    		if (args.length < 6) {
                  System.out.println(usageMsg);
                  System.exit(1);
    		}
    	}
    	// The instance is not kept, because the constructor has already started every entity.
    	new Scenario(numUAVs, numGRNodes, latitude, longitude, distance, totalTime);
    }

}
