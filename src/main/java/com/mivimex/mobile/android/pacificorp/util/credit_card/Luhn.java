/*
 * Validates a digit string by the Luhn checksum: counting from the right, every second digit is
 * doubled and digit-summed, and the total must divide by ten.
 */
package com.mivimex.mobile.android.pacificorp.util.credit_card;

public class Luhn
{
	public static boolean check(String s)
	{
		int len = s.length();
		int[] ints = new int[len];
		for (int i = 0; i < len; i++)
		{
			ints[i] = Integer.parseInt(s.substring(i, i + 1));
		}
		int i = 0;
		for (int j = len - 2; j >= 0; j -= 2)
		{
			int k = ints[j];
			k *= 2;
			if (k > 9)
			{
				k = k % 10 + 1;
			}
			i += k;
		}
		for (int j = len - 1; j >= 0; j -= 2)
		{
			i += ints[j];
		}
		return i % 10 == 0;
	}
}
