/*
 * Holds one point of a route, its coordinates and timing values, as a plain bean that Gson fills
 * from or writes to JSON.
 */
package us.quadenia.emane;

import com.google.gson.annotations.Expose;

public class Route {

    /**
     * Each field is boxed, so it stays null when the JSON omits it, and callers must null-check
     * before unboxing.
     */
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



    public Double getLat() {
        return lat;
    }


    public void setLat(Double lat) {
        this.lat = lat;
    }



    public Double getLng() {
        return lng;
    }


    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Integer getWait() {
        return wait;
    }


    public void setWait(Integer wait) {
        this.wait = wait;
    }
    

    public Integer getTimeFromPrevious() {
        return timeFromPrevious;
    }


    public void setTimeFromPrevious(Integer timeFromPrevious) {
        this.timeFromPrevious = timeFromPrevious;
    }
    

    public Integer getTotalTimeFromBeginning() {
		return totalTimeFromBeginning;
	}


	/**
	 * Stored on its own: nothing here sums the timeFromPrevious values into it.
	 */
	public void setTotalTimeFromBeginning(Integer totalTimeFromBeginning) {
		this.totalTimeFromBeginning = totalTimeFromBeginning;
	}

}
