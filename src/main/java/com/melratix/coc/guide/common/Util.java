/*
 * Game calculators that convert resource amounts, build times and gem counts into one another by
 * interpolating between fixed breakpoint tables, plus number and duration formatting. The resource
 * converters recurse for amounts beyond one storage, and the cash converter recurses to add up
 * packs. Each method starts from -1 or "N/A" and catches exceptions and StackOverflowError, so
 * that value comes back when the computation throws before assigning a result.
 * doCalcGemsToTimeString repeats the gem-to-time steps and formats the result through
 * getTimeStringTrim and getTimeString.
 */
package com.melratix.coc.guide.common;

import android.widget.EditText;

public class Util {
	
	public static final int TYPE_GEM_ALL = 0; //
	public static final int TYPE_CE_TO_GEM = 1; //
	public static final int TYPE_DE_TO_GEM = 2; //
	public static final int TYPE_GEM_TO_TIME = 3; //
	public static final int TYPE_GEM_TO_USD = 4; //
	public static final int TYPE_TIME_TO_GEM= 5; //
	
	
	/**
	 * Null or unparsable text gives 0; text with grouping commas such as "1,000" also fails to
	 * parse and gives 0.
	 */
	public static double getDouble(String v){
		double rs = 0;
		try{
			rs = Double.parseDouble(v);
		}catch(Exception e){
			
		}
		return rs;
	}
	
	public static double getDoubleFromEditText(EditText txt){
		return getDouble(txt.getText().toString());
	}
	
	/**
	 * Rounds to a whole number with the default locale's grouping, e.g. 1234567.6 becomes
	 * "1,234,568" in an English locale.
	 */
	public static String getDoubleStringFormat(double rs){
		return String.format("%1$,.0f", rs);
	}
	
	/**
	 * Interpolates linearly between neighbouring table points and rounds. Example 5000: the
	 * segment 1000..10000 spans 5..25 gems, giving (5000-1000)/(9000/20)+5 = 13.89, so 14. Amounts
	 * up to 100 cost 1 gem.
	 */
	public static double doCalcResourceToGems(double resource){
		double rs = -1;	
		try{
			double[] resources = new double[] { 100,  1000,  10000,  100000,  1000000, 10000000}; // gold
			double[] gems = new double[]      { 1,   5,  25,   125,   600,     3000}; // gems
			// 8,001,000; amounts from 1,000,000 up to this value extend the last segment, at 3750
			// per gem.
			double storagemax = 800100*10;//gold

			if(resource<=0){
				rs = 0;
				return rs;
			}
			if(resource<=resources[0]){
				rs = gems[0];
				return rs;
			}
			// The loop checks breakpoints only up to 1,000,000; the last table point is reached
			// through the storagemax branch.
			for(int i = 1; i <resources.length-1; i++){
				if(resource<=resources[i]){
					rs = Math.round((resource-resources[i-1])/((resources[i]-resources[i-1])/(gems[i]-gems[i-1])) + gems[i-1]) ;				
					return rs;
				}
			}
			if(resource<=storagemax){
				System.out.println("2"+resources.length);
				rs = Math.round((resource-resources[resources.length-2])/((resources[resources.length-1]-resources[resources.length-2])/(gems[gems.length-1]-gems[gems.length-2])) + gems[gems.length-2]) ;
			}else{// more than one full storage: remainder plus whole storages
				System.out.println("3");
				// A full storage costs 2467, from (8001000-1000000)/3750+600 rounded. Example
				// 20,000,000: two storages plus a remainder of 3,998,000 costing 1399, total 6333.
				rs = doCalcResourceToGems(resource%storagemax)+Math.floor(resource/storagemax)*doCalcResourceToGems(storagemax);
			}
		}catch(StackOverflowError | Exception e){

		}
		return rs;
	}
	
