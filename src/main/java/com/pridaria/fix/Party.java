/*
 * Holds one party of a parties group: id, id source and role fixed at construction, plus an
 * ordered list of sub-parties, each pairing a sub id with its sub id type.
 */
package com.pridaria.fix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One party of the FIX Parties block (NoPartyIDs 453): PartyID (448), PartyIDSource (447), PartyRole (452) and
 * its sub-parties (NoPartySubIDs 802: PartySubID 523, PartySubIDType 803).
 */
public class Party implements Serializable
{
	private final String mPartyId;
	private final String mPartyIdSource;
	private final String mPartyRole;
	/**
	 * Appended to by setSubParty and never reduced; duplicate pairs are kept.
	 */
	private final List mSubParties = new ArrayList();

	public Party(String thePartyId, String thePartyIdSource, String thePartyRole)
	{
		mPartyId = thePartyId;
		mPartyIdSource = thePartyIdSource;
		mPartyRole = thePartyRole;
	}

	public String getPartyId()
	{
		return mPartyId;
	}

	public String getPartyIdSource()
	{
		return mPartyIdSource;
	}

	public String getPartyRole()
	{
		return mPartyRole;
	}

	/** Adds a sub-party: its id (523) and its type (803). */
	public void setSubParty(String thePartySubId, String thePartySubIdType)
	{
		// Takes the id first and the type second, while SubParty.toString prints the type first.
		mSubParties.add(new SubParty(thePartySubId, thePartySubIdType));
	}

	/** The sub-parties, as SubParty, in the order they were set. */
	public Iterator getSubParties()
	{
		return mSubParties.iterator();
	}

	public String toString()
	{
		return new StringBuffer().append("Party{mPartyId='").append(mPartyId)
			.append("', mPartyIdSource='").append(mPartyIdSource)
			.append("', mPartyRole='").append(mPartyRole)
			.append("', mSubParties=").append(mSubParties).append('}').toString();
	}

	/**
	 * Immutable pair of sub id and type; toString gives type=id, e.g. 10=12345, which is how a
	 * sub-party list shows inside Party.toString as [10=12345].
	 */
	public static class SubParty implements Serializable
	{
		private final String mPartySubId;
		private final String mPartySubIdType;

		public SubParty(String thePartySubId, String thePartySubIdType)
		{
			mPartySubId = thePartySubId;
			mPartySubIdType = thePartySubIdType;
		}

		public String getPartySubId()
		{
			return mPartySubId;
		}

		public String getPartySubIdType()
		{
			return mPartySubIdType;
		}

		public String toString()
		{
			return mPartySubIdType + "=" + mPartySubId;
		}
	}
}
