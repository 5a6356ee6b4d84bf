/*
 * Drives one NEM through an endless back-and-forth scan of the box between two corner points,
 * sending a location event for each waypoint. run turns speed and update interval into a fixed
 * step in degrees and sweeps columns: one from latitude1 toward latitude2, a step in longitude,
 * one back, then another step, until the longitude span is covered. It then replays the visited
 * longitudes in reverse along latitude1 and starts over. Only an exception, such as an interrupted
 * sleep, ends the loop.
 */
package us.quadenia.emane;

import java.util.ArrayList;
import java.util.ListIterator;

public class VerticalScanUAV extends UAVEntity
{
	public double _latitude1;
	public double _longitude1;
	public double _latitude2;
	public double _longitude2;
	public int _speed;
	public int _update;
	public int _nemId;

	protected EMANEEventGenerator _eegen;	

	public VerticalScanUAV (int nemId, double latitude1, double longitude1, double latitude2, double longitude2, int speed, int update)
	{
		super(nemId);
		System.out.println("****nemId Vertical is: "+nemId);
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
		double totalHorzDist = Math.abs(_longitude1 - _longitude2);
		double totalVertDist = Math.abs(_latitude1 - _latitude2);

		// Step in degrees for one update: 360 km/h and a 5 s update give 0.5 km, and 0.5 / 6371 ≈
		// 7.85e-5 rad ≈ 0.0045°; the same step is used for latitude and longitude.
		double stepLong = rad2deg(speed2Distance(_speed, _update) / 6371.0); // km over the earth radius, in degrees
		double horizontalDist = 0.0d;
		double horizontalStep = stepLong;
		double longitudeWithStep = _longitude1 ;

		double stepLat = stepLong;
		CoordinatesGenerator coordGen = new CoordinatesGenerator(); 

		double[] coordinatesAtAngle = null;		
		double angle = 90.0;

		// Latitude moves by hlat -= stepLat, so a negative step heads north when latitude2 is
		// larger; longitude moves by += stepLong, so the step is negated to head west.
		if(_latitude2 > _latitude1) 
			stepLat = -stepLat;
		if(_longitude2 < _longitude1)
			stepLong = -stepLong;

		ArrayList<Double> returnedLongPts = new ArrayList<Double>();				
		try
		{
			do
			{			
				System.out.println("--------------**-----------------");
				// The reset branch sets the list to null, so it is recreated at the start of the
				// next sweep.
				if(returnedLongPts == null)
					returnedLongPts = new  ArrayList<Double>();

				if(horizontalDist <= totalHorzDist)
				{
					double hlat = 0.0;
					double verDist = 0;

					hlat = _latitude1;			
					System.out.println("****_latitude1 is: "+_latitude1);
					// A speed of 0 gives a zero step, so verDist never grows and a column of
					// nonzero height never ends; equal latitudes skip both columns.
					while(verDist < totalVertDist)
					{
						coordinatesAtAngle = coordGen.getRefCoordinatesAtAngle(hlat, longitudeWithStep, stepLat, angle);
						
						_eegen.generateLocationEvent(_nemId, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0);
						hlat -= stepLat;
						verDist += Math.abs(stepLat);
						
						Thread.sleep(1000);
					}				
					longitudeWithStep += stepLong;
					returnedLongPts.add(longitudeWithStep);

					horizontalDist += Math.abs(horizontalStep);  

					if(_latitude2 > _latitude1) 
						stepLat = -Math.abs(stepLat);
					// The return column starts where the outbound column stopped and moves the
					// opposite way, back toward latitude1.
					double h2lat=hlat;
					verDist = 0;
					while(verDist < totalVertDist)
					{
						coordinatesAtAngle = coordGen.getRefCoordinatesAtAngle(h2lat, longitudeWithStep, stepLat, angle);
						
						_eegen.generateLocationEvent(_nemId, coordinatesAtAngle[0], coordinatesAtAngle[1], 0.0);
						h2lat += stepLat;
						verDist += Math.abs(stepLat);
						Thread.sleep(1000);
					}				
					longitudeWithStep += stepLong;
					returnedLongPts.add(longitudeWithStep);
					horizontalDist  += Math.abs(horizontalStep);  
				}
				else
				{
					// retrace the visited longitudes in reverse order, then start over
					ListIterator<Double> iterator = returnedLongPts.listIterator(returnedLongPts.size());
					while(iterator.hasPrevious())
					{
						Double longPt = iterator.previous();	
						_eegen.generateLocationEvent(_nemId, _latitude1, longPt.doubleValue(), 0.0);
						Thread.sleep(3000);
					}
					horizontalDist = 0.0d;	
					longitudeWithStep = _longitude1;
					returnedLongPts = null;
				}
			}while(true);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return;		
	}

	/**
	 * Multiplies km/h by seconds: 72 km/h over 5 s gives 0.02 × 5 = 0.1 km.
	 */
	private double speed2Distance(int speed, int update)
	{
		//km/h -> km
		double distance =  (speed / 3600.0) * update; 
		return distance;
	}

	private double deg2rad(double deg)
	{

		return (deg * Math.PI / 180.0); 
	}

	private double rad2deg(double rad)
	{

		return (rad * 180.0 / Math.PI); 
	}

	public static void main (String[] args)
	{
		int nemID = 1;
		double latitude1 = 0.0d;
		double longitude1 = 0.0d;
		double latitude2 = 0.0d;
		double longitude2 = 0.0d;
		int speed = 0;
		int update = 5; 

		String usageMsg = "LocationEvent <latitude1> <longitude1> <latitude2> <longitude2> <speed> <update>";

		// Needs at least seven arguments: NEM id, latitude1, longitude1, latitude2, longitude2,
		// speed in km/h and update in seconds; otherwise it prints the usage message and exits
		// with status 1.
		if(args.length > 6)
		{
			nemID = Integer.parseInt(args[0]);
			System.out.println("**nemID: "+args[0]);
			latitude1 = Double.parseDouble(args[1]);
			longitude1 = Double.parseDouble(args[2]);
			latitude2 = Double.parseDouble(args[3]);
			longitude2 = Double.parseDouble(args[4]);
			speed = Integer.parseInt(args[5]); //km/h
			update = Integer.parseInt(args[6]);
		}
		else
		{
			System.out.println(usageMsg);	
			System.exit(1);
		}

		VerticalScanUAV test = new VerticalScanUAV(nemID, latitude1, longitude1, latitude2, longitude2, speed, update);
		test.start();
	}
}