	/**
	 * Same scheme on the dark elixir table. Up to 1 unit costs 1 gem, the loop covers up to
	 * 10,000, and 10,000..200,000 uses the last segment at 37.5 per gem. Example 50:
	 * (50-10)/(90/20)+5 = 13.89, so 14; a full 200,000 storage costs 5667.
	 */
	public static double doCalcDarkElixirToGems(double resource){
		double rs = -1;	
		try{
			double[] resources = new double[] { 1,   10,  100,   1000,  10000, 100000}; // dark elixir
			double[] gems = new double[]      { 1,   5,  25,   125,   600,     3000}; // gems
			double storagemax = 200000;

			if(resource<=0){
				rs = 0;
				return rs;
			}
			if(resource<=resources[0]){
				rs = gems[0];
				return rs;
			}
			for(int i = 1; i <resources.length-1; i++){
				if(resource<=resources[i]){
					rs = Math.round((resource-resources[i-1])/((resources[i]-resources[i-1])/(gems[i]-gems[i-1])) + gems[i-1]) ;				
					return rs;
				}
			}
			if(resource<=storagemax){
				rs = Math.round((resource-resources[resources.length-2])/((resources[resources.length-1]-resources[resources.length-2])/(gems[gems.length-1]-gems[gems.length-2])) + gems[gems.length-2]) ;
			}else{// more than one full storage: remainder plus whole storages
				rs = doCalcDarkElixirToGems(resource%storagemax) + Math.floor(resource/storagemax)*doCalcDarkElixirToGems(storagemax);
			}
		}catch(StackOverflowError | Exception e){

		}
		return rs;
	}
	
	public static double doCalcTimeToGems(double seconds){
		double rs = -1;
		try{
			double[] timerange = new double[]{60,              3600,                    3600.0*24,      3600.0*24*7};
			double[] gemsrange = new double[]{1,               20 ,                      260    ,       1000};
			
			if(seconds<=0){
				rs = 0;
				return rs;
			}
			// Up to 246 seconds costs 1 gem.
			if(seconds<=246){
				rs = gemsrange[0];
				return rs;
			}
			// k is the first breakpoint at or above seconds; beyond a week it stays 3, so the last
			// segment is extended.
			int k = 3;
			for(int i = 1; i <timerange.length; i++){
				if(seconds<=timerange[i]){
					k = i ;
					break;
				}
			}
			// Example 3600: k=1, ceil((1+3600-60)*19/3540) = ceil(19.005) = 20, plus 1-1, so 20
			// gems.
			rs = Math.ceil((1+seconds-timerange[k-1])*(gemsrange[k]-gemsrange[k-1])/(timerange[k]-timerange[k-1])) + gemsrange[k-1] - 1;				

		}catch(StackOverflowError | Exception e){

		}
		return rs;
	}
	
	/**
	 * @param gems
	 * @return time_all
	 */
	public static double doCalcGemsToTime(double gems){ //gems
		double rs = -1;
		
		try{
			double[] timerange = new double[]{60,              3600,                    3600.0*24,      3600.0*24*7};
			double[] gemsrange = new double[]{1,               20 ,                      260    ,       1000};
			
			if(gems==0){rs = 0;return rs;}
			if(gems<=gemsrange[0]){rs = 246;return rs;}
			double rsFull = gems+1;
			if(rsFull<=gemsrange[1]){return Math.ceil((rsFull-gemsrange[0])*((timerange[1]-timerange[0])/(gemsrange[1]-gemsrange[0]))+timerange[0])-1;}
			if(rsFull<=gemsrange[2]){return Math.ceil((rsFull-gemsrange[1])*((timerange[2]-timerange[1])/(gemsrange[2]-gemsrange[1]))+timerange[1])-1;}
			else{return Math.ceil((rsFull-gemsrange[2])*((timerange[3]-timerange[2])/(gemsrange[3]-gemsrange[2]))+timerange[2])-1;}
		
		}catch(StackOverflowError | Exception e){
			
		}
		return rs;
	}
	
