/*
 * Moves one simulated node over an endless back-and-forth scan of the rectangle between two
 * corners, sending each point as a location event through its own EMANEEventGenerator. run treats
 * speed as meters per point: getLatStep gives a constant latitude step, while getLongStep is
 * recomputed at each row's latitude so points stay roughly the same ground distance apart. Once
 * the rows cover the rectangle's height, run returns along the first longitude through the
 * recorded latitudes in reverse and repeats.
 */
package us.quadenia.emane;

import java.util.ArrayList;
import java.util.ListIterator;

public class HorizontalScanUAV2 extends UAVEntity
{
	
protected EMANEEventGenerator _eegen;
	
	public HorizontalScanUAV2(int nemId, double latitude1, double longitude1, double latitude2,
			double longitude2, int speed, int update)
	{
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
	
	@Override
	public void run()
	{
		
		double totalHorzDist = Math.abs(_longitude1-_longitude2); 
		double totalVertDist = Math.abs(_latitude1-_latitude2);
		
		System.out.println("****totalHorizDist is: " + totalHorzDist);
		System.out.println("****totalVertDist is: " + totalVertDist);
		
		double stepLat = getLatStep(_speed);
		System.out.println("****stepLat is: " + stepLat);
		
		double verticalDist = 0;
		double verticalStep = stepLat;
		
		double latitudeWithStep = _latitude1;
		// Each row below recomputes this at its own latitude.
		double stepLong =  getLongStep(_latitude1, _speed);
		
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
			// Only an exception, such as an interrupt during a sleep, ends this loop.
			while (true)
			{
				System.out.println("--------------**-----------------");
				if (returnedLatPts == null)
				{
					returnedLatPts =  new ArrayList<Double>();
					returnedLatPts.add(_latitude1);
					
				}
			
			// Each pass sweeps two rows and adds 2 × |stepLat| to verticalDist. With a height of
			// 0.002 and a step of 0.000905, passes start at 0 and 0.00181, and 0.00362 then
			// triggers the return leg.
			if (verticalDist <= totalVertDist)
			{
				
				double hlong = 0;
				double horDist = 0;
				hlong = _longitude1;
				// getLongStep returns a positive step for a positive speed, so the sign toward
				// _longitude2 is reapplied for every row.
				stepLong =  getLongStep(latitudeWithStep, _speed);
				System.out.println("****stepLong1 is: " + stepLong);
				if (_longitude2 > _longitude1)
				{
					stepLong = -stepLong ;
				}
				
				while (horDist < totalHorzDist)
				{
					System.out.println("-------------------**.First loop --")	;
					System.out.println("****hlong is: " + hlong);
					_eegen.generateLocationEvent(_nemId, latitudeWithStep, hlong, 0);
					System.out.println("****stepLong2 is: " + stepLong);
					// Subtracting a negative step moves toward a larger _longitude2; because
					// points are emitted before stepping, hlong ends up to one step past the far
					// edge, which is where the return row starts.
					hlong = hlong - stepLong;
					horDist += Math.abs(stepLong);
					Thread.sleep(1000);				
				}
						
				System.out.println("****stepLat is: " + stepLat);
				latitudeWithStep = latitudeWithStep + stepLat;
				System.out.println("**_latitude1 plus stepLat is: " + latitudeWithStep);


				returnedLatPts.add(latitudeWithStep);
				
				verticalDist += Math.abs(verticalStep);
				
				// Recomputed because the row has moved, so the return row uses the cosine of its
				// own latitude.
				stepLong = getLongStep(latitudeWithStep, _speed);
				if (_longitude2 > _longitude1)
				{
					stepLong = -stepLong;
				}
				horDist = 0;
				double h2long = hlong;
				while (horDist < totalHorzDist)
				{
					System.out.println("..**.Second loop " + "-------------------------" +
							"------------------------")	;
					System.out.println("****hlong2 is: " + h2long);
					_eegen.generateLocationEvent(_nemId, latitudeWithStep, h2long, 0);
					h2long = h2long + stepLong;
					horDist += Math.abs(stepLong);
					Thread.sleep(1000);				
					}
				
				
				latitudeWithStep = latitudeWithStep + stepLat;
				System.out.println("**_latitude1 plus stepLat2 is: " + latitudeWithStep);

				returnedLatPts.add(latitudeWithStep);

				verticalDist += Math.abs(verticalStep);
				System.out.println("****verticalDist final 2 is: " + verticalDist);

			}
			else {
				// On the return leg, points go newest latitude first, all at _longitude1, three
				// seconds apart; on the first cycle the list starts empty rather than with
				// _latitude1.
				System.out.println("****vreturnedLatPts is: " + returnedLatPts.size());
				ListIterator<Double> iterator = returnedLatPts.listIterator(returnedLatPts.size());

				while(iterator.hasPrevious()) {
					Double latPt = iterator.previous();
					System.out.println("****latPt is: " + latPt);
					System.out.println("****_longPt is: " + _longitude1);
					_eegen.generateLocationEvent(_nemId, latPt, _longitude1, 0);
					Thread.sleep(3000);	
				}		
				// The null list makes the next iteration rebuild it starting with _latitude1.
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


	/**
	 * The step does not depend on latitude: speed 100 gives 100/110540 ≈ 0.000905 degrees.
	 */
	private double getLatStep(int speed)
	{
		// degrees of latitude covered by speed meters
		double latStepDegrees = speed/ 110540.0;
		return latStepDegrees;
	}
	
	/**
	 * At latitude 60 the cosine is 0.5, so speed 100 gives 100/55660 ≈ 0.0018 degrees, twice the
	 * equator's ≈ 0.0009.
	 */
	private double getLongStep(double latitude, int speed)
	{
		// degrees of longitude covered by speed meters at the given latitude
		double lgStepDegrees = speed *(1 / (111320.0 * Math.cos(deg2rad(latitude))));
		return lgStepDegrees;
	}
	
	
	private double deg2rad(double deg)
	{
		return (deg * Math.PI / 180.0);
	}
	
	private double rad2deg(double rad)
	{
		return (rad * 180.0 / Math.PI);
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
		
		HorizontalScanUAV2 test = new HorizontalScanUAV2(nemID,latitude1, longitude1, 
				latitude2, longitude2,speed, update );
		test.start();
	}
}
