/*
 * Static wrapper that forwards CAN bus calls to a SystemZedserver handed in through initCAN. Until
 * then, enable, setBitrate, setFilter, write and read do nothing. TEST_CAN exercises the bus: it
 * sets 125000 bit/s, enables the bus and installs a six-entry filter. It then starts two
 * background threads, one writing an eight-byte frame with id 0 over and over and one reading
 * frames and logging them.
 */
package com.welnetra.umc.p7;

import android.os.SystemZedserver;
import android.util.Log;

public class CAN {

	private static final String TAG = "UMC_P7_CAN";
	private static SystemZedserver zedServer;	
	
	/**
	 * Takes an Object and casts it, so any object that is not a SystemZedserver throws
	 * ClassCastException; a null argument keeps whatever server was set earlier.
	 */
	public static void initCAN(Object zserver)
	{
		if(zserver != null)
		{
			zedServer = (SystemZedserver) zserver;
		}
	}
	
	public static void enable(int on)
	{
		if(zedServer != null) zedServer.can_enable(on);
	}
	
	public static void setBitrate(int bitrate)
	{		
		if(zedServer != null) zedServer.can_bitrate(bitrate);
	}
	
	public static void setFilter(int[] filter, int id_count_max12)
	{		
		if(zedServer != null) zedServer.can_fiflter(filter, id_count_max12);
	}
	
	public static void write(int id, int dlc, byte[] data)
	{
		if(zedServer != null) zedServer.can_write(id, dlc, data);
	}
	
	public static void read(int[] idOUT_dlcIN, byte[] data)
	{
		if(zedServer != null) zedServer.can_read(idOUT_dlcIN, data);
	}
	
	public static void TEST_CAN()
	{
		final int bitrate = 125000;
		if(zedServer != null)
		{				
			//REGISTER
			Log.d(TAG, "Set bitrate to " + bitrate);
			zedServer.can_bitrate(bitrate); // bitrate
			Log.d(TAG, "Enable can");
			zedServer.can_enable(1); // enable
			Log.d(TAG, "Set filter");
			int[] data = {0x55, 0x54, 0x53, 0x52, 0x51, 0x50};
			zedServer.can_fiflter(data, data.length);
			
			Thread can_writeTest = new Thread() {
				@Override
				public void run() {
					super.run();
					byte[] data;
					while(!isInterrupted())
					{
						data = new byte[] {	0x11, 0x11, 0x11, 0x11,
											0x11, 0x11, 0x11, 0x11};
						zedServer.can_write(0, data.length, data);
					}
				}				
			};
			
			Thread can_readTest = new Thread() {
				@Override
				public void run() {
					super.run();
					while(!isInterrupted())
					{
						// Fresh buffers are made on each pass; the log reads slot 0 as the id and
						// slot 1 as the count of data bytes to print from the 8-byte buffer.
						int[] arrT = new int[2];
						byte[] dt = new byte[8];
						
						zedServer.can_read(arrT, dt);
						
						Log.i(TAG, "id " + arrT[0] + "dlc " + arrT[1]);
						for(int i = 0; i < arrT[1]; i++)
							Log.i(TAG, " read data " + dt[i]);
					}
				}
			};
			
			can_writeTest.start();
			can_readTest.start();
		}
		else
			Log.e(TAG, "Zedserver is undefined!");
	}
}
