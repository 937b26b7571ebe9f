/*
 * Static helpers shared across the app for formatting numbers, phone, card and date text, for
 * Korean initial-consonant search, for converting latitude/longitude to and from a local TM grid,
 * and for running SQLite statements against StaticObj.db. Every table helper except createTbl does
 * nothing, or returns null or 0, while StaticObj.db is null, so the database must be assigned
 * first. The write helpers wrap their statements in one transaction that commits only if every
 * statement succeeds. SQL text is built by concatenating the caller's fragments as given. Several
 * helpers build on one another, for example removeChars, split, StringToInt, getDateString, rad
 * and fnxco.
 */
package com.lanrolix.Util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.text.TextUtils;

import com.lanrolix.StaticObj;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

	public static final int	m_pSMDb				= 0;
	public static final int	m_pSMDbOld			= 1;
	public static final int	m_pSMDbSms			= 2;
	public static final int	m_pSMFile			= 4;
	/**
	 * Padding side for fillZero and fillAsterisk; those methods treat any type other than
	 * FILL_LEFT as right padding.
	 */
	public static final int	FILL_LEFT		= 0;
	public static final int	FILL_RIGHT		= 1;

	/**
	 * Counts display width by giving every OTHER_LETTER character (for example a Hangul syllable)
	 * weight 2 and every other character weight 1, so "ab가" gives 1+1+2 = 4.
	 */
	public static int CharLength(String str)
	{
		int len = 0;
		for( int i = 0 ; i < str.length() ; i++ )			
			if( Character.getType( str.charAt(i) ) == Character.OTHER_LETTER )
				len+=2;
			else
				len++;

        return len;
	}

	/**
	 * Deletes rows of tbl, using SearchWord as raw WHERE text; an empty or null SearchWord deletes
	 * every row.
	 */
	public static void DeleteTbl(String tbl, String SearchWord)
	{
		if(StaticObj.db == null) 	return ;

		StaticObj.db.beginTransaction();
		try
		{
			if( TextUtils.isEmpty(SearchWord) ) {
				StaticObj.db.execSQL("Delete From " + tbl);
			}
			else {
				StaticObj.db.execSQL("Delete From " + tbl +" Where " + SearchWord );
			}
			// Marking success here means endTransaction commits; if execSQL throws, this line is
			// skipped and endTransaction rolls the delete back.
			StaticObj.db.setTransactionSuccessful();
		}catch(Exception e){
		}
		finally
		{
			StaticObj.db.endTransaction();
		}

		return ;
	}

	// Degrees to radians, computed with a float-precision pi and returned as float
	public static float rad(double d) { 
		return (float) ((d * (float) Math.PI) / 180);
	}

	// Meridian arc length on the Bessel ellipsoid for the given latitude (radians)
	public static double fnxco(double flatval) {
		double amaj = 6377397.155;
		double ec = 0.006674372231315;
		double base1 = 1 - ec;
		double m0 = 1.005037306048555;
		double m2 = -0.0050478492403;
		double m4 = 1.0563786831E-5;
		double m6 = -2.0633322E-8;
		// Gives 0 at latitude 0; both converters subtract its value at the 38-degree origin to get
		// the north-south offset.
		return base1 * amaj
				* (m0 * flatval + 0.5 * m2 * Math.sin(2 * flatval) +
				0.25 * m4 * Math.sin(4 * flatval) + (1.0 / 6) * m6
				* Math.sin(6 * flatval));
	}

	// Latitude/longitude in degrees to TM coordinates (origin 38N, 127.0029E)
	public static double[] LLToTM(double gps_x, double gps_y) {

		double amaj = 6377397.155;
		double ec = 0.006674372231315;
		double base1 = 1 - ec;
		double k0 = 1;
		double x0 = 200000;
		double y0 = 500000;
		// gps_x is taken as latitude and gps_y as longitude, so the caller passes (lat, lon), not
		// (x, y).
		double dt = gps_y;
		double df = 38;
		double txo = 127.00289027777778;
		double flato = rad(df);
		double deltxo = rad(dt - txo);
		double flatno = rad(gps_x);
		double xco = fnxco(flatno);
		double xco_1 = fnxco(flato);
		// Arc distance north of the origin latitude, which is the leading term of the northing
		// before the longitude-difference corrections.
		double deltaxi = xco - xco_1;
		double w = Math.sqrt(1 - ec * Math.pow(Math.sin(flatno), 2));
		double vu = amaj / w;
		double etu = (ec / base1) * Math.pow(Math.cos(flatno), 2);
		double tu = Math.tan(flatno);
		double x = k0
				* (deltxo * vu * Math.cos(flatno) + Math.pow(deltxo, 3) / 6
				* vu * Math.pow(Math.cos(flatno), 3)
				* (1 - tu * tu + etu) + Math.pow(deltxo, 5) / 120 * vu
				* Math.pow(Math.cos(flatno), 5)
				* (5 - 18 * tu * tu + Math.pow(tu, 4)));
		double y = deltaxi + Math.pow(deltxo, 2) / 2 * vu
				* Math.sin(flatno) * Math.cos(flatno)
				+ Math.pow(deltxo, 4) / 24 * vu * Math.sin(flatno)
				* Math.pow(Math.cos(flatno), 3)
				* (5 - tu * tu + 9 * etu);

		// False offsets are added last, so the origin point (38, 127.00289027777778) gives deltxo
		// = 0 and deltaxi = 0, and the result is {200000, 500000}.
		y = y0 + k0 * y;
		x = x0 + x;
		// Result order is {x from longitude difference, y from latitude}, the reverse of the (lat,
		// lon) input order.
		double d[] = new double[2];
		d[0] = x;
		d[1] = y;
		return d;
	}

	// TM coordinates back to latitude/longitude in degrees
	public static double[] TMToLL(double t_x,double t_y) {

		double amaj = 6377397.155;
		double eta = 0.006674372125416994;
		double base1 = 0.9933256506919861;
		double etaRatio = 0.0067192185670137405;
		double k0 = 1;
		double x0 = 200000;
		double y0 = 500000;
		double flato = rad(38);
		double cmo = 127.00289027777778;

		// Strips the same false offsets LLToTM adds, so {200000, 500000} becomes x = 0 and y = 0.
		double y = t_y - y0;
		double x = t_x - x0;
		double xco = fnxco(flato);
		double yi = y/k0 + xco;
		double erra;

		// iterate towards the footpoint latitude
		do {
			// The gap between the arc length at the current latitude and the target yi is divided
			// by the meridian radius of curvature at that latitude, giving a latitude correction
			// in radians; the loop repeats until that correction is no more than 1E-9.
			erra = (fnxco(flato)-yi)*Math.pow(1-eta*Math.sin(flato)*Math.sin(flato),1.5)/(base1*amaj);
			flato = flato - erra;
		} while (erra>1E-9);

		double eteta = etaRatio*Math.pow(Math.cos(flato),2);
		double rm = base1*amaj/Math.pow(1-eta*Math.pow(Math.sin(flato),2),1.5);
		double vu  = amaj/Math.sqrt(1-eta*Math.pow(Math.sin(flato),2));
		double t = Math.tan(flato);
		// Footpoint latitude minus series terms in x; when x is 0 both terms vanish and flat
		// equals the footpoint latitude.
		double flat = Math.pow(x,4)*t/(rm*24*Math.pow(vu,3)+Math.pow(k0,4))*(5+3*t*t+eteta-9*t*t*eteta)
				+ (flato-x*x*t/(2*rm*vu*k0*k0));
		double clon1 = x/(k0*vu*Math.cos(flato))-(eteta+(1+2*t*t))*(Math.pow(x,3)/(6*Math.pow(vu,3)*Math.pow(k0,3)*Math.cos(flato)));
		double x_sac = Math.pow(x,5);
		double x_den = Math.pow(vu,5)*120*Math.pow(k0,5);
		double clon = x_sac/(Math.cos(flato)*x_den)*(5+28*t*t+24*Math.pow(t,4))+clon1;
		double d[] = new double[2];
		// Converts back to degrees and adds the central meridian, so the origin input {200000,
		// 500000} comes back as about {38, 127.00289}; output is {latitude, longitude}.
		d[0] = 180*flat/(float) Math.PI;
		d[1] = clon*180/(float) Math.PI+cmo;

		return d;
	}

	/**
	 * Wraps text into lines that fit LineWidth minus 20 pixels as measured by paint, joining the
	 * lines with "\n"; the input is trimmed first.
	 */
	public static String TextCut(Paint paint,String strOrgin,int LineWidth)
	{
		String strShow = "";
		int strLimit = 0;

		if(!TextUtils.isEmpty(strOrgin))
		{
			strOrgin = strOrgin.trim();
		}

		while(true)
		{
			try
			{
				// breakText returns how many leading characters fit; 0 means nothing more to
				// place, which ends the loop through the else branch.
				int nWidthNg = paint.breakText(strOrgin, true, LineWidth-20, null);
				if(nWidthNg > 0)
				{
					strLimit++;
					strShow += strOrgin.substring(0,nWidthNg);
					strOrgin = strOrgin.substring(nWidthNg);
					if(!TextUtils.isEmpty(strOrgin))
					{
						strShow += "\n";
					}
				}
				else
				{
					strShow += strOrgin;
				}

				// Loops again only after a piece was taken; the loop ends once breakText returns
				// 0, which happens when the remaining text is empty.
				if(nWidthNg > 0)
				{
					continue;
				}

			}
			catch(Exception e)
			{
				strShow += strOrgin;
			}

			break;
		}

		// When no piece was taken, for example with empty input, the result gets a trailing
		// newline, so "" becomes "\n".
		if(strLimit == 0)
		{
			strShow += "\n";
		}

		return strShow;
	}

	// Ellipsoidal distance in metres between two {latitude, longitude} points
	public static double GpsDistance(double[] loc1, double[] loc2){
		double lat1 = loc1[0];
		double lon1 = loc1[1];
		double lat2 = loc2[0];
		double lon2 = loc2[1];

		double distance;

		// Identical points return exactly 0 without any trigonometry.
		if (lat1 == lat2 && lon1 == lon2)
			distance = 0;
		else {
			double a = 6378137;
			double b = 6356752.31414091;
			double f = 0.0033528107;

			double lb = (lat2 * Math.PI) / 180;
			double e2 = (f * f + f) / 2;
			double e4 = f * f / 2;
			double e6 = f * f / 8;
			double e8 = f * f / 16;
			double L = (lon2 * Math.PI) / 180 - (lon1 * Math.PI) / 180;
			double f1 = 1 - f;
			// Reduced latitudes: tan of each latitude is scaled by 1 - f before the arc-tangent;
			// the distance is then computed in one pass from the longitude difference L.
			double U1 = Math.atan(Math.tan((lat1 * Math.PI) / 180) * f1);
			double sinU1 = Math.sin(U1);
			double cosU1 = Math.cos(U1);
			double U2 = Math.atan(Math.tan(lb) * (1 - f));
			double sinU2 = Math.sin(U2);
			double cosU2 = Math.cos(U2);
			double sinl = Math.sin(L);
			double cosl = Math.cos(L);

			double sq = sinl * cosU2 * cosU2 * sinl
					+ (cosU1 * sinU2 - sinU1 * cosU2 * cosl) * (cosU1 * sinU2 - sinU1 * cosU2 * cosl);
			double cossig = sinU1 * sinU2 + cosU1 * cosU2 * cosl;
			double tansig = Math.sqrt(sq) / cossig;
			Math.atan(tansig);

			double sina;
			// sq is zero when the points coincide on the auxiliary sphere; this guard avoids
			// dividing by zero.
			if (sq == 0) sina = 0;
			else sina = cosU1 * cosU2 * sinl / Math.sqrt(sq);

			double csa = Math.cos(Math.asin(sina));
			double cos2sm;
			// csa squared is zero for paths through the poles, so cos2sm falls back to 0 instead
			// of dividing by zero.
			if (csa * csa == 0) cos2sm = 0;
			else cos2sm = cossig - sinU1 * 2 * sinU2 / (csa * csa);

			double D = csa * csa * (a * a - b * b) / (b * b);
			double B = (D * (-128 + (74 - 47 * D) * D) + 256) * (D / 1024);
			double dsig = (((-1 + 2 * cos2sm * cos2sm) * cossig
					- B / 6 * cos2sm * (sq * 4 + -3) * (-3 + 4 * cos2sm * cos2sm)) * (B / 4) + cos2sm)
					* (Math.sqrt(sq) * B);
			double C = f / 16 * csa * csa * (4 + (4 - 3 * csa * csa) * f);
			double sigma = Math.acos(cossig);
			double lambda = sina * (f * (1 - C))
					* ((cos2sm + C * cossig * (-1 + 2 * cos2sm * cos2sm)) * (Math.sin(Math.acos(cossig)) * C) + sigma) + L;

			// Distance in metres is the semi-minor axis b times the series in D, times the angular
			// separation minus the dsig correction.
			distance = b * (1 + D / 16384 * (4096 + (-768 + (320 - 175 * D) * D) * D))
					* (Math.atan(tansig) - dsig);
		}
		return distance;
	}

	public static boolean IsEmail(String strMail)
	{
		Pattern pattern;
		Matcher matcher;

		pattern = Pattern.compile("(\\w+\\.)*\\w+@(\\w+\\.)+[A-Za-z]+");
		matcher = pattern.matcher(strMail);
		if( !matcher.matches() )
			return false;

 		return true;
	}

	/***************************************
	 * nMinCnt 보다 길이가 , 숫자 가 아니면 false 
	 ***************************************/
	public static boolean IsNumber(String str, int nMinCnt )
	{
		boolean bRet = false;
		// Spaces are removed after trimming, so "12 34" with nMinCnt 4 becomes "1234" and returns
		// true; an empty result with nMinCnt 0 also returns true, because the loop never runs.
		str= removeChars(str.trim(), " ");
		if( str.length() < nMinCnt )	return bRet;

		for( int i = 0 ; i <  str.length() ; i++ ) {
		    if( ('0'>str.charAt(i) || '9' < str.charAt(i)) )
				return bRet;
		}
		bRet = true;

		return bRet;
	}
	/***************************************
	 * nNumber 숫자체크
	 ***************************************/
	public static boolean IsNumberChk( String str ) {
		boolean nNumber = false;

		// Null or empty input is false; otherwise every character must be an ASCII digit, so "123"
		// is true and "12a" is false.
		if( !TextUtils.isEmpty(str) ) {
			nNumber = true;
			for( int i = 0 ; i < str.length() ; i++ ) {
				if( str.charAt(i) >= '0' && str.charAt(i) <= '9' ) {
					nNumber = true;
				}
				else {
					nNumber = false;
					break;
				}
			}
		}

		return nNumber;
	}

	public static boolean IsTelNumber(String str)
	{
		boolean bRet = false;

		bRet = true;
		return bRet;
	}

	/**
	 * Formats with thousands separators: 1234567 gives "1,234,567" and 0 gives "0".
	 */
	public static String StrToComma( int iData )
	{
		String sData = "";
		String sDataNew = "";
		DecimalFormat myFormatter = new DecimalFormat( "###,###,###,###" );
		if( iData > 0 ) {
			sDataNew = myFormatter.format(iData);
			sData = sDataNew;
		} else {
			if( iData < 0 ) {
				// Negative values drop the sign by removing the first character of their text,
				// format the digits, then put "-" back, so -1234 gives "-1,234".
				String strCalPrice = "" + iData;
				strCalPrice = strCalPrice.substring( 1 );
				int cal = Integer.parseInt(strCalPrice);
				sDataNew = myFormatter.format(cal);
				sData = "-" + sDataNew;
			} else {
				sData = iData + "";
			}
		}
		return sData;
	}

	/**
	 * Same steps as the int version, using Long.parseLong for the negative branch.
	 */
	public static String StrToComma( long iData )
	{
		String sData = "";
		String sDataNew = "";
		DecimalFormat myFormatter = new DecimalFormat( "###,###,###,###" );
		if( iData > 0 ) {
			sDataNew = myFormatter.format(iData);
			sData = sDataNew;
		} else {
			if( iData < 0 ) {
				String strCalPrice = "" + iData;
				strCalPrice = strCalPrice.substring( 1 );
				long cal = Long.parseLong(strCalPrice);
				sDataNew = myFormatter.format(cal);
				sData = "-" + sDataNew;
			} else {
				sData = iData + "";
			}
		}
		return sData;
	}


	/**
	 * Splits on the literal divide text, not a regex, keeping empty pieces between separators:
	 * ("a,,b,", ",") gives ["a", "", "b", ""], and "" gives an empty array.
	 */
	public static String[] split(String value, String divide)
	{
		if (null==value || null==divide) {
			return null;
		}

		List<String> list = new LinkedList<String>();
		String remain = value;
		while (remain.indexOf(divide)!=-1) {
			String temp = remain.substring(0, remain.indexOf(divide));
			list.add(temp);
			remain = remain.substring(remain.indexOf(divide)+ divide.length());
		}
		if (remain.length()>0) {
			list.add(remain);
		}
		// The loop drops the empty remainder after a trailing separator, so it is added back here
		// to keep one entry per separator.
		if (value.endsWith(divide)) {
			list.add("");
		}

		String result[] = new String[list.size()];
		list.toArray(result);

		return result;
	}

	/**
	 * Every character in removeChar is removed on its own, so removeChars("a-b c", "- ") gives
	 * "abc".
	 */
	public static String removeChars(String str, String removeChar) {
		if ( null==str  ) {
			return null;
		}

		String value = "";
		for (int i=0; i<str.length(); i++) {
			char temp = str.charAt(i);
			if (removeChar.indexOf(temp)<0) {
				value += temp;
			}
		}

		return value;
	}

	/**
	 * Lookup table for isInitialSound, indexed by getInitialSound, whose division assumes this
	 * order.
	 */
	private static final char firstSound[] = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };

	// Substring search where an initial consonant in the search text matches any syllable starting with it
	public static boolean matchString(String value, String search)
	{
		int t = 0;
		// seof is the last start index at which search still fits inside value; for "abc" and "bc"
		// it is 1, and the match is found at i = 1.
		int seof = value.length() - search.length();
		int slen = search.length();

		if (seof < 0) return false;
		for (int i = 0; i <= seof; i++)
		{
			t = 0;
			while (t < slen)
			{
				// When the search character is in firstSound and the value character is a
				// syllable, only the syllable's leading consonant is compared; every other pair
				// must be equal characters.
				if (isInitialSound(search.charAt(t)) && isHangul(value.charAt(i + t)))
				{
					if (getInitialSound(value.charAt(i + t)) == search.charAt(t))
						t++;
					else
						break;
				}
				else
				{
					if (value.charAt(i + t) == search.charAt(t))
						t++;
					else
						break;
				}
			}

			// t reaches slen only when every search character matched at this start index.
			if (t == slen) return true;
		}

		return false;
	}

	public static boolean isInitialSound(char c)
	{
		boolean retVal = false;
		for (char a : firstSound)
		{
			if (a == c)
			{
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	public static boolean isHangul(char c)
	{
		// Hangul syllables form one contiguous range from '가' to '힣', so a range check identifies
		// them.
		return '가' <= c && c <= '힣';
	}

	private static char getInitialSound(char c)
	{
		// Only valid for characters accepted by isHangul: each run of 588 consecutive code points
		// from 0xac00 shares one index, so 0xac00 maps to firstSound[0] and 0xac00 + 588 maps to
		// firstSound[1].
		int index = (c - 0xac00) / 588;
		return firstSound[index];
	}


	/**
	 * Queries TABLE_NAME with FIELD split on commas into the column list; a null FIELD makes split
	 * return null, which selects all columns. Returns null on failure, and the caller must close
	 * the cursor.
	 */
	public static Cursor selectTbl(String TABLE_NAME, String FIELD,String WHERE,String ORDERBY )
	{
		Cursor curT = null;

		if(StaticObj.db == null) 	return curT;

		try
		{
			String[] strFiled = split(FIELD, ",");
			curT = StaticObj.db.query(	TABLE_NAME,
							strFiled,
							WHERE,													//where
							null,                   								// selectionArgs
							null,                   								// groupBy
							null,                   								// having
							ORDERBY);

		}catch(Exception e){
		}
		finally
		{

		}

		return curT;
	}

	/**
	 * Same as the other selectTbl but passes every query clause through, and the leading true asks
	 * for DISTINCT rows.
	 */
	public static Cursor selectTbl(String TABLE_NAME,
								   String[] columns,
								   String selection,
								   String[] selectionArgs,
								   String groupBy,
								   String having, String orderBy, String limit) {

		Cursor curT = null;

		if(StaticObj.db == null) 	return curT;

		try
		{
			curT = StaticObj.db.query(	true,
										TABLE_NAME,
										columns,
										selection,
										selectionArgs,
										groupBy,
										having,
										orderBy,
										limit);
		}catch(Exception e){
		}
		finally
		{

		}

		return curT;
	}


	/**
	 * coulumnValue is raw SET text such as "nRead=1"; a null where updates every row. The
	 * statement runs in its own transaction and is rolled back if it throws.
	 */
	public static void updateTbl(String tableName, String coulumnValue, String where)
	{
		if(StaticObj.db == null) 	return ;

		StaticObj.db.beginTransaction();
		try
		{
			if( where != null ) {
				StaticObj.db.execSQL("update " + tableName + " Set " + coulumnValue + " Where " + where );
			}
			else {
				StaticObj.db.execSQL("update " + tableName + " Set " + coulumnValue);
			}
			StaticObj.db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			StaticObj.db.endTransaction();

		}

		return ;
	}

	/**
	 * WHERE is used as the column list and each strQuery entry as one VALUES tuple; all inserts
	 * share one transaction, so one failing row rolls back every row.
	 */
	public static void InsertTbl(String tbl, String WHERE, String[] strQuery )
	{
		if(StaticObj.db == null) 	return ;

		StaticObj.db.beginTransaction();
		try
		{
			for( int i = 0 ; i < strQuery.length ; i++ ){
				StaticObj.db.execSQL("Insert Into " + tbl + " (" + WHERE + ") values(" + strQuery[i] +");");
			}
			StaticObj.db.setTransactionSuccessful();
		}catch(Exception e){
		}
		finally
		{
			StaticObj.db.endTransaction();
		}

		return ;
	}

	/**
	 * Empty or null input gives "0". Input that Long.parseLong rejects, such as "12a", is returned
	 * unchanged after the stack trace is printed.
	 */
	public static String StrToComma(String str){
		String strData = str;

		if( TextUtils.isEmpty( str )){
			strData = "0";
			return strData;
		}

		try {
			DecimalFormat myFormatter = new DecimalFormat( "###,###,###,###" );

			long tempNum = Long.parseLong( str );

			if( tempNum > 0 ) {
				strData = myFormatter.format(tempNum);
			}
			else if( tempNum < 0 ) {
				// Takes the sign off the original text: "-5000" becomes "5000", formatted as
				// "5,000", then prefixed to give "-5,000".
				String strCalPrice = "" + str;
				strCalPrice = strCalPrice.substring( 1 );
				tempNum = Long.parseLong( strCalPrice );
				strData = myFormatter.format(tempNum);
				strData = "-" + strData;
			}
			else {
				strData = tempNum + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strData;
	}

	/**
	 * Counts all rows with count(*) aliased as Total; any exception or a null cursor gives 0.
	 */
	public static int nTblCount( String strTable )
	{
		int nCount = 0;

		if( StaticObj.db == null )
		{
			return nCount;
		}

		try{
			Cursor cursor = null;
			String query = "select count(*) as Total from " + strTable;
			cursor = StaticObj.db.rawQuery(query,null);

			if( cursor != null )
			{
				int index = cursor.getColumnIndex("Total");
				// A fresh cursor sits before the first row, so this move is needed before getInt
				// can read the single count row.
				cursor.moveToNext();
				nCount = cursor.getInt( index );
			}
			else
			{
				nCount = 0;
			}

			if( cursor != null )
				cursor.close();
		}
		catch (Exception e)
		{
			nCount = 0;
		}

		return nCount ;
	}

	/**
	 * Same as nTblCount with strWhere appended as raw WHERE text.
	 */
	public static int nTblWhereCount( String strTable, String strWhere )
	{
		int nCount = 0;

		if( StaticObj.db == null )
		{
			return nCount;
		}

		try{
			Cursor cursor = null;
			String query = "select count(*) as Total from " + strTable + " Where " + strWhere;
			cursor = StaticObj.db.rawQuery(query,null);

			if( cursor != null )
			{
				int index = cursor.getColumnIndex("Total");
				cursor.moveToNext();
				nCount = cursor.getInt( index );
			}
			else
			{
				nCount = 0;
			}

			if( cursor != null )
				cursor.close();
		}
		catch (Exception e)
		{
			nCount = 0;
		}

		return nCount ;
	}

	/**
	 * Null or blank input gives 0 without parsing. Text parseInt rejects, such as " 12" with a
	 * leading space or a value beyond int range, also gives 0 after the stack trace is printed.
	 */
	public static int StringToInt(String str) {
		int n = 0;

		if(str == null || str.trim().length() == 0) return n;

		try {
			n = Integer.parseInt(str);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return n;
	}

	public static long StringToLong(String str) {
		long n = 0;

		if(str == null || str.trim().length() == 0) return n;

		try {
			n = Long.parseLong(str);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return n;
	}

	public static double StringToDouble(String str) {
		double n = 0;

		if(str == null || str.trim().length() == 0) return n;

		try {
			n = Double.parseDouble(str);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return n;
	}


	/**
	 * Keeps only ASCII digits in order, so "a1-2b3" gives "123"; null gives "".
	 */
	public static String getNumber(String str_cust_id)
	{
		String strTel = "";

		if( str_cust_id != null )
			for (int i=0; i<str_cust_id.length(); i++)
			{
				if (str_cust_id.charAt(i) < '0' || str_cust_id.charAt(i) > '9')
				{
					continue;
				}
				strTel += str_cust_id.substring(i, i+1);
			}

		return strTel;
	}

	/**
	 * Same digit filter as getNumber, then StringToInt, so input with no digits, or too many for
	 * an int, gives 0.
	 */
	public static int getNumberInt(String str_cust_id)
	{
		String strTel = "";

		if( str_cust_id != null )
			for (int i=0; i<str_cust_id.length(); i++)
			{
				if (str_cust_id.charAt(i) < '0' || str_cust_id.charAt(i) > '9')
				{
					continue;
				}
				strTel += str_cust_id.substring(i, i+1);
			}

		return StringToInt(strTel);
	}

	/**
	 * Same digit filter as getNumber, then StringToLong.
	 */
	public static long getNumberLong(String str_cust_id)
	{
		String strTel = "";

		if( str_cust_id != null )
			for (int i=0; i<str_cust_id.length(); i++)
			{
				if (str_cust_id.charAt(i) < '0' || str_cust_id.charAt(i) > '9')
				{
					continue;
				}
				strTel += str_cust_id.substring(i, i+1);
			}

		return StringToLong(strTel);
	}


	/**
	 * Parses "k=v&k=v" text: "a=1&b=2&c" gives {a=1, b=2}. Pieces without exactly two parts, such
	 * as "c", "d=1=2" or "e=", are skipped, and a repeated key keeps its last value.
	 */
	public static Map<String, String> keyValueStringToMap(String mapString) {
		Map<String, String> map = new HashMap<String, String>();
		String[] pairs = mapString.split("&");

		for (String pair : pairs) {
			String[] parts = pair.split("=");
			if (parts.length == 2) {
				map.put(parts[0], parts[1]);
			}
		}
		return map;
	}

	/**
	 * Creates one of five known tables by name; any other name runs no statement and commits an
	 * empty transaction. A CREATE that fails, for example because the table already exists, is
	 * rolled back and ignored.
	 */
	public static void createTbl(SQLiteDatabase DataBase, String Table)
	{
		DataBase.beginTransaction();
		try {
			if( Table.equals("memoTbl") ) {
				DataBase.execSQL("CREATE TABLE "+ Table +"(nID integer PRIMARY KEY autoincrement, sMemoCD TEXT, sMemo TEXT, regDate TEXT); ");
			}
			else if( Table.equals("myAreaTbl") ) {
				DataBase.execSQL("CREATE TABLE myAreaTbl(nID integer PRIMARY KEY autoincrement, TYPE integer, AREATYPE integer, JIBUNTYPE integer, POI_ID TEXT, AREACD TEXT, SIDO TEXT, SIGUNGU TEXT, GU TEXT, DONG TEXT, LI TEXT, FNAME TEXT, SNAME TEXT, TELNO TEXT, TMX TEXT, TMY TEXT, BunjiM TEXT, BunjiS TEXT, LON TEXT, LAT TEXT, REG_DT TEXT); ");
			}
			else if( Table.equals("addressTbl") ) {
				DataBase.execSQL("CREATE TABLE addressTbl(nID integer PRIMARY KEY autoincrement, sPhoneNum TEXT, sTel TEXT, sName TEXT, ContacdID TEXT, nView integer, nViewCount integer ); ");
			}
			else if( Table.equals("noticeTbl") ) {
				DataBase.execSQL("CREATE TABLE noticeTbl(sID TEXT , sTitle TEXT, sContents TEXT, sDate TEXT, nRead integer ); ");
			}
			else if( Table.equals("areaSearchTbl") ) {
				DataBase.execSQL("CREATE TABLE areaSearchTbl(nID integer PRIMARY KEY autoincrement , nType integer, nDelete integer, sSearch TEXT, CUR_TMX integer, CUR_TMY integer, nJibunType integer, nSite integer, sAddress TEXT, sDetail TEXT, SEL_TMX integer, SEL_TMY integer, DONGCODE TEXT, SIDO TEXT, SIGUNGU TEXT, GU TEXT, DONG TEXT, BUNJIM TEXT, BUNJIS TEXT, REG_DT TEXT ); ");
			}

			DataBase.setTransactionSuccessful();
		} catch (Exception ignored) {

		} finally { DataBase.endTransaction();}
	}

	/**
	 * Packs hex text into bytes, two digits per byte: "1F" gives {0x1F}. Odd-length input puts the
	 * first digit alone in byte 0, so "ABC" gives {0x0A, 0xBC}.
	 */
	public static byte[] toBytesFromString(String digits) {
		int len = digits.length();
		byte[] buf = new byte[(len + 1) / 2];
		int i = 0;
		int j = 0;
		if (len % 2 == 1) {
			buf[j++] = (byte) fromDigit(digits.charAt(i++));
		}
		while (i < len) {
			buf[j] = (byte) (fromDigit(digits.charAt(i++)) << 4);
			buf[j++] |= (byte) (fromDigit(digits.charAt(i++)));
		}
		return buf;
	}


	/**
	 * Hex digit value in either case, so 'b' gives 11; any other character throws
	 * IllegalArgumentException.
	 */
	public static int fromDigit(char ch) {
		if (ch >= '0' && ch <= '9')
			return ch - '0';
		if (ch >= 'A' && ch <= 'F')
			return ch - 'A' + 10;
		if (ch >= 'a' && ch <= 'f')
			return ch - 'a' + 10;

		throw new IllegalArgumentException("Invalid hexadecimal digit: " + ch);
	}

	/**
	 * Returns the nCnt-th four-digit group of a card number after spaces and dashes are removed:
	 * "1234-5678-9012-3456" with nCnt 2 gives "5678". A number too short for that group, or nCnt
	 * outside 1 to 4, gives "".
	 */
	public static String getCardNumber(String strData, int nCnt) {
		String strNum = "";

		if( TextUtils.isEmpty( strData )){
			return strNum;
		}
		strData = removeChars(strData.trim(), " ");
		strData = removeChars(strData, "-");

		if( nCnt == 1 ) {
			if( strData.length() >= 4 )
				strNum = strData.substring( 0, 4 );
		}

		if( nCnt == 2 ) {
			if( strData.length() >= 8 )
				strNum = strData.substring( 4, 8 );
		}

		if( nCnt == 3 ) {
			if( strData.length() >= 12 )
				strNum = strData.substring( 8, 12 );
		}

		// The last group takes everything from index 12 on, so digits beyond 16 stay in it.
		if( nCnt == 4 ) {
			if( strData.length() >= 16 )
				strNum = strData.substring( 12 );
		}

		return strNum;
	}

	/**
	 * Adds dashes by digit count after spaces and dashes are removed: 7 digits "1234567" gives
	 * "123-4567" and 11 digits "01012345678" gives "010-1234-5678". Other lengths come back as
	 * bare digits.
	 */
	public static String getTelNumber(String strData) {
		String strNum = "";

		if( TextUtils.isEmpty( strData ))
		{
			return strNum;
		}

		strNum = strData.trim();
		strNum = removeChars(strNum, " ");
		strNum = removeChars(strNum, "-");

		if( strNum.length() == 7 )
		{
			strNum = String.format("%s-%s", strNum.substring( 0, 3 ), strNum.substring( 3 ));
		}
		else if( strNum.length() == 8 )
		{
			strNum = String.format("%s-%s", strNum.substring( 0, 4 ), strNum.substring( 4 ));
		}
		else if( strNum.length() == 9 )
		{
			// A "02" prefix takes a two-digit first group, so "021234567" gives "02-123-4567",
			// while other 9- and 10-digit numbers take three, as in "031-123-4567".
			if( strNum.substring(0, 2).equals( "02" ))
			{
				strNum = String.format("%s-%s-%s", strNum.substring( 0, 2 ), strNum.substring( 2, 5 ), strNum.substring( 5));
			}
			else
			{
				strNum = String.format("%s-%s-%s", strNum.substring( 0, 3 ), strNum.substring( 3, 6 ), strNum.substring( 6));
			}
		}
		else if( strNum.length() == 10 )
		{
			if( strNum.substring(0, 2).equals( "02" ))
			{
				strNum = String.format("%s-%s-%s", strNum.substring( 0, 2 ), strNum.substring( 2, 6 ), strNum.substring( 6));
			}
			else
			{
				strNum = String.format("%s-%s-%s", strNum.substring( 0, 3 ), strNum.substring( 3, 6 ), strNum.substring( 6));
			}
		}
		else if( strNum.length() == 11 )
		{
			strNum = String.format("%s-%s-%s", strNum.substring( 0, 3 ), strNum.substring( 3, 7 ), strNum.substring( 7));
		}
		return strNum;
	}

	/**
	 * Reads yyyyMMdd and optional HHmmss from digits after getDateString strips '-', ':' and
	 * spaces, then formats them with strFormat, defaulting to "yyyy-MM-dd HH:mm". Input shorter
	 * than 8 characters is returned unchanged.
	 */
	public static String getDateFormat(String strData, String strFormat)
	{
		if( strData.length() >= 8 ) {
			String _strDate = Utility.getDateString(strData);
			int nYear = Utility.StringToInt( _strDate.substring( 0, 4) );
			// Calendar months count from zero, so the month text minus one is passed to set.
			int nMonth = Utility.StringToInt( _strDate.substring( 4, 6) ) - 1;
			int nDay = Utility.StringToInt( _strDate.substring( 6, 8 ) );
			int nHour = 0;
			int nMin = 0;
			int nSec = 0;
			// Each time part is read on its own; one beyond the end of the text throws and is left
			// at 0, so date-only input formats as midnight.
			try { nHour = Utility.StringToInt( _strDate.substring( 8, 10) ); } catch( Exception ignored ) {}
			try { nMin = Utility.StringToInt( _strDate.substring( 10, 12) ); } catch( Exception ignored ) {}
			try { nSec = Utility.StringToInt( _strDate.substring( 12, 14) ); } catch( Exception ignored ) {}

			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.set( nYear,nMonth,nDay,nHour,nMin,nSec);

			if( TextUtils.isEmpty(strFormat) ) {
				strFormat = "yyyy-MM-dd HH:mm";
			}

			java.text.SimpleDateFormat sdfmt = new java.text.SimpleDateFormat(strFormat);

			return sdfmt.format(cal.getTime());
		}

		return strData;
	}

	/**
	 * Formats epoch milliseconds with strFormat, defaulting to "yyyy-MM-dd HH:mm"; a negative
	 * value gives "".
	 */
	public static String getDateFormat(long toMillis, String strFormat)
	{
		String sDate = "";

		if( toMillis < 0 ) {
			return sDate;
		}

		java.text.SimpleDateFormat sdfmt;

		if( TextUtils.isEmpty(strFormat) ) {
			strFormat = "yyyy-MM-dd HH:mm";
		}

		sdfmt = new java.text.SimpleDateFormat(strFormat);
		sDate = sdfmt.format(new java.util.Date(toMillis));

		return sDate;
	}

	/**
	 * Removes dashes, colons and spaces so date text becomes bare digits for getDateFormat; null
	 * or empty input is returned as is.
	 */
	public static String getDateString(String strData) {
		if( !TextUtils.isEmpty(strData) ) {

			strData = removeChars(strData, "-");
			strData = removeChars(strData, ":");
			strData = removeChars(strData, " ");
		}

		return strData;
	}

	/**
	 * Despite the parameter name, String.replace matches regex literally and replaces every
	 * occurrence; null or empty input gives "".
	 */
	public static String getReplaceString(String strData, String regex, String replacement) {
		String strRet = "";

		if( strData != null && !TextUtils.isEmpty(strData) ) {
			strRet = strData.replace(regex, replacement);
		}

		return strRet;
	}

	public static String fillZero(int val, int type, int width)
	{
		return fillZero( String.valueOf(val), type, width);
	}
	/**
	 * Pads val with zeros to width on the side set by type: ("42", FILL_LEFT, 5) gives "00042" and
	 * FILL_RIGHT gives "42000". Text already at least width long is unchanged, and null stays
	 * null.
	 */
	public static String fillZero(String val, int type, int width)
	{
		String strRet = null;

		if(val == null )
			return strRet;
		int len = val.length();

		strRet = new String(val);
		if (len < width)
		{
			for (int i = 0; i < width-len; i++)
			{
				if (type == FILL_LEFT)
					strRet = "0" + strRet;
				else
					strRet += "0";
			}
		}
		return strRet;
	}

	/**
	 * Same as fillZero but pads with '*', so ("42", FILL_LEFT, 4) gives "**42".
	 */
	public static String fillAsterisk(String val, int type, int width)
	{
		String strRet = null;

		if(val == null )
			return strRet;
		int len = val.length();

		strRet = new String(val);
		if (len < width)
		{
			for (int i = 0; i < width-len; i++)
			{
				if (type == FILL_LEFT)
					strRet = "*" + strRet;
				else
					strRet += "*";
			}
		}
		return strRet;
	}

	/**
	 * Keeps the first cnt characters: ("abcdef", 3) gives "abc". Null, empty or short text, and a
	 * cnt that substring rejects, return str unchanged.
	 */
	public static String getCut(String str, int cnt)
	{
		String sReturn = str;

		if(!TextUtils.isEmpty(str))
		{
			sReturn = str;
			if(str.length() > cnt)
			{
				try {
					sReturn = str.substring(0, cnt);
				} catch (Exception ignore) { }
			}
		}

		return sReturn;
	}

	/**
	 * Returns characters begincut to endcut: ("abcdef", 1, 4) gives "bcd". Text shorter than
	 * endcut, or bounds that substring rejects, return str unchanged.
	 */
	public static String getCut(String str, int begincut, int endcut)
	{
		String sReturn = str;

		if(!TextUtils.isEmpty(str) && str.length() >= endcut )
		{
			try {
				sReturn = str.substring(begincut, endcut);
			} catch (Exception e) { }
		}

		return sReturn;
	}

	// Shortens the first full province/city name found in the text
	public static String getSidoCheck(String strSido) {
		String strRet = "";

		if( !TextUtils.isEmpty(strSido) ) {
			String strChkSido[] = { "서울특별시",  "부산광역시", "대구광역시", "인천광역시", "광주광역시", "대전광역시",
					"울산광역시",  "경기도", "강원도", "충청북도", "충청남도", "전라북도", "전라남도", "경상북도",
					"경상남도",  "제주특별자치도", "세종특별자치시" };
			String strChkSido2[] = { "서울", "부산", "대구", "인천", "광주", "대전",
					"울산", "경기", "강원", "충북", "충남", "전북", "전남", "경북",
					"경남", "제주", "세종" };

			// The two arrays are parallel, so index i swaps the full name for its short form. The
			// first name that changes the text ends the search; if none matches, the last replace
			// leaves the input unchanged and that is returned.
			for( int i = 0 ; i < strChkSido.length ; i++ ) {
				strRet = Utility.getReplaceString(strSido, strChkSido[i], strChkSido2[i]);

				if( !strSido.equals(strRet) )
					return strRet;
			}


		} else
			return "";

		return strRet;
	}

	/**
	 * Today shifted by nCnt months as zero-padded "yyyy-MM-dd". Calendar.add clamps the day, so
	 * day 31 moved into a 30-day month becomes day 30.
	 */
	public static String getMonth(int nCnt )
	{
		String strTime = null;

		java.util.Calendar cal = java.util.Calendar.getInstance();
		StringBuffer str = new StringBuffer();

		cal.add(java.util.Calendar.MONTH, nCnt );

		int year = cal.get(java.util.Calendar.YEAR);
		int month = cal.get(java.util.Calendar.MONTH) + 1;
		int day = cal.get(java.util.Calendar.DATE);

		str.append(year);
		str.append("-");
		if(month < 10)
		{
			str.append("0");
		}
		str.append(month);
		str.append("-");
		if(day < 10)
		{
			str.append("0");
		}
		str.append(day);

		strTime = str.toString();

		return strTime;
	}

	/**
	 * Today shifted by nCnt days as zero-padded "yyyy-MM-dd"; negative nCnt moves back across
	 * month and year ends.
	 */
	public static String getDate(int nCnt )
	{
		String strTime = null;

		java.util.Calendar cal = java.util.Calendar.getInstance();
		StringBuffer str = new StringBuffer();

		cal.add(java.util.Calendar.DATE, nCnt );

		int year = cal.get(java.util.Calendar.YEAR);
		int month = cal.get(java.util.Calendar.MONTH) + 1;
		int day = cal.get(java.util.Calendar.DATE);

		str.append(year);
		str.append("-");
		if(month < 10)
		{
			str.append("0");
		}
		str.append(month);
		str.append("-");
		if(day < 10)
		{
			str.append("0");
		}
		str.append(day);

		strTime = str.toString();

		return strTime;
	}

	/**
	 * Turns seconds into Korean hour and minute text: 3725 gives "01시간 02분", 125 gives "02분", and
	 * 1 to 59 seconds give "1 분". Zero or negative input gives null.
	 */
	public static String getTextTime(int nTime)
	{
		try {
			int sec = nTime % 60;
			int min = (nTime / 60) % 60;
			int hour = nTime / 3600;

			String hour_buf = null;
			String min_buf = null;
			if (hour < 10)
				hour_buf = "0" + Integer.toString(hour);
			else
				hour_buf = Integer.toString(hour);

			if (min < 10)
				min_buf = "0" + Integer.toString(min);
			else
				min_buf = Integer.toString(min);

			if (hour > 0)
				return hour_buf + "시간 " + min_buf + "분";
			if (min > 0)
				return min_buf + "분";
			if (sec > 0)
				return "1 분";
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Rounds, ceils or floors dNum at ncount decimal places: ROUND of 1234.567 with 2 gives
	 * "1234.57", and with -2 it scales down by 100 first, giving 12, then "1200.0". Any other type
	 * rounds to a whole number, giving "1235.0".
	 */
	public static String calcMath(String type, double dNum, int ncount){
		double dNumRet =0;
		if( type.equals( "ROUND" ) ) {
			if( ncount < 0 ) {
				dNum = dNum / Math.pow( 10, -ncount );
				dNum = Math.round(dNum);
				dNumRet = dNum * Math.pow( 10, -ncount );
			} else {
				dNum = Math.round(dNum * Math.pow( 10, ncount )) / Math.pow( 10, ncount );
				dNumRet = dNum;
			}
		} else if( type.equals( "CEIL" ) ) {
			if( ncount < 0 ) {
				dNum = dNum / Math.pow( 10, -ncount );
				dNum = Math.ceil(dNum);
				dNumRet = dNum * Math.pow( 10, -ncount );
			} else {
				dNum = Math.ceil(dNum * Math.pow( 10, ncount )) / Math.pow( 10, ncount );
				dNumRet = dNum;
			}
		} else if( type.equals( "FLOOR" ) ) {
			if( ncount < 0 ) {
				dNum = dNum / Math.pow( 10, -ncount );
				dNum = Math.floor(dNum);
				dNumRet = dNum * Math.pow( 10, -ncount );
			} else {
				dNum = Math.floor(dNum * Math.pow( 10, ncount )) / Math.pow( 10, ncount );
				dNumRet = dNum;
			}
		} else {
			dNum = Math.round(dNum);
			dNumRet = dNum;
		}

		return String.valueOf(dNumRet);
	}
}
