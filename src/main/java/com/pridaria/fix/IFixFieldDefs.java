package com.pridaria.fix;

/**
 * Part of IFixDefs.
 */
public interface IFixFieldDefs
{
}
