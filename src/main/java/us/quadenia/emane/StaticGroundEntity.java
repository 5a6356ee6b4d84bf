package us.quadenia.emane;

/**
* This class is the model for a ground node. It creates an EMANE event and injects a command
* from the controller to the node's NEM.
* 
*/
public class StaticGroundEntity extends GroundEntity {
    public double _latitude, _longitude;
    public int _nemId;
    public EMANEEventGenerator _eegen;
	
	public StaticGroundEntity(EMANEEventGenerator eegen, int nemId, double latitude, double longitude) {
		super(nemId);
		_latitude = latitude;
		_longitude = longitude;
		_nemId = nemId;
		_eegen = eegen;
	}
	
	@Override
	public void run(){
		try  {		
			// generate a command to move this agent to the new location via EMANE


			// fixed location
			while(true) {
				_eegen.generateLocationEvent(_nemId,_latitude, _longitude, 0.0);
				Thread.sleep(1000);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
