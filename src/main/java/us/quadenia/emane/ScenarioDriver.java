package us.quadenia.emane;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a scenario file from ../conf and starts one entity for each recognised line.
 */
public class ScenarioDriver {
    public ScenarioDriver(String filename) {
		init(filename);    	
    }
    
    /**
    * Main initialization point.
    * 
    * 
    */
    public void init(String filename) {
		EMANEEventGenerator eeg = new EMANEEventGenerator();
		eeg.init();
		FileInputStream fstream;
        BufferedReader br;
        String strLine = "";
        int uavCount=0, grdNodeCount=0;
		ArrayList<String> circUavArray  = new ArrayList<String>();
		ArrayList<String> stGrdNodesArray = new ArrayList<String>();
		ArrayList<String> mobGrdNodesArray = new ArrayList<String>();
		ArrayList<String> horizUAVNodesArray = new ArrayList<String>();
		ArrayList<String> vertUAVNodesArray = new ArrayList<String>();
		ArrayList<String> pathBasedUAVArray = new ArrayList<String>();
        
		//---------Read the file and add the UAVs---------
		
		//We read the file to search for the UAV lines and then push the data to the arrays
		try{
			// The path is relative to the working directory. With an empty filename it names the
			// directory itself, the open fails, and the catch below leaves every list empty, so
			// nothing is started.
			fstream = new FileInputStream("../conf/"+filename);
  	        br = new BufferedReader(new InputStreamReader(fstream));
	        // Lines are matched by substring anywhere in the line, so a line containing two
	        // keywords lands in both lists.
	        while ((strLine = br.readLine()) != null)   {
	        	// locate the UAV nodes from the file and push them to the respective arraylists
	        	if (strLine.contains("CircularPathUAV")){
	        		System.out.println("----strLine: "+strLine);
	                circUavArray.add(strLine);
	        	}
	        	if (strLine.contains("StaticGroundNode")){
	        		System.out.println("----strLine: "+strLine);
	        		stGrdNodesArray.add(strLine);
	        	}
	        	if (strLine.contains("MobileGroundNode")){
	        		System.out.println("----strLine: "+strLine);
	        		mobGrdNodesArray.add(strLine);
	        	}
	        	if (strLine.contains("HorizontalScanUAV")){
	        		System.out.println("----strLine: "+strLine);
	        		horizUAVNodesArray.add(strLine);
	        	}
	        	if (strLine.contains("VerticalScanUAV")){
	        		System.out.println("----strLine: "+strLine);
	        		vertUAVNodesArray.add(strLine);
	        	}
	        	if (strLine.contains("PathBasedUAV")){
	        		System.out.println("----strLine: "+strLine);
	        		pathBasedUAVArray.add(strLine);
	        	}
	        	
	
	        }  //end of while loop
	        
		}  //end of try block
		catch(Exception exc) {
			// A read failure is only printed. Lines gathered before it are still used below.
			exc.printStackTrace();
		}
    	
        //---------Inject the static ground nodes---------
        double latitude=0.0, longitude=0.0; 
        int nemId;
        String className;
        //iterate through the array list to get each element
        if (stGrdNodesArray.size() >0){
	        // Entities start grouped by type: static ground, circular, mobile ground, horizontal,
	        // vertical, then path based. Order within the file counts only inside one type.
	        for (String stGrdStr : stGrdNodesArray){
	        	//the text file line is split with "," and the space
	        	String delims = ",[ ]+";
	        	
	    	    // Fields must be separated by a comma followed by at least one space. "5,
	    	    // StaticGroundNode, 10.0, 20.0" splits into 4 fields, while
	    	    // "5,StaticGroundNode,10.0,20.0" stays one field and is rejected below.
	    	    String [] strLineArray = stGrdStr.split(delims); 
	    	    //array size check
	    	    if(strLineArray. length == 4) {
	        	    // Number parse errors are not caught here. One bad value ends init and skips
	        	    // every line after it.
	        	    nemId = Integer.parseInt(strLineArray[0]);
	        	    className = strLineArray[1];
	        	    latitude = Double.parseDouble(strLineArray[2]);
	        	    longitude = Double.parseDouble(strLineArray[3]);
	        	    StaticGroundEntity groundEntity = new StaticGroundEntity(eeg, nemId, latitude, longitude);
	    	        groundEntity.start();
	    	    }
	            else {
	            	System.out.println("----The file has missing arguments---");
	            }	
	        }
        }
        
        //---------Inject the UAVs---------
        double distance = 0.0;
        if (circUavArray.size() >0){
	        for (String uavStr : circUavArray){
	        	//the text file line is split by "," and then by space
	        	String delims = ",[ ]+";
	        	
	    	    String [] strLineArray = uavStr.split(delims); 
	    	    //array size check
	    	    if(strLineArray. length == 7) {
	        	    nemId = Integer.parseInt(strLineArray[0]);
	        	    System.out.println("**nemId Circular: "+nemId);
	        	    className = strLineArray[1];
	        	    latitude = Double.parseDouble(strLineArray[2]);
	        	    longitude = Double.parseDouble(strLineArray[3]);
	        	    distance = Double.parseDouble(strLineArray[4]);
	        	    double radius = Double.parseDouble(strLineArray[5]);
	        	    long orbitTime = Long.parseLong(strLineArray[6]);
	        	    // The start point is given directly from the file, and the radius is an
	        	    // independent field, so the start need not lie on the orbit.
	        	    CircularPathUAV circularPathUAV = new CircularPathUAV(eeg, nemId, latitude, longitude, 0.0, orbitTime, radius);
	        	    circularPathUAV.start();
	    	    }
	            else {
	            	System.out.println("----The file has missing arguments---");
	            }
            }
        }
        
        //---------Inject the Mobile Ground nodes---------
        String filenameStr;
        int updateRate=0;
        if(mobGrdNodesArray.size()>0){
        	for(int i=0;i<mobGrdNodesArray.size();i++){
        		String mobGrdStr=mobGrdNodesArray.get(i);
        		//the text file line is split by "," and the space
	        	String delims = ",[ ]+";
	        	
	    	    String [] strLineArray = mobGrdStr.split(delims); 
	        	//check for correct number of arguments in the array
	    	    if(strLineArray. length == 4) {
	        	    nemId = Integer.parseInt(strLineArray[0]);
	        	    System.out.println("**nemId: "+nemId);
	        	    className = strLineArray[1];
	        	    filenameStr = strLineArray[2];
	        	    updateRate = Integer.parseInt(strLineArray[3]);
	        	    MobileGroundEntity mge=new MobileGroundEntity(nemId,filenameStr,updateRate);
	        	    mge.start();
	    	    }
	            else {
	            	System.out.println("----The file has missing arguments---");
	            }
        	}
        }
        
        
      //---------Inject the Horizontal Scan nodes---------
        //local variables used in the function
        double latitude1,longitude1,latitude2,longitude2;
        int nodeSpeed,updateRate1;
        
        
        if(horizUAVNodesArray.size()>0){
        	for(int i=0;i<horizUAVNodesArray.size();i++){
        		String horizScanStr=horizUAVNodesArray.get(i);
        		//the text file line is split by "," and the space
	        	String delims = ",[ ]+";
	        	
	    	    String [] strLineArray = horizScanStr.split(delims); 
	    	    //check for correct number of arguments in the array
	    	    if(strLineArray. length == 8) {
	        	    nemId = Integer.parseInt(strLineArray[0]);
	        	    System.out.println("**nemId: "+nemId);
	        	    className = strLineArray[1];
	        	    latitude1=Double.parseDouble(strLineArray[2]);
	        	    longitude1=Double.parseDouble(strLineArray[3]);
	        	    latitude2=Double.parseDouble(strLineArray[4]);
	        	    longitude2=Double.parseDouble(strLineArray[5]);
	        	    nodeSpeed= Integer.parseInt(strLineArray[6]);
	        	    updateRate1=Integer.parseInt(strLineArray[7]);
	        	    HorizontalScanUAV hscUAV=new HorizontalScanUAV(nemId,latitude1,longitude1,latitude2,longitude2,nodeSpeed,updateRate1);
	        	    hscUAV.start();
	    	    }
	            else {
	            	System.out.println("----The file has missing arguments---");
	            }
        	}
        }
        
      //---------Inject the Vertical Scan nodes---------
        if(vertUAVNodesArray.size()>0){
        	for(int i=0;i<vertUAVNodesArray.size();i++){
        		String vertScanStr=vertUAVNodesArray.get(i);
        		//the text file line is split by "," and the space
	        	String delims = ",[ ]+";
	        	
	    	    String [] strLineArray = vertScanStr.split(delims); 
	    	    //check for correct number of arguments in the array
	    	    if(strLineArray. length == 8) {
	        	    nemId = Integer.parseInt(strLineArray[0]);
	        	    System.out.println("**nemId: "+nemId);
	        	    className = strLineArray[1];
	        	    latitude1=Double.parseDouble(strLineArray[2]);
	        	    longitude1=Double.parseDouble(strLineArray[3]);
	        	    latitude2=Double.parseDouble(strLineArray[4]);
	        	    longitude2=Double.parseDouble(strLineArray[5]);
	        	    nodeSpeed= Integer.parseInt(strLineArray[6]);
	        	    updateRate1=Integer.parseInt(strLineArray[7]);
	        	    VerticalScanUAV vscUAV=new VerticalScanUAV(nemId,latitude1,longitude1,latitude2,longitude2,nodeSpeed,updateRate1);
	        	    vscUAV.start();
	    	    }
	            else {
	            	System.out.println("----The file has missing arguments---");
	            }
        	}
        }
      
        if(pathBasedUAVArray.size()>0){
        	for(int i=0;i<pathBasedUAVArray.size();i++){
        		String pathUavStr=pathBasedUAVArray.get(i);
        		//the text file line is split by "," and the space
	        	String delims = ",[ ]+";
	        	
	    	    String [] strLineArray = pathUavStr.split(delims); 
	    	    //check for correct number of arguments in the array
	    	    if(strLineArray. length == 4) {
	        	    nemId = Integer.parseInt(strLineArray[0]);
	        	    System.out.println("**nemId: "+nemId);
	        	    className = strLineArray[1];
	        	    filenameStr=strLineArray[2];
	        	    updateRate=Integer.parseInt(strLineArray[3]);
	        	    PathBasedUAV pbuav=new PathBasedUAV(nemId,filenameStr,updateRate);
	        	    pbuav.start();
	    	    }
	            else {
	            	System.out.println("----The file has missing arguments---");
	            }
        	}
        }
        
    } //end of init function 
    
    public static void main(String args[]){
    	String filename="";
    	
    	String usageMsg = "File Name <filename>";
    	if (args.length > 0){
    		filename = args[0];
    		System.out.println("**filename: "+filename);
    	}
    	// Extra arguments are ignored. With none, filename stays empty.
    	new ScenarioDriver(filename);
    }

}
