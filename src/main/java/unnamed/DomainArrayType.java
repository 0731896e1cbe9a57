/*
 * Domain over StudyAlgorithm values that rejects null elements and reports the elements' shared
 * class.
 */
package unnamed;

public class DomainArrayType extends Domain
{	
	public DomainArrayType( final StudyAlgorithm[] data )
	{
		super( data );
		
		for( final StudyAlgorithm item : data ) 
		{
			if( item == null ) 
			{
				throw new IllegalArgumentException("Incorect domain set values");
			}
		}
	}
	
	@Override
	public Class< ? > getElementClass() 
	{
		// Reads the first element: an exact StudyAlgorithm yields that class, anything else its
		// direct superclass.
		if (((StudyAlgorithm[])super.getValues())[0].getClass() == StudyAlgorithm.class ) 
		{
			return StudyAlgorithm.class;
		} 
		else 
		{
			return ((StudyAlgorithm[])super.getValues())[0].getClass().getSuperclass();
		}
	}
}
