package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: QuoteType
 */
public interface IQuoteType extends ICode
{
}
