/*
 * Mutable result holding a page of net position entries, the total and page counts, and a
 * positions status code with detail text. The status starts as POSITIONS_AVAILABLE until a setter
 * replaces it.
 */
package unnamed;

import cfh.trading.positions.bus.bto.PositionsStatusCode;

import java.util.Arrays;

public class NetPositionResponse extends FlagHolder
{

	public int totalCount;
	/**
	 * Null until setNetPositions is called; Arrays.toString prints such a value as null.
	 */
	public NetPositionEntry[] netPositions;
	public PositionsStatusCode positionStatusCode = PositionsStatusCode.POSITIONS_AVAILABLE;
	public String positionStatusDetails;
	public int pageCount;

	public int getTotalCount()
	{
		return totalCount;
	}

	public NetPositionEntry[] getNetPositions()
	{
		return netPositions;
	}

	public PositionsStatusCode getPositionStatusCode()
	{
		return positionStatusCode;
	}

	public String getPositionStatusDetails()
	{
		return positionStatusDetails;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public void setNetPositions(NetPositionEntry[] netPositions)
	{
		this.netPositions = netPositions;
	}

	public void setPositionStatusCode(PositionsStatusCode positionStatusCode)
	{
		this.positionStatusCode = positionStatusCode;
	}

	public void setPositionStatusDetails(String positionStatusDetails) {
		this.positionStatusDetails = positionStatusDetails;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public String toString()
	{
		// Prints the entries, status code and details, followed by the flags inherited from
		// FlagHolder; totalCount and pageCount are not included.
		return "NetPositionResponse [netPositions=" + Arrays.toString(netPositions) + ", positionStatusCode=" + positionStatusCode + ", positionStatusDetails=" + positionStatusDetails + "], TradeIdProcessed: "
				+ Arrays.toString(this.getFlags());
	}

}
