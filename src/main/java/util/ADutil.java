/*
 * Treats null, the empty string and the literal text "null" as empty. For null, equals throws a
 * NullPointerException, which is caught and also yields true.
 */
package util;

public class ADutil {
	public static boolean isNull(String code) {
		boolean state=true;
		try{
			if(code.equals("")||code.equals("null")){
				state=true;
			}else {
				state=false;
			}
		}catch (Exception e){
			state=true;
		}
		return state;
	}

 }
