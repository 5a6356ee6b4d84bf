/*
 * Holds an origin waypoint and a list of waypoints, read or written by Gson.
 */
package us.quadenia.emane;

import java.util.List;

import com.google.gson.annotations.Expose;

public class MobileCoordinates {
	
	@Expose
	private Waypoint origin;
	@Expose
	private List<Waypoint> waypoints;
	
	public Waypoint getOrigin() {
		return origin;
	}
	
	/**
	 * Returns the stored list itself, not a copy; null until filled.
	 */
	public List<Waypoint> getWaypoints() {
		return waypoints;
	}
	
}
