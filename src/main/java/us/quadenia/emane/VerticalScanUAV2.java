package us.quadenia.emane;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A simple demonstration of the EMANE LocationEvent service. Provide the
 * following command line arguments in this order:
 * 
 * <ol>
 * 
 * <li><nemID></li>
 * <li><latitude1></li>
 * <li><longitude1></li>
 * <li><latitude2></li>
 * <li><longitude2></li>
 * <li><speed></li>
 * <li><update></li>
 * 
 * </ol>
 * 
 * 
 */
public class VerticalScanUAV2 extends UAVEntity
{
    public double _latitude1, _longitude1;
    public double _latitude2, _longitude2;
    public int _speed;
    public int _update;
    public int _nemId;
    
    protected EMANEEventGenerator _eegen;

    public VerticalScanUAV2(int nemId, double latitude1, double longitude1, double latitude2, double longitude2, int speed, int update) {
    	
    	super(nemId);
    	
        _eegen = new EMANEEventGenerator();
        
        _latitude1 = latitude1;
        System.out.println("**_latitude1 is: " + _latitude1);
        _longitude1 = longitude1;
        System.out.println("****longitude1 is: " + _longitude1);
        _latitude2 = latitude2;
        System.out.println("**_latitude2 is: " + _latitude2);
        _longitude2 = longitude2;
        System.out.println("****longitude12 is: " + _longitude2);
        _speed = speed;
        _nemId = nemId;
        _update = update;
    }

    /**
     * Flies a back-and-forth scan with no end. Each pass covers two columns: one away from
     * latitude1, the next back toward it. Once past longitude2, it returns along latitude1 through
     * the visited columns. Only an exception, such as an interrupted sleep, ends the loop.
     */
    public void run()
    {
    	double totalHorzDist = Math.abs(_longitude1 - _longitude2); 
    	double totalVertDist = Math.abs(_latitude1 - _latitude2); 
    	
    	System.out.println("****totalHorizDist is: " + totalHorzDist);
    	System.out.println("****totalVertDist is: " + totalVertDist);
    	
    	
    	// The longitude step is sized for latitude1 alone, so every column keeps that spacing
    	// across the whole area.
    	double stepLong = getLongStep(_latitude1, _speed);
    	
    	System.out.println("****stepLong is: " + stepLong);
    	
    	double horizontalDist = 0.0;
    	
        // step is copied before stepLong may be negated, so it keeps the positive width used for
        // the distance sums.
        double step = stepLong;
    	
        double longitudeWithStep = _longitude1;
        
        double stepLat = deg2rad(getLatStep(_speed));
    	
       	if (_latitude2 > _latitude1) stepLat = -stepLat;
    	
       	// The sign makes longitudeWithStep move toward longitude2.
       	if (_longitude2 < _longitude1) stepLong = - stepLong; 
    	
        ArrayList<Double> returnedLongPts = new ArrayList<Double>();
		double hlat;
        
        try {  
        while (true) {
	    		System.out.println("--------------**-----------------");
	    		
					// The list is set to null after each return leg, so it is recreated here for
					// the next pass.
					if (returnedLongPts == null) returnedLongPts = new ArrayList<Double>();
					
	       			// Each pass adds two column widths, so the last pass can place columns up to
	       			// two steps beyond longitude2.
	       			if (horizontalDist <= totalHorzDist) {

	       				hlat = 0.0;
	       		    	double verDist = 0.0;
	       				hlat = _latitude1;
	       				
	       				System.out.println("****_latitude1 is: " + _latitude1);
	       				
                     	stepLat = getLatStep(_speed);
       					// Subtracting a negated step moves hlat north toward latitude2; a positive
       					// step moves it south.
       					if (_latitude2 > _latitude1) stepLat = -stepLat;
       					
       					// sweep one column away from the starting latitude
	               		while (verDist < totalVertDist) {
		                	System.out.println("-------------------**.First loop --");
	               			_eegen.generateLocationEvent(this._nemId, hlat, longitudeWithStep, 0);	
	               			System.out.println("****hlat is: " + hlat);
	               			System.out.println("****longitudWithStep is: "
												+ longitudeWithStep);
	               			
	               			hlat = hlat - stepLat;
	               			
	               			// Whole steps are counted, so a column emits ceil(totalVertDist /
	               			// stepLat) points and may overshoot latitude2. Equal latitudes emit
	               			// none. Speed must be positive, or verDist never grows.
	               			verDist = verDist + Math.abs(stepLat);
	               			
	                		// Columns emit one location event per second; the return leg below
	                		// waits 3 seconds per point.
	                		Thread.sleep(1000);
	                	}

	    				longitudeWithStep = longitudeWithStep + stepLong;
	                	
	    				System.out.println("**_longitud1 plus step is: " + longitudeWithStep);
	    				
	    				// Column longitudes are kept in order for the return leg.
	    				returnedLongPts.add(longitudeWithStep);

   	                  	System.out.println("****step is: " + step);
	               		horizontalDist = horizontalDist + Math.abs(step);
	               		
   	                	System.out.println("****horizontalDist final 1 is: " + horizontalDist);

	                	verDist = 0.0;
	               		stepLat = getLatStep(_speed);
	       				if (_latitude2 > _latitude1) stepLat = -stepLat;       				
	                	// hlat already sits one step past the last emitted point, so the return
	                	// column starts from there.
	                	double h2lat = hlat;
	                	// sweep the next column back towards the starting latitude
   	                	while (verDist < totalVertDist) {
				        	System.out.println("..**.Second loop -------------------------------------");
		               		_eegen.generateLocationEvent(this._nemId, h2lat, longitudeWithStep, 0);	
		               		System.out.println("****hlat2 is: " + h2lat);
		               		System.out.println("****_latitude2 is: " + _latitude2);	               		
		              		
		               		h2lat =  h2lat + stepLat;
		               		
		               		verDist = verDist + Math.abs(stepLat);
      			                   		
		               		Thread.sleep(1000);
	                	} 
   	                	
	    				longitudeWithStep = longitudeWithStep + stepLong;

			        	returnedLongPts.add(longitudeWithStep);
			        	
			    		horizontalDist = horizontalDist + Math.abs(step);
			    		
			    		System.out.println("****horizontalDist final 2 is: " + horizontalDist);
			    		
	       			}
	       			else
	       			{	   
	       				// fly back along the starting latitude, visiting the columns in reverse order
				        System.out.println("****vreturnedLongPts is: " + returnedLongPts.size());
	       				// The iterator starts at the end so previous() visits the columns from
	       				// last to first.
	       				ListIterator<Double> iterator = returnedLongPts.listIterator(returnedLongPts.size());

	       			    while (iterator.hasPrevious())
	       			    {
	       			        Double longPt = iterator.previous();
	       			        System.out.println("****longPt is: " + longPt);
	       			        System.out.println("****latitude1 is: " + _latitude1);
	    	                _eegen.generateLocationEvent(this._nemId, _latitude1, longPt, 0);	
	       			       	Thread.sleep(3000);	
				         } 
	       				
					    horizontalDist = 0.0;
					    longitudeWithStep = _longitude1;
					    
					    returnedLongPts = null;
					            		            		
	       			}
	        
        } // end while

	} catch (Exception ex) { ex.printStackTrace(); }
    }
    
/**
 * Gets the number of degrees to step in the
 * latitude direction when taking a given
 * step size. Stepping is done in meters.
 * 
 * @param speed The step size in meters.
 * @return The degree value to step in the latitude
 * direction.
 */
private double getLatStep(int speed)
{
    // For speed 100: 100 / 111111 ≈ 0.0009 degrees.
    double latStepDegrees = speed / 111111.0; // approx. meters per degree of latitude
    return latStepDegrees;
}

/**
 * Gets the number of degrees to step in the
 * longitude direction when taking a given
 * step size. Stepping is done in meters.
 * 
 * @param latitude  The current latitude. This
 * is needed because the latitude affects the
 * meter-length of a degree.
 * @param speed The step size in meters.
 * @return The degree value to step in the longitude
 direction.
 */
private double getLongStep(double latitude, int speed)
{
    double cosLat = Math.cos(deg2rad(latitude));
    // A degree of longitude shrinks by cos(latitude). At latitude 60, cos is 0.5, so speed 100
    // gives 100 / 55555.5 ≈ 0.0018 degrees. Near the poles cos approaches zero and the step grows
    // without bound.
    double lgStepDegrees = (speed) * (1.0/(111111.0 * cosLat));
    
    return lgStepDegrees;
}
    
