/*
 * JAXB adapter that stores a BitSet as an array of boxed longs, one per 64-bit word as
 * BitSet.toLongArray lays them out, and rebuilds the set with BitSet.valueOf.
 */
package com.dorlatro.client.db.search;

import java.util.BitSet;

import javax.xml.bind.annotation.adapters.XmlAdapter;

class BitSetXmlAdapter
extends XmlAdapter<Long[], BitSet>
{
    @Override
    public BitSet unmarshal(Long[] v)
    throws Exception
    {
        long[] bits = new long[v.length];
        for (int idx = 0; idx < bits.length; idx++)
        {
            bits[idx] = v[idx].longValue();
        }
        return BitSet.valueOf(bits);
    }

    @Override
    public Long[] marshal(BitSet v)
    throws Exception
    {
        // Bits 0 and 3 become [9]; an empty set becomes an empty array.
        long[] bits = v.toLongArray();
        Long[] l = new Long[bits.length];
        for (int idx = 0; idx < l.length; idx++)
        {
            l[idx] = new Long(bits[idx]);
        }
        return l;
    }
}
