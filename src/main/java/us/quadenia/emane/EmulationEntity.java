/*
 * Abstract thread base class that holds a public integer NEM identifier, which its constructor
 * sets.
 */
package us.quadenia.emane;

public abstract class EmulationEntity extends Thread
{
	
	public EmulationEntity(int nemId)
	{
		_nemId = nemId;
	}	
	
	public int _nemId;		
	
}
