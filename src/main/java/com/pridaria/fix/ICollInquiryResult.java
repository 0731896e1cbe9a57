package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: CollInquiryResult
 * Adds no mnemonics.
 */
public interface ICollInquiryResult extends ICode
{
}
