/*
 * Represents a fixed numeric level that can be compared, hashed, described as text, copied and
 * written to XML. Equality and hashCode both rest on the double's bit pattern.
 */
package unnamed;

import com.veldefen.alert.object.OffsetType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.w3c.dom.Element;

public class DoubleLevel extends NullInstrumentHolder
{
	public static DecimalFormat simpleFormat;
	public static DecimalFormat groupedFormat;


	/**
	 * simpleFormat uses the default locale's symbols, no grouping and up to five fraction digits.
	 * groupedFormat is fixed to US symbols with thousands grouping, so 12345.678912 becomes
	 * "12,345.67891".
	 */
	static
	{
		simpleFormat = new DecimalFormat();
		simpleFormat.setMaximumFractionDigits( 5 );
		simpleFormat.setMinimumIntegerDigits( 1 );
		simpleFormat.setGroupingUsed( false );

		DecimalFormatSymbols symbols = new DecimalFormatSymbols( Locale.US );

		groupedFormat = new DecimalFormat( "#,##0.#####" );
		groupedFormat.setDecimalFormatSymbols( symbols );
		groupedFormat.setMaximumFractionDigits( 5 );
		groupedFormat.setMinimumIntegerDigits( 1 );
		groupedFormat.setGroupingUsed( true );
	}

	public double value;


	@Override
	public boolean equals( Object object )
	{
		if ( this == object )
		{
			return true;
		}
		else if ( object instanceof DoubleLevel )
		{
			// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
			// keeps equals consistent with the bit-based hashCode.
			return Double.compare( this.value, ((DoubleLevel) object).value ) != 0 ? false : true;
		}
		else
		{
			return false;
		}
	}


	@Override
	public int hashCode()
	{
		long bits = Double.doubleToLongBits( value );
		// Folds the 64 bits into 32 by XOR-ing the high and low halves, the same way
		// Double.hashCode does.
		return (int) (bits ^ (bits >>> 32));
	}


	@Override
	public String toString()
	{
		return "" + value;
	}


	public DoubleLevel( double value )
	{
		this.value = value;
	}


	@Override
	public boolean isConstant()
	{
		return false;
	}


	@Override
	public String getDescription()
	{
		// NaN is shown as "0". Other values use simpleFormat, so 1.234567 prints as "1.23457".
		if ( Double.isNaN( value ) )
		{
			return "0";
		}
		else
		{
			return simpleFormat.format( value );
		}
	}


	@Override
	public DoubleLevel copy()
	{
		return new DoubleLevel( value );
	}


	public double getValue()
	{
		return value;
	}


	@Override
	public void destroy()
	{

	}


	@Override
	public double getOffset()
	{
		return 0;
	}


	@Override
	public OffsetType getOffsetType()
	{
		return null;
	}


	@Override
	public void save( Element document )
	{
		// Marks the parent as type level and nests a level element. Its value attribute uses
		// Double's toString form, so 0.00015 is written as "1.5E-4".
		XmlUtils.setAttribute( document, "type", "level" );
		Element levelElement = XmlUtils.addElement( document, "level" );
		XmlUtils.setAttribute( levelElement, "value", new Double( value ).toString() );
	}
}
