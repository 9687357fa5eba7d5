/*
 * Maps lowercase two-letter region keys to international dialing prefixes and answers two lookups
 * against that table. The constructor fills the map once. getCountryCode reads it by key, while
 * parseCountryCode scans every value to find the prefix that a full phone number starts with. Both
 * methods report a miss with an empty string rather than null, so callers can concatenate or
 * compare the result without a null check. Several keys share one prefix, so the table can map a
 * key to a prefix but not a prefix back to a single key.
 */
package com.belrenor.larvalink;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CountryCode
{
	/**
	 * Keys are the lowercase two-letter codes and values are the dialing prefixes with their
	 * leading plus sign. The field is package-private and mutable, so any class in the package can
	 * add or overwrite entries after construction.
	 */
	HashMap<String,String> countryCodes = new HashMap<String,String>();
	
	/** CONSTRUCTOR **/
	CountryCode()
	{
		// On a repeated key, put overwrites, so the last put for that key wins. Values may repeat:
		// "+1" is stored under many keys, "+44" under both "im" and "gb", and "+61" under "au",
		// "cx" and "cc".
		countryCodes.put("af", "+93");
		countryCodes.put("al", "+355");
		countryCodes.put("dz", "+213");
		countryCodes.put("as", "+1");
		countryCodes.put("ad", "+376");
		countryCodes.put("ao", "+244");
		countryCodes.put("ai", "+1");
		countryCodes.put("aq", "+672");
		countryCodes.put("ag", "+1");
		countryCodes.put("ar", "+54");
		countryCodes.put("am", "+374");
		countryCodes.put("aw", "+297");
		countryCodes.put("au", "+61");
		countryCodes.put("at", "+43");
		countryCodes.put("az", "+994");
		countryCodes.put("bs", "+1");
		countryCodes.put("bh", "+973");
		countryCodes.put("bd", "+880");
		countryCodes.put("bb", "+1");
		countryCodes.put("by", "+375");
		countryCodes.put("be", "+32");
		countryCodes.put("bz", "+501");
		countryCodes.put("bj", "+229");
		countryCodes.put("bm", "+1");
		countryCodes.put("bt", "+975");
		countryCodes.put("bo", "+591");
		countryCodes.put("ba", "+387");
		countryCodes.put("bw", "+267");
		countryCodes.put("br", "+55");
		countryCodes.put("vg", "+1");
		countryCodes.put("bn", "+673");
		countryCodes.put("bg", "+359");
		countryCodes.put("bf", "+226");
		countryCodes.put("mm", "+95");
		countryCodes.put("bi", "+257");
		countryCodes.put("kh", "+855");
		countryCodes.put("cm", "+237");
		countryCodes.put("ca", "+1");
		countryCodes.put("cv", "+238");
		countryCodes.put("ky", "+1");
		countryCodes.put("cf", "+236");
		countryCodes.put("td", "+235");
		countryCodes.put("cl", "+56");
		countryCodes.put("cn", "+86");
		countryCodes.put("cx", "+61");
		countryCodes.put("cc", "+61");
		countryCodes.put("co", "+57");
		countryCodes.put("km", "+269");
		countryCodes.put("cg", "+242");
		countryCodes.put("cd", "+243");
		countryCodes.put("ck", "+682");
		countryCodes.put("cr", "+506");
		countryCodes.put("hr", "+385");
		countryCodes.put("cu", "+53");
		countryCodes.put("cy", "+357");
		countryCodes.put("cz", "+420");
		countryCodes.put("dk", "+45");
		countryCodes.put("dj", "+253");
		countryCodes.put("dm", "+1");
		countryCodes.put("do", "+1");
		countryCodes.put("tl", "+670");
		countryCodes.put("ec", "+593");
		countryCodes.put("eg", "+20");
		countryCodes.put("sv", "+503");
		countryCodes.put("gq", "+240");
		countryCodes.put("er", "+291");
		countryCodes.put("ee", "+372");
		countryCodes.put("et", "+251");
		countryCodes.put("fk", "+500");
		countryCodes.put("fo", "+298");
		countryCodes.put("fj", "+679");
		countryCodes.put("fi", "+358");
		countryCodes.put("fr", "+33");
		countryCodes.put("pf", "+689");
		countryCodes.put("ga", "+241");
		countryCodes.put("gm", "+220");
		countryCodes.put("ge", "+995");
		countryCodes.put("de", "+49");
		countryCodes.put("gh", "+233");
		countryCodes.put("gi", "+350");
		countryCodes.put("gr", "+30");
		countryCodes.put("gl", "+299");
		countryCodes.put("gd", "+1");
		countryCodes.put("gu", "+1");
		countryCodes.put("gt", "+502");
		countryCodes.put("gn", "+224");
		countryCodes.put("gw", "+245");
		countryCodes.put("gy", "+592");
		countryCodes.put("ht", "+509");
		countryCodes.put("hn", "+504");
		countryCodes.put("hk", "+852");
		countryCodes.put("hu", "+36");
		countryCodes.put("is", "+354");
		countryCodes.put("in", "+91");
		countryCodes.put("id", "+62");
		countryCodes.put("ir", "+98");
		countryCodes.put("iq", "+964");
		countryCodes.put("ie", "+353");
		countryCodes.put("im", "+44");
		countryCodes.put("il", "+972");
		countryCodes.put("it", "+39");
		countryCodes.put("ci", "+225");
		countryCodes.put("jm", "+1");
		countryCodes.put("jp", "+81");
		countryCodes.put("jo", "+962");
		countryCodes.put("kz", "+7");
		countryCodes.put("ke", "+254");
		countryCodes.put("ki", "+686");
		countryCodes.put("kw", "+965");
		countryCodes.put("kg", "+996");
		countryCodes.put("la", "+856");
		countryCodes.put("lv", "+371");	
		countryCodes.put("lb", "+961");
		countryCodes.put("ls", "+266");
		countryCodes.put("lr", "+231");
		countryCodes.put("ly", "+218");
		countryCodes.put("li", "+423");
		countryCodes.put("lt", "+370");
		countryCodes.put("lu", "+352");
		countryCodes.put("mo", "+853");
		countryCodes.put("mk", "+389");
		countryCodes.put("mg", "+261");
		countryCodes.put("mw", "+265");
		countryCodes.put("my", "+60");
		countryCodes.put("mv", "+960");
		countryCodes.put("ml", "+223");
		countryCodes.put("mt", "+356");
		countryCodes.put("mh", "+692");
		countryCodes.put("mr", "+222");
		countryCodes.put("mu", "+230");
		countryCodes.put("yt", "+262");
		countryCodes.put("mx", "+52");
		countryCodes.put("fm", "+691");
		countryCodes.put("md", "+373");
		countryCodes.put("mc", "+377");
		countryCodes.put("mn", "+976");
		countryCodes.put("me", "+382");
		countryCodes.put("ms", "+1");
		countryCodes.put("ma", "+212");
		countryCodes.put("mz", "+258");
		countryCodes.put("na", "+264");
		countryCodes.put("nr", "+674");
		countryCodes.put("np", "+977");
		countryCodes.put("nl", "+31");
		countryCodes.put("an", "+599");
		countryCodes.put("nc", "+687");
		countryCodes.put("nz", "+64");
		countryCodes.put("ni", "+505");
		countryCodes.put("ne", "+227");
		countryCodes.put("ng", "+234");
		countryCodes.put("nu", "+683");
		countryCodes.put("mp", "+1");
		countryCodes.put("kp", "+850");
		countryCodes.put("no", "+47");
		countryCodes.put("om", "+968");
		countryCodes.put("pk", "+92");
		countryCodes.put("pw", "+680");
		countryCodes.put("pa", "+507");
		countryCodes.put("pg", "+675");
		countryCodes.put("py", "+595");
		countryCodes.put("pe", "+51");
		countryCodes.put("ph", "+63");
		countryCodes.put("pn", "+870");
		countryCodes.put("pl", "+48");
		countryCodes.put("pt", "+351");
		countryCodes.put("pr", "+1");
		countryCodes.put("qa", "+974");
		countryCodes.put("ro", "+40");
		countryCodes.put("ru", "+7");
		countryCodes.put("rw", "+250");
		countryCodes.put("bl", "+590");
		countryCodes.put("ws", "+685");
		countryCodes.put("sm", "+378");
		countryCodes.put("st", "+239");
		countryCodes.put("sa", "+966");
		countryCodes.put("sn", "+221");
		countryCodes.put("rs", "+381");
		countryCodes.put("sc", "+248");
		countryCodes.put("sl", "+232");
		countryCodes.put("sg", "+65");
		countryCodes.put("sk", "+421");
		countryCodes.put("si", "+386");
		countryCodes.put("sb", "+677");
		countryCodes.put("so", "+252");
		countryCodes.put("za", "+27");
		countryCodes.put("kr", "+82");
		countryCodes.put("es", "+34");
		countryCodes.put("lk", "+94");
		countryCodes.put("sh", "+290");
		countryCodes.put("kn", "+1");
		countryCodes.put("lc", "+1");
		countryCodes.put("mf", "+1");
		countryCodes.put("pm", "+508");
		countryCodes.put("vc", "+1");
		countryCodes.put("sd", "+249");
		countryCodes.put("sr", "+597");
		countryCodes.put("sz", "+268");
		countryCodes.put("se", "+46");
		countryCodes.put("ch", "+41");
		countryCodes.put("sy", "+963");
		countryCodes.put("tw", "+886");
		countryCodes.put("tj", "+992");
		countryCodes.put("tz", "+255");
		countryCodes.put("th", "+66");
		countryCodes.put("tg", "+228");
		countryCodes.put("tk", "+690");
		countryCodes.put("to", "+676");
		countryCodes.put("tt", "+1");
		countryCodes.put("tn", "+216");
		countryCodes.put("tr", "+90");
		countryCodes.put("tm", "+993");
		countryCodes.put("tc", "+1");
		countryCodes.put("tv", "+688");
		countryCodes.put("ae", "+971");
		countryCodes.put("ug", "+256");
		countryCodes.put("gb", "+44");
		countryCodes.put("ua", "+380");
		countryCodes.put("uy", "+598");
		countryCodes.put("us", "+1");
		countryCodes.put("uz", "+998");
		countryCodes.put("vu", "+678");
		countryCodes.put("va", "+39");
		countryCodes.put("ve", "+58");
		countryCodes.put("vn", "+84");
		countryCodes.put("vi", "+1");
		countryCodes.put("wf", "+681");
		countryCodes.put("ye", "+967");
		countryCodes.put("zm", "+260");
		countryCodes.put("zw", "+263");
	}
	
	/** 
	 *  전화번호 국가 코드 파싱 하기.
	 *  일치하는 국가 코드가 없으면 빈 문자열을 반환.
	 **/
	public String parseCountryCode(String phoneNumber)
	{
		// Scans the values in HashMap iteration order, which is unspecified, and returns the first
		// value the number starts with. Only the value is returned, so keys that share a value,
		// such as the many "+1" entries, give the same result whichever is hit first. If two
		// stored values were ever prefixes of one another, the one returned would depend on that
		// order. Example: "+821012345678" fails against "+1" because "+8" differs, then matches
		// "+82", so "+82" is returned.
		Iterator<Map.Entry<String, String>> i = countryCodes.entrySet().iterator();
		String cc;
		
		while(i.hasNext())
		{
			Map.Entry<String, String> me = i.next();
			cc = me.getValue();
			// Stored lengths run from 2 ("+1") to 4 ("+880"). Exactly this many leading characters
			// of the number are compared.
			int len = cc.length();
			
			// Skipping prefixes longer than the number keeps substring from throwing. An empty
			// number skips every entry and ends with "". A null number throws NullPointerException
			// here.
			if(phoneNumber.length() < len)
				continue;
			
			String myCc = phoneNumber.substring(0,len);
			
			// The comparison is exact and case-sensitive and includes the plus sign. A number
			// written without "+", with a leading space, or starting with "00" never matches.
			if(cc.equals(myCc))
				return cc;
		}
		
		// The empty string means that no stored prefix starts the number.
		cc = "";
		
		return cc;
	}
	
	/**
	 * Looks up a prefix by key, so "kr" gives "+82". Keys are stored lowercase, so "KR" misses. An
	 * unknown key, or null (which HashMap accepts for lookups), falls back to "".
	 */
	public String getCountryCode(String code)
	{
		String ret = countryCodes.get(code);
		
		if(ret == null)
			ret = "";
		
		return ret;
	}
	
}
