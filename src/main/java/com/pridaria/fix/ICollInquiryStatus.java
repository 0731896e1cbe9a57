package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: CollInquiryStatus Adds no
 * mnemonics.
 */
public interface ICollInquiryStatus extends ICode
{
}
