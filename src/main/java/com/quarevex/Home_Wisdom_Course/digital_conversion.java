/*
 * Spells an int in Chinese numerals with 十, 百, 千 and 萬. ToCH writes the leading digit and its
 * place, then recurses on the remainder; GetCH maps a single digit from 1 to 9 and gives an empty
 * string for anything else.
 */
package com.quarevex.Home_Wisdom_Course;

public class digital_conversion {

    public static String ToCH(int intInput)
    {
        // Negatives get a 負 prefix down to -99999; anything lower, and any value of 100000 or
        // more, comes back empty, as does zero.
        if (intInput < 0)
            return intInput > -100000 ? "負" + ToCH(-intInput) : "";
        String si = String.valueOf(intInput);
        String sd = "";
        if (si.length() == 1)	// 個
        {
            sd += GetCH(intInput);
            return sd;
        }
        else if (si.length() == 2)	// 十
        {
            // A two-digit number starting with 1 is read as bare 十, e.g. 15 gives 十五, while 25
            // gives 二十五.
            if (si.substring(0,1).equals("1"))
                sd += "十";
            else
            {
                sd += (GetCH(intInput / 10) + "十");
            }
            sd += ToCH(intInput % 10);
        }
        else if (si.length() == 3)  // 百
        {
            sd += (GetCH(intInput / 100) + "百");
            // A gap of at least one place after the leading digit adds 零. A remainder from 10 to
            // 19 adds 一, because the recursive call would write a bare 十. For example, 1015 gives
            // 一千零一十五 and 110 gives 一百一十; the thousand and ten-thousand branches follow the same
            // pattern.
            if (intInput % 100 != 0 && String.valueOf((intInput % 100)).length() < 2)
                sd += "零";
            if (intInput % 100 / 10 == 1)
                sd += "一";
            sd += (ToCH(intInput % 100));
        }
        else if (si.length() == 4)  // 千
        {
            sd += (GetCH(intInput / 1000) + "千");
            if (intInput % 1000 != 0 && String.valueOf((intInput % 1000)).length() < 3)
                sd += "零";
            if (intInput % 1000 / 10 == 1)
                sd += "一";
            sd += (ToCH(intInput % 1000));
        }
        else if (si.length() == 5)  // 萬
        {
            sd += (GetCH(intInput / 10000) + "萬");
            if (intInput % 10000 != 0 && String.valueOf((intInput % 10000)).length() < 4)
                sd += "零";
            if (intInput % 10000 / 10 == 1)
                sd += "一";
            sd += (ToCH(intInput % 10000));
        }
        return sd;
    }

    /**
     * With no case for 0, a zero remainder adds nothing, e.g. 20 gives 二十.
     */
    private static String GetCH(int input)
    {
        String sd = "";
        switch (input)
        {
            case 1:
                sd = "一";
                break;
            case 2:
                sd = "二";
                break;
            case 3:
                sd = "三";
                break;
            case 4:
                sd = "四";
                break;
            case 5:
                sd = "五";
                break;
            case 6:
                sd = "六";
                break;
            case 7:
                sd = "七";
                break;
            case 8:
                sd = "八";
                break;
            case 9:
                sd = "九";
                break;
        }
        return sd;
    }
}
