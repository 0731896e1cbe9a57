/*
 * Converts a message's parties repeating group to and from an object form in which the sub-parties
 * of the role-3 party that carry account data (account id, name, type, trader login and position
 * maintenance) become typed fields, and every other party is kept as a Party. fill reads a parsed
 * group list into this object, absorbing those sub-parties, and toList builds a new group list,
 * rebuilding the role-3 account party from the fields and appending the kept parties. Both methods
 * use the same tag numbers as literals.
 */
package com.pridaria.fix;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessageFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The FIX Parties block (NoPartyIDs 453). The FXCM account of the message travels as the sub-parties of one
 * party with PartyRole 3 (client id): account id (PartySubIDType 10, securities account number), account name
 * (22), account type (26), trader login id (2, person) and position maintenance (4000). Every other party is
 * kept as it is.
 */
public class Parties implements Serializable
{
	public static final String FXCM_PARTY_ROLE = "3";
	public static final String SUBTYPE_ACCT_ID = "10";
	public static final String SUBTYPE_ACCT_NAME = "22";
	public static final String SUBTYPE_ACCT_TYPE = "26";
	public static final String SUBTYPE_TRADER_LOGIN_ID = "2";
	public static final String SUBTYPE_POSITION_MAINTENANCE = "4000";

	/**
	 * Parties kept in the order they were read or added; fill appends and never clears, so filling
	 * twice keeps both sets.
	 */
	private final List mParties = new ArrayList();
	private long mFXCMAcctID;
	private String mFXCMAcctName;
	private int mFXCMAcctType;
	private String mFXCMTraderLoginId;
	private String mFXCMPositionMaintenance;

	public Parties()
	{
	}

	public void addParty(Party theParty)
	{
		mParties.add(theParty);
	}

	/** The parties other than the FXCM account, as Party. */
	public Iterator getParties()
	{
		return mParties.iterator();
	}

	public long getFXCMAcctID() { return mFXCMAcctID; }
	public void setFXCMAcctID(long theID) { mFXCMAcctID = theID; }
	public String getFXCMAcctName() { return mFXCMAcctName; }
	public void setFXCMAcctName(String theName) { mFXCMAcctName = theName; }
	public int getFXCMAcctType() { return mFXCMAcctType; }
	public void setFXCMAcctType(int theType) { mFXCMAcctType = theType; }
	public String getFXCMTraderLoginId() { return mFXCMTraderLoginId; }
	public void setFXCMTraderLoginId(String theLoginId) { mFXCMTraderLoginId = theLoginId; }
	public String getFXCMPositionMaintenance() { return mFXCMPositionMaintenance; }
	public void setFXCMPositionMaintenance(String theValue) { mFXCMPositionMaintenance = theValue; }

	/**
	 * Reads the parties group of a message; a null list leaves the parties as they are.
	 */
	public void fill(IFieldGroupList theList)
	{
		if (theList == null)
		{
			return;
		}
		// Tags read per party: 452 role, 448 id, 447 id source, and the 802 sub-party list whose
		// entries carry 523 sub id and 803 sub type; a party with no 802 list counts as having no
		// sub-parties.
		List groups = theList.getFields();
		for (int i = 0; i < groups.size(); i++)
		{
			IFieldGroup group = (IFieldGroup)groups.get(i);
			String role = group.getValueString("452");
			Party party = new Party(group.getValueString("448"), group.getValueString("447"), role);
			IFieldGroupList subs = group.getValueList("802");
			List subGroups = subs != null ? subs.getFields() : new ArrayList();
			for (int j = 0; j < subGroups.size(); j++)
			{
				IFieldGroup sub = (IFieldGroup)subGroups.get(j);
				String id = sub.getValueString("523");
				String type = sub.getValueString("803");
				// Only role-3 entries with an id feed the account fields; an entry with a null id,
				// or under any other role, stays a sub-party of its Party. Example: a role-3 party
				// with sub-parties (type 10, 12345), (22, Main) and (5, X) sets the account id to
				// 12345 and the name to Main, and keeps one sub-party, type 5 id X.
				if (FXCM_PARTY_ROLE.equals(role) && id != null)
				{
					if (SUBTYPE_ACCT_ID.equals(type))
					{
						try
						{
							// A non-numeric id gives 0, which toList treats as unset and leaves
							// out.
							mFXCMAcctID = Long.parseLong(id);
						}
						catch (NumberFormatException e)
						{
							mFXCMAcctID = 0;
						}
					}
					else if (SUBTYPE_ACCT_NAME.equals(type))
					{
						mFXCMAcctName = id;
					}
					else if (SUBTYPE_ACCT_TYPE.equals(type))
					{
						try
						{
							mFXCMAcctType = Integer.parseInt(id);
						}
						catch (NumberFormatException e)
						{
							mFXCMAcctType = 0;
						}
					}
					else if (SUBTYPE_TRADER_LOGIN_ID.equals(type))
					{
						mFXCMTraderLoginId = id;
					}
					else if (SUBTYPE_POSITION_MAINTENANCE.equals(type))
					{
						mFXCMPositionMaintenance = id;
					}
					else
					{
						party.setSubParty(id, type);
					}
				}
				else
				{
					party.setSubParty(id, type);
				}
			}
			// A role-3 party whose sub-parties were all absorbed is dropped, since toList rebuilds
			// it from the fields; parties of other roles are always kept, even with no
			// sub-parties.
			if (!FXCM_PARTY_ROLE.equals(role) || party.getSubParties().hasNext())
			{
				mParties.add(party);
			}
		}
	}

