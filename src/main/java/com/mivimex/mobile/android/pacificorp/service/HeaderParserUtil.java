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
		
		// Splits into "key:value" pairs on ',' and each pair at its first ':' only, so a value keeps
		// its dots, stars and colons: "a:1.5,t:12:30" gives "1.5" for "a" and "12:30" for "t".
		String sections[] = header.split(",");
		
		if (sections == null || sections.length < 1) {
			return deflt;
		}
		
		for (String s : sections) {
			String pair[] = s.split(":", 2);
			if (pair.length == 2 && pair[0].equals(key)) {
				Log.d("ifdebug", pair[0]);
				return pair[1];
			}
		}
		
		return deflt;
	}
}
