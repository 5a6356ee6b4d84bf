/*
 * Moves one emulated UAV around a circle of radius _distance meters centred on its reference
 * point, on the thread started for it. Once a second it computes the next point on the circle and
 * reports it for _nemId through the shared event generator, lap after lap, until an exception ends
 * the loop.
 */
package us.quadenia.emane;

public class CircularPathUAV extends UAVEntity 
{
	public double _latitude;
	public double _longitude;
	public double _altitude;
	public double _distance;

	public int _nemId;
	public long _orbitTime;
	
	protected EMANEEventGenerator _eegen;
	
	static public final double _pi = 3.14159;

	public CircularPathUAV(EMANEEventGenerator eeg, int nemId, double latitude, double longitude, double altitude, long orbitTime, double distance) 
	{
		super(nemId);
		_latitude = latitude;
		_longitude = longitude;
		_altitude = altitude;
		_nemId = nemId;
		_orbitTime = orbitTime;
		_eegen = eeg;
		_distance = distance;
	}

	@Override
	public void run()
	{
    	try {
	    	while (true)
	    	{
	    		for (int i = 1; i < _orbitTime; i++)
	    		{
	    			double latR = Math.toRadians(_latitude);
	    			double lonR = Math.toRadians(_longitude);
	    			// The bearing steps by 360/_orbitTime degrees per second; with _orbitTime 120
	    			// it goes 3, 6, ... 357, so one lap takes 119 seconds before i restarts at 1.
	    			double radial = ((360.0 / _orbitTime ) * i);
	    			// Dividing meters by 1852 gives nautical miles, and at one arcminute per
	    			// nautical mile this yields the angular radius in radians.
	    			double rdist = (_pi / 10800) * (_distance/1852);
	    			double latitude = Math.asin(Math.sin(latR)*Math.cos(rdist)+ Math.cos(latR) * Math.sin(rdist) * Math.cos(Math.toRadians(radial)));
	    			double dlon = Math.atan2(Math.sin(Math.toRadians(radial)) * Math.sin(rdist) * Math.cos(latR), Math.cos(rdist) - Math.sin(latR) * Math.sin(latitude));
	    			double longitude = (lonR + dlon + _pi) % (2 * _pi) - _pi;
	    			_eegen.generateLocationEvent(_nemId, Math.toDegrees(latitude), Math.toDegrees(longitude), _altitude);
	    			Thread.sleep(1000);
	    		}
	    	}
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
}
