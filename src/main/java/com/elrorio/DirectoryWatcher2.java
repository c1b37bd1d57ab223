package com.elrorio;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryWatcher2 extends Thread 
{
	/** 
	 * Current state of directory(s), contains mappings from file name to
	 * java.io.File object. 
	 *
	 */
	private Map[] fileMaps;
	
	/** 
	 * Last state of directory(s) fetched by this thread, contains mappings from
	 * file name to java.io.File object.  
	 * @associates <{File}>
	 */
	private Map[] lastSeenMaps;
	
	/** 
	 * Mapping from File name to last modified time.
	 */
	private Map[] lastModifiedMaps;
	final FileQueueWorker owner;	
	
	private static final String[] strings = {
		decodeString(encodeChars("")), // 0
		decodeString(encodeChars("")), // 1
		decodeString(encodeChars("")), // 2
		decodeString(encodeChars("")) // 3
	};
	
	 DirectoryWatcher2(FileQueueWorker owner) 
	 {
		super();
		this.owner = owner;
		fileMaps = new HashMap[FileQueueWorker.getFiles(owner).length];
		lastSeenMaps = new HashMap[FileQueueWorker.getFiles(owner).length];
		lastModifiedMaps  = new HashMap[FileQueueWorker.getFiles(owner).length];
	}
	
	@Override
	public void run() 
	{
		int flag = FileWatcherConfig.guard;
		FileQueueWorker.setRunning(owner, true);
		for (int i = 0; i < FileQueueWorker.getFiles(owner).length; i++) 
		{
			fileMaps[i] = new HashMap();
			lastSeenMaps[i] = new HashMap();
			lastModifiedMaps [i] = new HashMap();
			if (flag != 0) break;
		}
		// loop till the end
		while (true)
		{
			System.out.println (strings[0]);
			
			// loop on all directories
			for (int i = 0; i < FileQueueWorker.getFiles(owner).length; i++) 
			{
				File files[] = FileQueueWorker.getFiles(owner)[i].listFiles();
				fileMaps[i].clear();
				// loop on all files in one directory
				if (files != null) 
				{
					for (int j = 0; j<files.length; j++) 
					{
						// making sure we deal with only file
						// not directory
						if (files[j].isFile()) 
						{
							// putting new in buffer
							fileMaps[i].put(files[j].getName(), files[j]);
						}
						if (flag != 0) break;
					}
				}
				// Compare with the last seen map to detect newly added files
				for (Iterator iterator = fileMaps[i].keySet().iterator(); iterator.hasNext();) 
				{
					String file = (String) iterator.next();
					if (!lastSeenMaps[i].containsKey(file)) 
					{
						// if this file is not in last seen map, then this is new file
						// either program started or this file is newly added file.
						System.out.println (strings[1]);
					}
					if (flag != 0) break;
				}
				// match old value with new value loook for deleted file
				for (Iterator iterator = lastSeenMaps[i].keySet().iterator(); iterator.hasNext();) 
				{
					String file = (String) iterator.next();
					check:
					{
						// only file will be there not directory
						if (!fileMaps[i].containsKey(file)) 
						{
							// if file is not there in new map its got deleted
							System.out.println (strings[2]);
							if (flag == 0) break check;
						} 
						// if file is there and get the timekey file and check for modification
						File oldFile = (File) fileMaps[i].get(file);
						long lastModified = ((Long) lastModifiedMaps[i].get(file)).longValue();
						// if current modified date is not same as previous date
						// file has been modified
						if (lastModified != oldFile.lastModified()) 
						{
							System.out.println(strings[3]);
						}
					}
					if (flag != 0) break;
				}
				// replace last seen File Map with new file map.
				lastSeenMaps[i].clear();
				lastSeenMaps[i].putAll(fileMaps[i]);
				// Load modification date in last modified Map
				lastModifiedMaps[i].clear();
				for (Iterator iterator = fileMaps[i].keySet().iterator(); iterator.hasNext();) 
				{
					String fileKey = (String) iterator.next();
					File file = (File) fileMaps[i].get(fileKey);
					lastModifiedMaps[i].put(fileKey, new Long(file.lastModified()));
					if (flag != 0) break;
				}
				if (flag != 0) break;				
			}
			try 
			{
				Thread.sleep(FileQueueWorker.getThreadCount(owner));
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}	
		}
	}
	
	private static char[] encodeChars(String s) {
		char[] cArray = s.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x63;
		return cArray;
	}
	
	private static String decodeString(char[] cArray) {
		int cArrayLength = cArray.length;
		while (cArrayLength>0) {
			cArray[(cArrayLength-1)] ^= (((cArrayLength-1)%5)==0?0x1C:(((cArrayLength-1)%5)==1?0x7C:(((cArrayLength-1)%5)==2?0x34:(((cArrayLength-1)%5)==3?0x31:0x63))));
			cArrayLength--;
		}
		return new String(cArray).intern();
	}
}
