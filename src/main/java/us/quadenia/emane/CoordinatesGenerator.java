package us.quadenia.emane;

public class CoordinatesGenerator {
	/*
	 * Returns an array of coordinates of latitude and longitude at a given angle from a reference point of latitude and longitude from a reference distance.
	 * dArray[0] is latitude and dArray[1] is longitude
	 */
	public double[] getRefCoordinatesAtAngle(double latitude, double longitude, double rdist, double angle)
	{
		// The third slot stays 0.0.
		double[] dArray = new double[3];
		double pi = 3.14159;
		// Converts metres to nautical miles (one arcminute each), then to radians. 1852 m gives
		// pi/10800, about 0.00029 rad.
		rdist = (pi / 10800) * (rdist/1852);
		double latr = Math.toRadians(latitude);
		double lonr = Math.toRadians(longitude);
		double ulat = Math.asin(Math.sin(latr)*Math.cos(rdist) + Math.cos(latr) * Math.sin(rdist) * Math.cos(Math.toRadians(angle)));
		double udlon = Math.atan2(Math.sin(Math.toRadians(angle)) * Math.sin(rdist) * Math.cos(latr), Math.cos(rdist) - Math.sin(latr) * Math.sin(ulat));
		double ulon = (lonr + udlon + pi) % (2 * pi) - pi;
		dArray[0] = Math.toDegrees(ulat);
		dArray[1] = Math.toDegrees(ulon);
		return dArray;
	}

}
