/*
 * Moves one simulated node over an endless back-and-forth scan of the rectangle between two
 * corners, sending a location event through its own EMANEEventGenerator about once a second. run
 * sweeps across in longitude, steps one row in latitude, sweeps back, and steps again, until the
 * covered latitude exceeds the rectangle's height. It then returns along the first longitude
 * through the recorded latitudes in reverse and starts over. main builds one instance from its
 * arguments and calls start(), inherited from UAVEntity.
 */
package us.quadenia.emane;

import java.util.ArrayList;
import java.util.ListIterator;

public class HorizontalScanUAV extends UAVEntity
{
	
protected EMANEEventGenerator _eegen;
	
	public HorizontalScanUAV(int nemId, double latitude1, double longitude1, double latitude2,
			double longitude2, int speed, int update)
	{
		super(nemId);
		System.out.println("****nemId is: " + nemId);
		_eegen = new EMANEEventGenerator();
		_latitude1 = latitude1;
	
		_longitude1 = longitude1;
		
		_latitude2 = latitude2;
	
		_longitude2 = longitude2;
		
		_speed = speed;
		_nemId = nemId;
		_update = update;
	}
	
	@Override
	public void run()
	{
		
		double totalHorzDist = Math.abs(_longitude1-_longitude2); 
		double totalVertDist = Math.abs(_latitude1-_latitude2);
		
		// The distance per point divided by the radius gives radians, and the same step is reused
		// for longitude below.
		double stepLat = rad2deg(speed2Distance(_speed, _update) / 6371.0); // km over the earth radius, in degrees
		
		double verticalDist = 0;
		double verticalStep = stepLat;
		
		double latitudeWithStep = _latitude1;
		double stepLong =  stepLat;
		
		
		CoordinatesGenerator coordGen = new CoordinatesGenerator();
		double angle = 0;
		double[] coordinatesAtAngle = null;
		
		// The signs aim the steps at the second corner: stepLat is added, while stepLong is
		// subtracted on the outbound sweep, so it turns negative when longitude must grow.
		if (_latitude2 < _latitude1)
		{
			stepLat = -stepLat;
		}
		if (_longitude2 > _longitude1)
		{
			stepLong = -stepLong;
		}
		
		ArrayList<Double> returnedLatPts = new ArrayList<Double>();
		try{
			// Only an exception, such as an interrupt during a sleep, ends this loop and run.
			while (true)
			{
				System.out.println("--------------**-----------------");
				if (returnedLatPts == null)
				{
					returnedLatPts =  new ArrayList<Double>();
					returnedLatPts.add(_latitude1);
					
				}
				
			
			// Each pass covers two rows and adds twice the latitude step to verticalDist; a zero
			// height still gets one pass because 0 <= 0.
			if (verticalDist <= totalVertDist)
			{
				
				double hlong = 0;
				double horDist = 0;
				hlong = _longitude1;				
				if (_longitude2 > _longitude1)
				{
					stepLong = -Math.abs(stepLong);
				}
				
				// Points are emitted before stepping: a span of 0.01 with a step of 0.0045 emits
				// at offsets 0, 0.0045 and 0.009, leaving hlong 0.0135 out, which is where the
				// return sweep begins.
				while (horDist < totalHorzDist)
				{
					// The first two values returned by CoordinatesGenerator, called with angle 0,
					// become the event's latitude and longitude.
					coordinatesAtAngle =coordGen.getRefCoordinatesAtAngle(latitudeWithStep, 
							hlong, stepLong, angle);
	
					_eegen.generateLocationEvent(_nemId, coordinatesAtAngle[0], 
							coordinatesAtAngle[1], 0);
					hlong = hlong - stepLong;
					horDist += Math.abs(stepLong);
					Thread.sleep(1000);				
				}
						
				latitudeWithStep = latitudeWithStep + stepLat;
				returnedLatPts.add(latitudeWithStep);
				verticalDist += Math.abs(verticalStep);
				
				if (_longitude2 > _longitude1)
				{
					stepLong = -Math.abs(stepLong);
				}
				horDist = 0;
				double h2long = hlong;
				while (horDist < totalHorzDist)
				{
					coordinatesAtAngle =coordGen.getRefCoordinatesAtAngle(latitudeWithStep, 
							h2long, stepLong, angle);

					_eegen.generateLocationEvent(_nemId, coordinatesAtAngle[0], 
							coordinatesAtAngle[1], 0);
					h2long = h2long + stepLong;
					horDist += Math.abs(stepLong);
					Thread.sleep(1000);				
					}
				
				latitudeWithStep = latitudeWithStep + stepLat; 
				returnedLatPts.add(latitudeWithStep);
				verticalDist += Math.abs(verticalStep);
			}
			else {
				// fly back along the first longitude, visiting the scanned latitudes in reverse
				ListIterator<Double> iterator = returnedLatPts.listIterator(returnedLatPts.size());

				while(iterator.hasPrevious()) {
					Double latPt = iterator.previous();
					_eegen.generateLocationEvent(_nemId, latPt, _longitude1, 0);
					Thread.sleep(3000);	
				}		
				// The next iteration sees the null list and rebuilds it starting with _latitude1;
				// the first cycle's list starts empty instead.
				verticalDist = 0;
				latitudeWithStep = _latitude1;
				returnedLatPts = null;
	
			}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private double deg2rad(double deg)
	{
		return (deg * Math.PI / 180.0);
	}
	
	private double rad2deg(double rad)
	{
		return (rad * 180.0 / Math.PI);
	}
	

	
	/**
	 * For example, speed 360 and update 5 give 360/3600 × 5 = 0.5, and 0.5/6371 radians is about
	 * 0.0045 degrees.
	 */
	private double speed2Distance(int speed, int update)
	{
		double distance = (speed/3600.0)*update;
		return distance;
	}
	
	public double _latitude1 = 0;
	public double _longitude1 = 0;
	public double _latitude2 = 0;
	public double _longitude2 = 0;
	public int _speed = 0;
	public int _update = 0;
	public int _nemId = 0;
	
	/**
	 * Needs at least seven arguments: args[0] is the node id and args[1..6] are the corners, speed
	 * and update; otherwise the usage is printed and it exits with status 1.
	 */
	public static void main(String[] args)
	{
		int nemID = 1;
		double latitude1 = 0;
		double longitude1 = 0;
		double latitude2 = 0;
		double longitude2 = 0;
		int speed = 0;
		int update = 5;
		
		String usageMsg = "LocationEvent <latitude1> <longitude1> <latitude2> " +
				"<longitude2> <speed> <update>";
		if(args.length > 6) {
			nemID = Integer.parseInt(args[0]);
			latitude1 = Double.parseDouble(args[1]);
			longitude1 = Double.parseDouble(args[2]);
			latitude2 = Double.parseDouble(args[3]);
			longitude2 = Double.parseDouble(args[4]);
			speed = Integer.parseInt(args[5]);
			update = Integer.parseInt(args[6]);
		
		}
		else {
			System.out.println(usageMsg);
			System.exit(1);
		}
		
		HorizontalScanUAV test = new HorizontalScanUAV(nemID,latitude1, longitude1, 
				latitude2, longitude2,speed, update );
		test.start();
	}
}