	/**
	 * The parties group for a message: the FXCM account party (when any of its values is set) and the other
	 * parties; null when there is none.
	 */
	public IFieldGroupList toList(IMessageFactory theFactory)
	{
		IFieldGroupList list = theFactory.createFieldGroupList();
		IFieldGroupList fxcmSubs = theFactory.createFieldGroupList();
		// Zero and null count as unset, so an account id or type of 0 is never sent; sub-parties
		// go out in the order id, name, type, trader login, position maintenance.
		if (mFXCMAcctID != 0) fxcmSubs.put(subGroup(theFactory, String.valueOf(mFXCMAcctID), SUBTYPE_ACCT_ID));
		if (mFXCMAcctName != null) fxcmSubs.put(subGroup(theFactory, mFXCMAcctName, SUBTYPE_ACCT_NAME));
		if (mFXCMAcctType != 0) fxcmSubs.put(subGroup(theFactory, String.valueOf(mFXCMAcctType), SUBTYPE_ACCT_TYPE));
		if (mFXCMTraderLoginId != null) fxcmSubs.put(subGroup(theFactory, mFXCMTraderLoginId, SUBTYPE_TRADER_LOGIN_ID));
		if (mFXCMPositionMaintenance != null) fxcmSubs.put(subGroup(theFactory, mFXCMPositionMaintenance, SUBTYPE_POSITION_MAINTENANCE));
		if (fxcmSubs.size() > 0)
		{
			IFieldGroup group = theFactory.createFieldGroup();
			// The account party gets a fixed id and id source D, whatever the party read by fill
			// carried.
			group.setValue("448", "FXCM ID");
			group.setValue("447", "D");
			group.setValue("452", FXCM_PARTY_ROLE);
			group.setValue("802", fxcmSubs);
			list.put(group);
		}
		// A role-3 party kept by fill for its leftover sub-parties is written as its own group
		// after the rebuilt account group.
		for (Iterator i = mParties.iterator(); i.hasNext();)
		{
			Party party = (Party)i.next();
			IFieldGroup group = theFactory.createFieldGroup();
			if (party.getPartyId() != null) group.setValue("448", party.getPartyId());
			if (party.getPartyIdSource() != null) group.setValue("447", party.getPartyIdSource());
			if (party.getPartyRole() != null) group.setValue("452", party.getPartyRole());
			IFieldGroupList subs = theFactory.createFieldGroupList();
			for (Iterator j = party.getSubParties(); j.hasNext();)
			{
				Party.SubParty sub = (Party.SubParty)j.next();
				subs.put(subGroup(theFactory, sub.getPartySubId(), sub.getPartySubIdType()));
			}
			if (subs.size() > 0)
			{
				group.setValue("802", subs);
			}
			list.put(group);
		}
		// Null rather than an empty list when there is no account field and no kept party.
		return list.size() > 0 ? list : null;
	}

	private static IFieldGroup subGroup(IMessageFactory theFactory, String theId, String theType)
	{
		IFieldGroup group = theFactory.createFieldGroup();
		group.setValue("523", theId);
		group.setValue("803", theType);
		return group;
	}

	public String toString()
	{
		return new StringBuffer().append("Parties{mFXCMAcctID=").append(mFXCMAcctID)
			.append(", mFXCMAcctName='").append(mFXCMAcctName)
			.append("', mFXCMAcctType=").append(mFXCMAcctType)
			.append(", mFXCMTraderLoginId='").append(mFXCMTraderLoginId)
			.append("', mFXCMPositionMaintenance='").append(mFXCMPositionMaintenance)
			.append("', mParties=").append(mParties).append('}').toString();
	}
}
