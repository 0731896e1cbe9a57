package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: QuoteRespType
 */
public interface IQuoteRespType extends ICode
{
}
