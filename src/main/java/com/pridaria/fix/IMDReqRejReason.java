package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: MDReqRejReason
 */
public interface IMDReqRejReason extends ICode
{
}
