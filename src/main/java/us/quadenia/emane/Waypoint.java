/*
 * Holds one route point as nullable boxed values: latitude, longitude, a wait and two time
 * figures, reached through plain getters and setters. No method checks or derives anything, so
 * callers alone keep the two time fields consistent.
 */
package us.quadenia.emane;

import com.google.gson.annotations.Expose;

public class Waypoint {
	
	@Expose
	private Double lat;
	@Expose
	private Double lng;
	@Expose
	private Integer wait;
	@Expose
	private Integer timeFromPrevious;
	@Expose
	private Integer totalTimeFromBeginning;
	
	/**
	 * 
	 * @return
	 *     The lat
	 */
	public Double getLat() {
		return lat;
	}
	
	/**
	 * 
	 * @param lat
	 *     The lat
	 */
	public void setLat(Double lat) {
		this.lat = lat;
	}
	
	/**
	 * 
	 * @return
	 *     The lng
	 */
	public Double getLng() {
		return lng;
	}
	
	/**
	 * 
	 * @param lng
	 *     The lng
	 */
	public void setLng(Double lng) {
		this.lng = lng;
	}
	
	/**
	 * Returns null, not zero, when this value was never set.
	 */
	public Integer getTimeFromPrevious() {
		return timeFromPrevious;
	}
	
	public void setTimeFromPrevious(Integer timeFromPrevious) {
		this.timeFromPrevious = timeFromPrevious;
	}
	
	
	public Integer getTotalTimeFromBeginning() {
		return totalTimeFromBeginning;
	}
	
	public void setTotalTimeFromBeginning(Integer totalTimeFromBeginning) {
		this.totalTimeFromBeginning = totalTimeFromBeginning;
	}
	
	
	public Integer getWait() {
		return wait;
	}
	
	public void setWait(Integer wait) {
		this.wait = wait;
	}
	
}
