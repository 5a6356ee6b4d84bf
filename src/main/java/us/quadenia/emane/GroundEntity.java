/*
 * Abstract subclass that passes its NEM identifier straight to the parent constructor and adds
 * nothing else.
 */
package us.quadenia.emane;

public abstract class GroundEntity extends EmulationEntity
{
	public GroundEntity(int nemId)
	{
		super(nemId);	
	}
			
}
