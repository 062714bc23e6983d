package com.sylarix.utility.string;

import java.util.ArrayList;

/**
 * 字符串处理
 */
public class Str
{
    /**
     * The index of the n-th delimiter at or after from, or -1 when there are fewer.
     */
    public static int getPos(String str, String delimiter, int from, int n)
    {
        int pos = str.indexOf(delimiter, from);
        for(int i=1;i<n && pos!=-1;i++)
        {
            pos = str.indexOf(delimiter, pos + delimiter.length());
        }
        return pos;
    }

    /**
     * Splits on the literal delimiter and keeps empty fields, so "a||b|" gives "a", "", "b", "".
     */
    public static String[] split(String str, String delimiter)
    {
        ArrayList list = new ArrayList();
        int start = 0;
        int pos = str.indexOf(delimiter);
        while(pos!=-1)
        {
            list.add(str.substring(start, pos));
            start = pos + delimiter.length();
            pos = str.indexOf(delimiter, start);
        }
        list.add(str.substring(start));
        return (String[])list.toArray(new String[list.size()]);
    }
}
