package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: SubscriptionRequestType
 */
public interface ISubscriptionRequestType extends ICode
{
}
