package com.mivimex.mobile.android.pacificorp.service;

import com.mivimex.mobile.android.pacificorp.util.Log;

public class HeaderParserUtil {
	String header;
	
	public HeaderParserUtil(String header) {
		if (header.length() < 2) {
			return;
		}
		
		// Drops the first and last character and the spaces after separators: "{a: 1, b: 2}"
		// becomes "a:1,b:2".
		this.header = header.substring(1, header.length() - 1).replace(": ", ":").replace(", ", ","); 
	}
	
	public String getFieldValue(String key, String deflt) {
		if (header == null || key == null) {
			return deflt;
		}
		
		// Splits on any of ':', '.', '*', ','. "a:1,b:2" gives [a,1,b,2], so getFieldValue("b")
		// returns "2".
		String sections[] = header.split("[:.*,]");
		
		if (sections == null || sections.length < 2) {
			return deflt;
		}
		
		boolean grabNext = false;
		for (String s : sections) {
			if (grabNext) {
				return s;
			} else if (s.equals(key)) {
				grabNext = true;
				Log.d("ifdebug", s);
			}
		}
		
		return deflt;
	}
}
