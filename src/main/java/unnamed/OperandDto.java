/*
 * Holds an operand's type and value as strings with plain accessors; toString prints both in an
 * "OperandDTO [...]" line, showing an unset field as "null".
 */
package unnamed;

public class OperandDto
{
	public String type;
	public String value;

	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	public void setType( String type )
	{
		this.type = type;
	}

	public void setValue( String value )
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "OperandDTO [type=" );
		builder.append( type );
		builder.append( ", value=" );
		builder.append( value );
		builder.append( "]" );
		return builder.toString();
	}
}