	/**
	 * Same branches as doCalcGemsToTime, but the seconds are returned as text: 20 gems gives 3944
	 * seconds, shown as "1h 5m 44s".
	 */
	public static String doCalcGemsToTimeString(double gems){
		String rs = "N/A";
		try{
			double[] timerange = new double[]{60,              3600,                    3600.0*24,      3600.0*24*7};
			double[] gemsrange = new double[]{1,               20 ,                      260    ,       1000};
			double rsFull = 0;
			
			if(gems==0){rsFull = 0;}
			else if(gems<=gemsrange[0]){rsFull = 246;}
			else{
				rsFull = gems+1;
				if(rsFull<=gemsrange[1]){rsFull = Math.ceil((rsFull-gemsrange[0])*((timerange[1]-timerange[0])/(gemsrange[1]-gemsrange[0]))+timerange[0])-1;}
				else if(rsFull<=gemsrange[2]){rsFull = Math.ceil((rsFull-gemsrange[1])*((timerange[2]-timerange[1])/(gemsrange[2]-gemsrange[1]))+timerange[1])-1;}
				else{rsFull = Math.ceil((rsFull-gemsrange[2])*((timerange[3]-timerange[2])/(gemsrange[3]-gemsrange[2]))+timerange[2])-1;}
			}
			
			rs = Util.getTimeStringTrim(rsFull);
	
		}catch(Exception e){
			
		}
		return rs;
	}
	
	/**
	 * Splits seconds into days, hours, minutes and leftover seconds with floor and %, and prints
	 * each part rounded with grouping. Example 90061 gives "1d 1h 1m 1s"; 59.6 seconds prints
	 * "60s" without carrying into the minute.
	 */
	public static String getTimeString(double totalSeconds) {
		String rs = "N/A";
		try{
			double seconds = totalSeconds;
	        double days = Math.floor(seconds / 86400.0);
	
	        seconds = seconds % 86400.0;
	        double hours = Math.floor(seconds / 3600.0);
	
	        seconds = seconds % 3600.0;
	        double minutes = Math.floor(seconds / 60.0);
	
	        seconds = seconds % 60.0;
	        rs = String.format("%sd %sh %sm %ss",String.format("%1$,.0f", days), String.format("%1$,.0f", hours), String.format("%1$,.0f", minutes) , String.format("%1$,.0f", seconds));
		}catch(Exception e){
		}
		return rs;
	}
	
	public static String getTimeStringTrim(double seconds_params) {
		String rs = Util.getTimeString(seconds_params);
		// Leading zero units are stripped first, then trailing ones, and zeros between kept units
		// stay. Examples: "0d 0h 5m 0s" becomes "5m", "1d 0h 5m 0s" becomes "1d 0h 5m", and all
		// zeros becomes "0s".
		return rs.replaceFirst("^0d 0h 0m ", "").replaceFirst("^0d 0h ", "").replaceFirst("^0d ", "").replace(" 0h 0m 0s", "").replace(" 0m 0s", "").replace(" 0s", "");
	}
	
	
	/**
	 * @param gemsinput
	 * @return
	 */
	public static double doCalcGemToCash(double gemsinput){
		double rs = -1;
		try{
			double[] cost    = new double[] {  4.99,     9.99,     19.99,   49.99,   99.99}; // usd
			double[] gems    = new double[] {  500.0,    1200,     2500,   6500,    14000};
	
			if(gemsinput<=0){
				rs = 0;
				return rs;
			}
			
			for(int i = gems.length-1; i > 0; i--){
				if(gemsinput>gems[i-1]*2){
					double tmp1 = doCalcGemToCash(gemsinput-gems[i]);
					if(tmp1<0){tmp1 = 0;}
					rs = cost[i]+tmp1;				
					return rs;
				}
			}
			double tmp1 = doCalcGemToCash(gemsinput-gems[0]);
			if(tmp1<0){tmp1 = 0;}
			rs = cost[0]+tmp1;
		}catch(StackOverflowError | Exception e){

		}
		return rs;
	}
}
