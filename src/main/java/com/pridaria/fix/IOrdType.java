package com.pridaria.fix;

import com.pridaria.entity.ICode;

/**
 * FIX enumerated constant pattern interface: OrdType
 */
public interface IOrdType extends ICode
{
}
