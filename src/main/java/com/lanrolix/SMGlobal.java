/*
 * Static fields shared by the whole process: smDb is null until assigned, and bDebug is false
 * until setbDebug.
 */
package com.lanrolix;

/**
 * What every JNIHelper shares: the one native client of the database server and the debug flag.
 * The type codes stand in StaticObj (enumVT, enumDIR, enumError).
 */
public class SMGlobal {

	public static SMDB smDb;
	public static boolean bDebug;

	public static void setbDebug(boolean bDebug) {
		SMGlobal.bDebug = bDebug;
	}
}