 /**
 * Converts degrees to radians.
 * 
 * @param deg
 * @return The degree amount in radians.
 */
private double deg2rad(double deg)
{
    return (deg * Math.PI / 180.0);
}

/**
 * Converts radians to degrees.
 * 
 * @param rad
 * @return The radian amount in degrees.
 */
private double rad2deg(double rad)
{
    return (rad * 180.0 / Math.PI);
}

    public static void main(String[] args)
    {
        int nemID = 1;
        double latitude1 = 0;
        double longitude1 = 0;
        double latitude2 = 0;        
        double longitude2 = 0;
        int speed = 0;
        
        int update = 5;

        String usageMsg = "LocationEvent <latitude1> <longitude1> <latitude2> <longitude2> <speed> <update>";

        // At least seven arguments are needed, nemID first; extra ones are ignored. A non-numeric
        // value throws NumberFormatException out of main.
        if (args.length > 6)
        {
            nemID = Integer.parseInt(args[0]);
            System.out.println("**nemID: " + args[0]);
            latitude1 = Double.parseDouble(args[1]);
            System.out.println("**lat: " + args[1]);
            longitude1 = Double.parseDouble(args[2]);
            System.out.println("**lon: " + args[2]);
            latitude2 = Double.parseDouble(args[3]);
            System.out.println("**lat: " + args[3]);            
            longitude2 = Double.parseDouble(args[4]);
            System.out.println("**lon: " + args[4]);            
            speed = Integer.parseInt(args[5]);
            System.out.println("**speed: " + args[5]);            
            
            update = Integer.parseInt(args[6]);
            System.out.println("**update: " + args[6]);            
        }
        else
        {
            System.out.println(usageMsg);
            System.exit(1);
        }

        VerticalScanUAV2 test = new VerticalScanUAV2(nemID, latitude1, longitude1, latitude2, longitude2, speed, update);
      
        test.start();
        
    }
}
