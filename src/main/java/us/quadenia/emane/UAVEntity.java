/*
 * Abstract EmulationEntity subclass that adds nothing beyond a constructor forwarding nemId to the
 * superclass.
 */
package us.quadenia.emane;

public abstract class UAVEntity extends EmulationEntity
{
	public UAVEntity(int nemId)
	{
		super(nemId);
	}	
}
